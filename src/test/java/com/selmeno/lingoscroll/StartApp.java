package com.selmeno.lingoscroll;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.selmeno.lingoscroll.view.MainActivity;
import com.selmeno.lingoscroll.view.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start in its host, Robolectric (see README): saves the text given as -Dtext, launches
 * Splash, follows it to MainActivity and prints what the main screen shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        prefs().edit().putString("pref_text", System.getProperty("text", "Hello!")).commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(splash::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        waitFor(main::isServiceInisiated);
        TextView text = main.findViewById(R.id.txtRunningText2);
        System.out.printf("Main screen shows \"%s\": text colour #%08X, %.0f px, %s, banner %s%n",
                text.getText(), text.getCurrentTextColor(), text.getTextSize(),
                main.findViewById(R.id.animatedView).getAnimation() != null ? "scrolling" : "paused",
                main.findViewById(R.id.adView).isShown() ? "shown" : "hidden");
    }
}
