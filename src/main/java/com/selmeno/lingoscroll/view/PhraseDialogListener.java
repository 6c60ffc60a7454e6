/*
 * Callback that receives the phrase dialog's text when OK is pressed.
 */
package com.selmeno.lingoscroll.view;

public interface PhraseDialogListener {
    void onText(String s);
}
