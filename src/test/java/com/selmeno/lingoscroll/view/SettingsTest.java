/*
 * Drives the settings screen, PrefrencesFragment, of a real MainActivity. It checks that each
 * setting reaches the stored preferences and the display: text, colours, speed, translation,
 * background picture and app language. The helpers click a preference through its list view, the
 * way a tap does, and idle the main looper so dialogs and fragment changes are complete before the
 * next step.
 */
package com.selmeno.lingoscroll.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sangcomz.fishbun.AlbumActivity;
import com.selmeno.lingoscroll.AppTest;
import com.selmeno.lingoscroll.R;
import com.selmeno.lingoscroll.data.TranslationAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

public class SettingsTest extends AppTest {

    private MainActivity activity;
    private PrefrencesFragment settings;

    /**
     * Opens the settings screen from the display's menu.
     */
    static PrefrencesFragment openSettings(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is read only after the looper idles, because the menu action's transaction
        // commits asynchronously.
        return (PrefrencesFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private void openSettings() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = openSettings(activity);
    }

    private void click(String key) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        Preference preference = settings.findPreference(key);
        // The preference's list position is found by identity and clicked, so its dialog opens
        // through the same path as a tap.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseItem(String key, int item) {
        click(key);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }


    private TextView display() {
        // Going back through the display's menu item builds a display that reads the saved
        // settings.
        shadowOf(activity).clickMenuItem(R.id.action_display);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.txtRunningText2);
    }

    @Test
    public void settingsChangeTheDisplay() {
        // A picture path is stored first to check that choosing a background colour clears it.
        prefs().edit().putString("imagePath", "/sdcard/picture.jpg").commit();
        openSettings();
        click("pref_text");
        ((EditTextPreference) settings.findPreference("pref_text")).getEditText().setText("Hi");
        ok(ShadowDialog.getLatestDialog());
        assertEquals("Hi", settings.findPreference("pref_text").getSummary());

        click("pref_bgColor");
        // The colour is typed only after 600 ms of looper time, so anything the click schedules
        // with a delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        type("#00FF00");
        // A colour typed without alpha is stored as opaque.
        assertEquals(0xFF00FF00, prefs().getInt("pref_bgColor", 0));
        assertEquals("", prefs().getString("imagePath", null));

        click("pref_textColor");
        type("#0000FF");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        click("pref_textSpeed");
        Dialog speed = ShadowDialog.getLatestDialog();
        ((SeekBar) speed.findViewById(R.id.seekSpeed)).setProgress(9);
        ok(speed);
        assertEquals(9, prefs().getInt("pref_textSpeed", 0));

        TextView text = display();
        assertEquals("Hi", text.getText().toString());
        assertEquals(0xFF0000FF, text.getCurrentTextColor());
        assertEquals(0xFF00FF00, ((ColorDrawable) activity.findViewById(R.id.imageView).getBackground()).getColor());
    }

    @Test
    public void choosingALanguageTranslatesTheText() throws Exception {
        prefs().edit().putString("pref_text", "Happy birthday").commit();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        openSettings(screen.get());
        // A rotation makes the screen anew; the language list and its progress open on the new one.
        activity = screen.recreate().get();
        settings = (PrefrencesFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        chooseItem("pref_language", 1);
        // The latest dialog is expected to be built on the recreated activity.
        assertSame(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        waitFor(() -> prefs().getBoolean("isTranslated", false));
        // The test server's translation is expected on the display once isTranslated turns true.
        assertEquals("Feliz cumpleaños", display().getText().toString());
    }

    @Test
    public void translationErrorIsShownAndAFailureResetsTheLanguage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // No callback is passed here. The reply for "it" is an error whose message the toast
        // should contain, and isTranslated should stay false.
        PrefrencesFragment.getTranslation(app, "it", "Hello", null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("target language it"));
        assertFalse(prefs().getBoolean("isTranslated", false));

        prefs().edit().putString("pref_language", "es").putBoolean("isTranslated", true).commit();
        // Port 1 on the local host is used so the request fails; the failure should reset
        // pref_language to txt_none and clear isTranslated.
        TranslationAPI.setBaseUrl("http://127.0.0.1:1/");
        boolean[] answered = {false};
        // The callback lets the test know when the failure has been handled.
        PrefrencesFragment.getTranslation(app, "es", "Hello", () -> answered[0] = true);
        waitFor(() -> answered[0]);
        assertEquals(app.getString(R.string.txt_none), prefs().getString("pref_language", null));
        assertFalse(prefs().getBoolean("isTranslated", true));
    }

    private Intent pickInAlbum(int position) {
        click("pref_imagePicker");
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(27, request.requestCode);
        // The album is built from the same intent the settings screen sent, and its result goes
        // back through MainActivity, which hands it on to the fragment.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, request.intent).setup().get();
        album.getListView().performItemClick(null, position, position);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        return request.intent;
    }

    @Test
    public void pictureOfAtLeast720x480BecomesTheBackground() throws Exception {
        // The pictures are moved into the public Pictures folder, where the album is expected to
        // list a.png at position 0 and b.png at position 1.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File big = picture("big.png", 720, 480);
        big.renameTo(big = new File(folder, "a.png"));
        // These cover the size boundary: 720 by 480 passes, while one pixel less wide (719) or
        // high (479) fails.
        picture("narrow.png", 719, 480).renameTo(new File(folder, "b.png"));
        assertFalse(PrefrencesFragment.imageSizeIsGood(picture("low.png", 720, 479).getPath()));
        openSettings();
        pickInAlbum(0);
        assertEquals(big.getPath(), prefs().getString("imagePath", null));
        pickInAlbum(1);
        // The too-narrow pick is rejected with a toast and leaves the earlier path stored.
        assertEquals(activity.getString(R.string.tst_image_size), ShadowToast.getTextOfLatestToast());
        assertEquals(big.getPath(), prefs().getString("imagePath", null));
        display();
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void choosingSpanishShowsTheSpanishStrings() {
        openSettings();
        try {
            chooseItem("pref_app_language", 1);
            assertEquals("Ajustes", activity.getString(R.string.action_settings));
        } finally {
            // The default locale is restored in finally so the Spanish choice doesn't carry into
            // later tests.
            Locale.setDefault(Locale.US);
        }
    }
}
