package com.selmeno.lingoscroll.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.Parse;
import com.parse.ParseQuery;
import com.selmeno.lingoscroll.AppTest;
import com.selmeno.lingoscroll.R;
import com.selmeno.lingoscroll.data.UserPrefs;
import com.selmeno.lingoscroll.model.Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class MessageTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Sends from the display and returns the link that the share chooser carries.
     */
    private String send() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(sendShown(activity));
        shadowOf(activity).clickMenuItem(R.id.send);
        Intent[] started = new Intent[1];
        // The share starts only after the upload, so the test polls for a started activity; the
        // one-element array lets the lambda hand the intent out.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The started intent is a chooser whose EXTRA_INTENT holds the actual share intent
        // carrying the text.
        String text = started[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(app.getString(R.string.txt_share)));
        // The link is everything from the scheme onward, so the share text has to end with it.
        return text.substring(text.indexOf("lingoscroll://"));
    }

    private DeepLinkActivity open(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving through the package manager checks that the manifest sends such links to
        // DeepLinkActivity.
        assertEquals(DeepLinkActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        // Either outcome ends the wait: the activity finishing after a failed load, or the display
        // view appearing once the fragment is in.
        waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.txtRunningText2) != null);
        return activity;
    }

    private static boolean sendShown(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.container);
        Menu menu = new MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        // onPrepareOptionsMenu runs after creation, as the framework would run it, so any
        // visibility decided there is seen.
        fragment.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.send).isVisible();
    }

    /**
     * Asks the message server's create endpoint about the id. Any exception, such as a refused
     * connection, counts as not announced yet.
     */
    private static boolean announced(String id) {
        try {
            URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.message_server_url) + "create/" + id);
            return ((HttpURLConnection) url.openConnection()).getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void sentMessageWithPictureOpensFromItsLink() throws Exception {
        // The device id is stored before sending, and the test expects it to be copied into the
        // message's deviceId.
        UserPrefs.setDeviceId(app, "device1");
        prefs().edit().putString("pref_text", "Hello").putInt("pref_textColor", 0xFFFF0000)
                .putString("pref_fontSize", "3").putBoolean("pref_switchPause", true).putInt("pref_textSpeed", 9)
                .putString("imagePath", picture("back.png", 800, 600).getPath()).commit();
        String link = send();
        String id = Uri.parse(link).getLastPathSegment();
        Message message = ParseQuery.getQuery(Message.class).get(id);
        assertEquals("Hello", message.getString("MessageText"));
        // Colours are expected as lowercase #aarrggbb strings, and the font size in pixels, so
        // setting "3" becomes 175.
        assertEquals("#ffff0000", message.getString("SelectedTextColor"));
        assertEquals(175, message.getInt("fontSize"));
        assertEquals(9, message.getInt("TextSpeed"));
        assertTrue(message.getBoolean("pause"));
        assertTrue(message.getBoolean("BackImageSelect"));
        assertEquals("device1", message.getString("deviceId"));
        assertNotNull(message.getParseFile("BackGroundImage"));
        // The link is opened only after the message server answers 200 for this id.
        waitFor(() -> announced(id));

        // Parse keeps a copy of the uploaded file: without it the link has to download the picture.
        for (File cached : new File(app.getCacheDir(), "com.parse/files").listFiles()) {
            cached.delete();
        }
        DeepLinkActivity linked = open(link);
        TextView text = linked.findViewById(R.id.txtRunningText2);
        assertEquals("Hello", text.getText().toString());
        assertEquals(0xFFFF0000, text.getCurrentTextColor());
        assertEquals(175f, text.getTextSize(), 0f);
        assertNotNull(((ImageView) linked.findViewById(R.id.imageView)).getDrawable());
        // The downloaded bytes are expected in message_background.jpg, the fixed file
        // DeepLinkActivity writes.
        assertTrue(new File(app.getFilesDir(), "message_background.jpg").length() > 0);
        // A message opened from a link is expected to hide the send item and show a back button
        // that closes the screen.
        assertFalse(sendShown(linked));
        View back = linked.findViewById(R.id.btnBack);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(linked.isFinishing());
    }

    @Test
    public void largestFontSizeIsSentAndShown() throws Exception {
        prefs().edit().putString("pref_text", "Hi").putString("pref_fontSize", "5").commit();
        String link = send();
        Message message = ParseQuery.getQuery(Message.class).get(Uri.parse(link).getLastPathSegment());
        // Font setting "5" is expected to send 350 px. A message without a picture should have no
        // BackGroundImage field at all.
        assertEquals(350, message.getInt("fontSize"));
        assertFalse(message.has("BackGroundImage"));
        TextView text = open(link).findViewById(R.id.txtRunningText2);
        assertEquals("Hi", text.getText().toString());
        assertEquals(350f, text.getTextSize(), 0f);
    }

    @Test
    public void failedPictureUploadIsReported() throws Exception {
        prefs().edit().putString("imagePath", picture("back.png", 800, 600).getPath()).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Parse server refuses an app id that it doesn't serve.
        resetParse();
        Parse.initialize(new Parse.Configuration.Builder(app).applicationId("unknown")
                .server(app.getString(R.string.parse_server_url)).build());
        shadowOf(activity).clickMenuItem(R.id.send);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.err_sorry), ShadowToast.getTextOfLatestToast());
        // The failed upload should leave the latest dialog dismissed and start no share.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linkToAMissingMessageIsReportedAndCloses() throws Exception {
        // An id the server doesn't hold makes the fetch fail, so DeepLinkActivity should toast
        // err_message and finish.
        DeepLinkActivity linked = open("lingoscroll://message/nosuchid");
        assertTrue(linked.isFinishing());
        assertEquals(app.getString(R.string.err_message), ShadowToast.getTextOfLatestToast());
    }
}
