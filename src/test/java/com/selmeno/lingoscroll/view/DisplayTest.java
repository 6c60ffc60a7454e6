package com.selmeno.lingoscroll.view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.selmeno.lingoscroll.AppTest;
import com.selmeno.lingoscroll.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DisplayTest extends AppTest {

    @Test
    public void showsSavedTextInItsColoursAgain() throws Exception { showsSavedTextInItsColours(); }

    @Test
    public void showsSavedTextInItsColours() throws Exception {
        prefs().edit().putString("pref_text", "Hello").putInt("pref_textColor", 0xFFFF0000)
                .putInt("pref_bgColor", 0xFF0000FF).putString("pref_fontSize", "3").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.txtRunningText2);
        assertEquals("Hello", text.getText().toString());
        assertEquals(0xFFFF0000, text.getCurrentTextColor());
        assertEquals(175f, text.getTextSize(), 0f);
        assertEquals(0xFF0000FF, ((ColorDrawable) activity.findViewById(R.id.imageView).getBackground()).getColor());
    }
}
