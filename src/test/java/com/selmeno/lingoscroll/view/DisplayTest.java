/*
 * Checks that MainActivity's first display follows the saved default preferences: the text,
 * colours and size, and whether the row scrolls or stands still. Each test commits its preferences
 * before building the activity, because the display reads them while it is created.
 */
package com.selmeno.lingoscroll.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmeno.lingoscroll.AppTest;
import com.selmeno.lingoscroll.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DisplayTest extends AppTest {

    private MainActivity show() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsSavedTextScrollingInItsColoursAndSize() {
        prefs().edit().putString("pref_text", "Hello").putInt("pref_textColor", 0xFFFF0000)
                .putInt("pref_bgColor", 0x0000FF).putString("pref_fontSize", "3").commit();
        MainActivity activity = show();
        TextView text = activity.findViewById(R.id.txtRunningText2);
        assertEquals("Hello", text.getText().toString());
        assertEquals(0xFFFF0000, text.getCurrentTextColor());
        assertEquals(175f, text.getTextSize(), 0f);
        assertEquals(0xFF0000FF, ((ColorDrawable) activity.findViewById(R.id.imageView).getBackground()).getColor());
        assertNotNull(activity.findViewById(R.id.animatedView).getAnimation());
        // The leading spacer is expected to be one screen wide while the text scrolls, and zero
        // wide when paused.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
                activity.findViewById(R.id.startOffsetView).getLayoutParams().width);
    }

    @Test
    public void pausedShowsTheTranslationStillAndCentred() {
        // With isTranslated set, translated_text is expected in place of pref_text.
        prefs().edit().putString("pref_text", "Hello").putBoolean("isTranslated", true)
                .putString("translated_text", "Hola").putBoolean("pref_switchPause", true).commit();
        MainActivity activity = show();
        assertEquals("Hola", ((TextView) activity.findViewById(R.id.txtRunningText2)).getText().toString());
        LinearLayout row = activity.findViewById(R.id.animatedView);
        assertNull(row.getAnimation());
        // Masking keeps only the horizontal gravity bits, so any vertical gravity on the row
        // doesn't affect the check.
        assertEquals(Gravity.CENTER_HORIZONTAL, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(0, activity.findViewById(R.id.startOffsetView).getLayoutParams().width);
    }
}
