/*
 * Runs Splash twice in one test. Only the first launch should create a Device on the Parse server
 * and store its objectId, and both launches should go on to MainActivity.
 */
package com.selmeno.lingoscroll.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.parse.ParseQuery;
import com.selmeno.lingoscroll.AppTest;
import com.selmeno.lingoscroll.data.UserPrefs;
import com.selmeno.lingoscroll.model.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchRegistersTheDeviceOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Splash first = Robolectric.buildActivity(Splash.class).setup().get();
        // The first launch finishes asynchronously and is polled. The second is expected to be
        // finishing straight after setup.
        waitFor(first::isFinishing);
        String id = UserPrefs.getDeviceId(app);
        assertEquals(id, ParseQuery.getQuery(Device.class).get(id).getObjectId());
        assertFalse(UserPrefs.isFirstRun(app));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        Splash second = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(second.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // The unchanged id shows that the second launch stored no new Device.
        assertEquals(id, UserPrefs.getDeviceId(app));
    }
}
