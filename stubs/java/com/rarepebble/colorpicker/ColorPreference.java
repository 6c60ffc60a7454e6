// Stand-in for the rarepebble colour picker preference, which no registry here serves: its dialog
// takes any colour as #RRGGBB and persists it, opaque, as the ARGB int that the display reads.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class ColorPreference extends DialogPreference {

    private EditText input;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        input = new EditText(getContext());
        input.setHint("#RRGGBB");
        input.setText(String.format("#%06X", getPersistedInt(Color.WHITE) & 0xFFFFFF));
        return input;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) {
            return;
        }
        try {
            int color = Color.parseColor(input.getText().toString().trim()) | Color.BLACK;
            if (callChangeListener(color)) {
                persistInt(color);
            }
        } catch (IllegalArgumentException e) {
            // Not a colour: the stored one stays.
        }
    }
}
