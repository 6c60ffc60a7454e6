// Stand-in for FishBun's album screen: lists the pictures in the device's pictures folder and,
// once as many as the picker count are tapped, returns their paths under Define.INTENT_PATH.
package com.sangcomz.fishbun;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sangcomz.fishbun.define.Define;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each tap adds a path, so tapping one picture twice lists it twice, and the screen closes as soon
 * as the count is reached. FishBun's picker instead toggles a selection and returns it when its
 * done button is pressed.
 */
public class AlbumActivity extends ListActivity {

    static final String EXTRA_COUNT = "count";
    static final String EXTRA_ROW_SIZE = "rowSize";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_BAR_COLOR = "barColor";
    static final String EXTRA_STATUS_COLOR = "statusColor";

    private final ArrayList<String> picked = new ArrayList<>();
    private File[] pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(EXTRA_TITLE));
        if (getActionBar() != null && intent.hasExtra(EXTRA_BAR_COLOR)) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(intent.getIntExtra(EXTRA_BAR_COLOR, 0)));
            getWindow().setStatusBarColor(intent.getIntExtra(EXTRA_STATUS_COLOR, 0));
        }
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures = folder.listFiles((dir, name) -> name.matches("(?i).+\\.(jpe?g|png|webp|bmp|gif)"));
        if (pictures == null) {
            pictures = new File[0];
        }
        Arrays.sort(pictures);
        int rowSize = intent.getIntExtra(EXTRA_ROW_SIZE, 0);
        setListAdapter(new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1, pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                row.setMinHeight(rowSize);
                return row;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        picked.add(pictures[position].getPath());
        if (picked.size() >= getIntent().getIntExtra(EXTRA_COUNT, 1)) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Define.INTENT_PATH, picked));
            finish();
        }
    }
}
