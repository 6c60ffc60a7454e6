package com.selmeno.lingoscroll.model;

import io.realm.RealmObject;

/**
 * A phrase to show; editable ones were added by the user and are stored in Realm.
 */
public class Phrase extends RealmObject {
    private String text;
    private boolean editable;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
