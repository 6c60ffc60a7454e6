/*
 * Follows a user phrase through PhraseActivity across fresh activity instances. Added, edited and
 * deleted rows must survive reopening. Picking a row then stores it as the display text and, with
 * a language set, waits for its translation before the screen closes.
 */
package com.selmeno.lingoscroll.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selmeno.lingoscroll.AppTest;
import com.selmeno.lingoscroll.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PhraseTest extends AppTest {

    private static RecyclerView list(PhraseActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list is measured and laid out at 1000 by 5000 px before each lookup, so the
        // RecyclerView has bound rows for findViewHolderForAdapterPosition to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static int count(PhraseActivity activity) {
        return list(activity).getAdapter().getItemCount();
    }

    private static PhraseAdapter.MyViewHolder row(PhraseActivity activity, int position) {
        return (PhraseAdapter.MyViewHolder) list(activity).findViewHolderForAdapterPosition(position);
    }

    private static PhraseActivity open() {
        return Robolectric.buildActivity(PhraseActivity.class).setup().get();
    }

    @Test
    public void addedPhraseIsKeptEditedDeletedAndPicked() throws Exception {
        PhraseActivity first = open();
        int common = count(first);
        // Before any adding, row 0 is a built-in phrase, whose edit button is expected to be
        // hidden.
        assertEquals(View.INVISIBLE, row(first, 0).edit.getVisibility());
        shadowOf(first).clickMenuItem(R.id.menu_add_phrase);
        type("Good night");
        // The count grows asynchronously, so it is polled; common holds the number of built-in
        // rows.
        waitFor(() -> count(first) == common + 1);

        PhraseActivity second = open();
        // A new phrase is expected at the top, at position 0, with a visible delete button.
        assertEquals("Good night", row(second, 0).message.getText().toString());
        assertEquals(View.VISIBLE, row(second, 0).delete.getVisibility());
        row(second, 0).edit.performClick();
        type("Sleep well");

        PhraseActivity third = open();
        assertEquals("Sleep well", row(third, 0).message.getText().toString());
        row(third, 0).delete.performClick();
        assertEquals(common, count(third));
        assertEquals(common, count(open()));

        // A set language makes picking also translate. isTranslated turning true marks the answer,
        // and one more second of looper time lets the activity close.
        prefs().edit().putString("pref_language", "es").commit();
        PhraseActivity picking = open();
        String phrase = row(picking, 0).message.getText().toString();
        row(picking, 0).itemView.performClick();
        assertEquals(phrase, prefs().getString("pref_text", null));
        assertEquals(picking.getString(R.string.phrase_selected), ShadowToast.getTextOfLatestToast());
        waitFor(() -> prefs().getBoolean("isTranslated", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(picking.isFinishing());
    }
}
