package com.selmeno.lingoscroll;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Base of the tests: the app as Robolectric starts it, against the servers of stubs/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper, where Parse, Retrofit and Realm answer, until done holds or 10 s pass.
     */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean held = false;
        for (int i = 0; i < 200 && !(held = done.getAsBoolean()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", held);
    }

    /**
     * Presses the dialog's OK button; the dialog answers on the main looper.
     */
    protected static void ok(Dialog dialog) {
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the text into the latest dialog's field and presses its OK button.
     */
    protected static void type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        ok(dialog);
    }

    /**
     * The first view of the given type under root.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Writes a PNG picture of the given size into the app's files folder.
     */
    protected static File picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Parse may be initialised once per class loader, and each test starts the app anew.
     */
    @After
    public void resetParse() throws Exception {
        call("com.parse.ParsePlugins", "reset", null);
        call("com.parse.ParseCorePlugins", "reset", call("com.parse.ParseCorePlugins", "getInstance", null));
    }

    private static Object call(String className, String method, Object target) throws Exception {
        Method m = Class.forName(className).getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }
}
