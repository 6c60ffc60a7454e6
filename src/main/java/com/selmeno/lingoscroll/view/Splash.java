/*
 * On first run, saves a new Device object to Parse in the background. Only when that save succeeds
 * does it record that first run is done and store the object's id. Either way it then opens
 * MainActivity and finishes itself. On later runs it goes straight to MainActivity.
 */
package com.selmeno.lingoscroll.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.selmeno.lingoscroll.data.UserPrefs;
import com.selmeno.lingoscroll.model.Device;

public class Splash extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean firstRun = UserPrefs.isFirstRun(this);
        if (firstRun) {
            final Device device = new Device();
            device.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // A failed save leaves the first-run flag unset, so the device is registered
                    // again on the next launch.
                    if (e == null) {
                        UserPrefs.setFirstRun(Splash.this);
                        UserPrefs.setDeviceId(Splash.this, device.getObjectId());
                    }
                    // Because this runs inside the callback, the splash stays open until the save
                    // finishes.
                    startActivity(new Intent(Splash.this, MainActivity.class));
                    finish();
                }
            });
        } else {
            startActivity(new Intent(Splash.this, MainActivity.class));
            finish();
        }
    }
}
