// Stand-in for the FishBun image picker, which no registry here serves: startAlbum opens
// AlbumActivity for the result Define.ALBUM_REQUEST_CODE from the given activity.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;

import com.sangcomz.fishbun.define.Define;

public class FishBun {

    private final Activity activity;
    private final Intent intent;

    private FishBun(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, AlbumActivity.class);
    }

    public static FishBun with(Activity activity) {
        return new FishBun(activity);
    }

    public FishBun setPickerCount(int count) {
        intent.putExtra(AlbumActivity.EXTRA_COUNT, count);
        return this;
    }

    /**
     * Here the size only sets each list row's minimum height, while FishBun uses it for album
     * thumbnails.
     */
    public FishBun setAlbumThumnaliSize(int size) {
        intent.putExtra(AlbumActivity.EXTRA_ROW_SIZE, size);
        return this;
    }

    public FishBun setDirectFolderName(String name) {
        intent.putExtra(AlbumActivity.EXTRA_TITLE, name);
        return this;
    }

    public FishBun setActionBarColor(int actionBarColor, int statusBarColor) {
        intent.putExtra(AlbumActivity.EXTRA_BAR_COLOR, actionBarColor);
        intent.putExtra(AlbumActivity.EXTRA_STATUS_COLOR, statusBarColor);
        return this;
    }

    public void startAlbum() {
        activity.startActivityForResult(intent, Define.ALBUM_REQUEST_CODE);
    }
}
