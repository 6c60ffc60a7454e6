/*
 * Overrides MainActivity's showDisplay, which runs only on a fresh onCreate, so the display is
 * built from server data instead of saved settings. The two background callbacks are chained, so
 * showMessage runs exactly once: either straight after the fetch or after the picture download.
 */
package com.selmeno.lingoscroll.view;

import android.os.Bundle;
import android.widget.Toast;

import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.selmeno.lingoscroll.R;
import com.selmeno.lingoscroll.model.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens a shared link: loads the Message whose id ends the link, saves its picture to a local file
 * and shows MainFragment with the message's values as arguments. A message that can't be loaded
 * is reported and the screen closes.
 */
public class DeepLinkActivity extends MainActivity {

    @Override
    protected void showDisplay() {
        String id = getIntent().getData().getLastPathSegment();
        ParseQuery.getQuery(Message.class).getInBackground(id, (message, e) -> {
            if (e != null) {
                Toast.makeText(this, getString(R.string.err_message), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            ParseFile image = message.getParseFile("BackGroundImage");
            // A message sent without a picture has no BackGroundImage field, so it is shown with
            // an empty image path.
            if (image == null) {
                showMessage(message, "");
                return;
            }
            image.getDataInBackground((data, e1) -> {
                String imgPath = "";
                if (e1 == null) {
                    // Every opened link overwrites this same file in the app's files folder.
                    File file = new File(getFilesDir(), "message_background.jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                        // imgPath is set only after a complete write, so a failed download or
                        // write leaves it empty and the message still shows, without a picture.
                        imgPath = file.getPath();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                showMessage(message, imgPath);
            });
        });
    }

    private void showMessage(Message message, String imgPath) {
        Bundle args = new Bundle();
        args.putString("MessageText", message.getString("MessageText"));
        args.putString("SelectedTextColor", message.getString("SelectedTextColor"));
        args.putString("SelectedBackgroundColor", message.getString("SelectedBackgroundColor"));
        args.putInt("fontSize", message.getInt("fontSize"));
        args.putBoolean("pause", message.getBoolean("pause"));
        args.putString("MessageFont", message.getString("MessageFont"));
        args.putString("imgPath", imgPath);
        // The server field TextSpeed is passed under the key pref_textSpeed, while the other
        // fields keep their own names as keys.
        args.putInt("pref_textSpeed", message.getInt("TextSpeed"));
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        showFragment(fragment);
    }
}
