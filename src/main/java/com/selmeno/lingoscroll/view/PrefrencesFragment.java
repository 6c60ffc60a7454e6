/*
 * Builds the settings screen from a preferences XML resource and keeps its choices in the default
 * SharedPreferences, where other screens read keys such as pref_textSpeed, pref_text,
 * translated_text, isTranslated and imagePath. onCreate wires each preference: a seek-bar dialog
 * for speed, a FishBun album picker whose result comes back through onActivityResult, and color
 * pickers that hide the keyboard after a delay. Text and language changes share one progress
 * dialog and call getTranslation, which writes the translated text and the isTranslated flag
 * asynchronously. The fragment also listens for a background color change and clears the stored
 * image path, and it asks MainActivity for purchase state to relabel the buy entry.
 */
package com.selmeno.lingoscroll.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rarepebble.colorpicker.ColorPreference;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;
import com.selmeno.lingoscroll.R;
import com.selmeno.lingoscroll.data.TranslationAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Preference screen that also acts as a SharedPreferences listener; it is registered in onCreate
 * and unregistered in onDestroy, so only changes made while it exists are seen.
 */
public class PrefrencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept as a field so onResume can refresh its summary after onCreate has set it up.
     */
    private Preference pref_text;

    private boolean isSubscribed;

    @Override
    public void onResume() {
        super.onResume();
        pref_text.setSummary(getPreferenceManager().getSharedPreferences().getString("pref_text", ""));
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferece);
        setHasOptionsMenu(true);
        // The fragment is made anew with its activity on a configuration change, so its
        // preferences and dialogs belong to the activity that shows them.
        setRetainInstance(false);

        // One spinner dialog is shared by the text and language listeners; each shows it before a
        // translation request and passes a Runnable to getTranslation that dismisses it.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Obtain handles to UI objects
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registered here, and unregistered in onDestroy, so that background color changes reach
        // onSharedPreferenceChanged while this fragment exists.
        prefs.registerOnSharedPreferenceChangeListener(this);

        //Text Speed input
        Preference textSpeed = findPreference("pref_textSpeed");
        textSpeed.setOnPreferenceClickListener(preference -> {
            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();

            @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.custom_dialog, null);
            dialog.setView(layout);

            SeekBar speed = layout.findViewById(R.id.seekSpeed);
            // Progress runs from 0 to 10; a stored value is shown as is, and 2 is used when
            // nothing has been saved yet.
            speed.setMax(10);
            speed.setProgress(prefs.getInt("pref_textSpeed", 2));
            dialog.setPositiveButton(getString(R.string.txt_ok), (dialogInterface, i) -> {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("pref_textSpeed", speed.getProgress());
                // commit writes synchronously, so the new speed is stored as soon as the dialog
                // closes; Cancel passes no listener and just closes the dialog.
                editor.commit();
            });
            dialog.setNegativeButton(getString(R.string.txt_cancel), null);

            final android.support.v7.app.AlertDialog alert = dialog.create();

            alert.show();
            return true;
        });

        //Using fish bun to look for files and stuff
        Preference filePicker = findPreference("pref_imagePicker");
        filePicker.setOnPreferenceClickListener(preference -> {
            // Limited to one picked image, which is why onActivityResult reads only the first path
            // in the returned list.
            FishBun.with(getActivity()).setPickerCount(1).setAlbumThumnaliSize(150).setDirectFolderName("LSWallpaper").setActionBarColor(Color.BLACK, Color.BLACK).startAlbum();
            return true;
        });

        //Text Translator
        pref_text = findPreference("pref_text");
        // A change listener runs before the new value is stored, so the new text arrives as the
        // argument and is used directly while prefs still holds the old text.
        pref_text.setOnPreferenceChangeListener((preference, text) -> {
            preference.setSummary((CharSequence) text);
            // Translation is requested only when a language other than the none entry is selected;
            // otherwise only the summary changes.
            if (!(prefs.getString("pref_language", getString(R.string.txt_none))).equals(getString(R.string.txt_none))) {
                pd.show();
                getTranslation(getActivity(), prefs.getString("pref_language", getString(R.string.txt_none)), (String) text, () -> pd.dismiss());
                Log.d("GetTranslation", prefs.getString("pref_language", "None") + " ");
            }
            return true;
        });
        pref_text.setSummary(getPreferenceManager().getSharedPreferences().getString("pref_text", ""));

        ListPreference pref_language = (ListPreference) findPreference("pref_language");
        // The new language comes in as o and is passed on, because pref_language in prefs still
        // holds the old choice when this runs.
        pref_language.setOnPreferenceChangeListener((preference, o) -> {
            SharedPreferences.Editor editor = prefs.edit();
            // Choosing none only clears isTranslated; translated_text is left as it was.
            if (o.equals(getString(R.string.txt_none))) {
                editor.putBoolean("isTranslated", false);
            } else {

                pd.show();
                getTranslation(getActivity(), (String) o, prefs.getString("pref_text", ""), () -> pd.dismiss());
            }
            // In the translating branch nothing has been put into the editor, so this commit
            // writes nothing; the result is stored later by getTranslation.
            editor.commit();
            return true;
        });

        //Changes color of text
        final ColorPreference prefTextColor = (ColorPreference) findPreference("pref_textColor");
        prefTextColor.setOnPreferenceClickListener(preference -> {
            // The 500 ms delay lets the color dialog show and take focus before the keyboard is
            // hidden; if the dialog is closed or nothing has focus by then, nothing is hidden.
            new Handler().postDelayed(() -> {
                View view = prefTextColor.getDialog() == null ? null : prefTextColor.getDialog().getCurrentFocus();

                if (view != null) {
                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService
                                    (Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
                }
            }, 500);
            // Returning false lets ColorPreference handle the click itself and open its color
            // dialog.
            return false;
        });

        final ColorPreference prefBGColor = (ColorPreference) findPreference("pref_bgColor");
        // Same delayed keyboard hiding as the text color entry, for the background color dialog.
        prefBGColor.setOnPreferenceClickListener(preference -> {
            new Handler().postDelayed(() -> {
                Log.e("ColorPreference", "Runinng");
                View view = prefBGColor.getDialog() == null ? null : prefBGColor.getDialog().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService
                                    (Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
                    Log.e("ColorPreference", "Runinng");

                }
            }, 500);
            return false;
        });

        //Setting application language
        ListPreference appLanguage = (ListPreference) findPreference("pref_app_language");
        appLanguage.setOnPreferenceChangeListener((preference, o) -> {
            // Updates the locale of the context's resources immediately; returning true also
            // stores the chosen code under pref_app_language.
            setLocale(preference.getContext(), String.valueOf(o));
            return true;
        });

        Preference buyApp = findPreference("pref_buyApp");
        buyApp.setOnPreferenceClickListener(preference -> {
            ((MainActivity) getActivity()).inAppPurchase();
            return false;
        });

        // Purchase state is read only after MainActivity reports its billing service started; a
        // subscribed user gets a new title, and a click shows a toast instead of starting a
        // purchase.
        if (((MainActivity) getActivity()).isServiceInisiated()) {
            if (((MainActivity) getActivity()).appPurchaseQuery()) {
                isSubscribed = true;

                //Making purchase features unavailable
                buyApp.setTitle(getString(R.string.txt_subscribed));
                buyApp.setOnPreferenceClickListener(preference -> {
                    Toast.makeText(getActivity(), getString(R.string.tst_subscription), Toast.LENGTH_SHORT).show();
                    return false;
                });

            } else {
                isSubscribed = false;
            }
        } else {
            if (isSubscribed) {
                buyApp.setTitle(getString(R.string.txt_subscribed));
                buyApp.setOnPreferenceClickListener(preference -> {
                    Toast.makeText(getActivity(), getString(R.string.tst_subscription), Toast.LENGTH_SHORT).show();
                    return false;
                });
            }
        }
    }

    /**
     * Sends text to TranslationAPI for the given language and stores the outcome in the default
     * preferences. The one editor is made before the call and is used by whichever callback fires.
     * The Runnable r, which may be null, runs first in both callbacks, so the caller's progress
     * dialog is dismissed whether the request succeeds, returns an error or fails.
     */
    public static void getTranslation(Context c, String language, String text, Runnable r) {

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();

        TranslationAPI.getInterface().translate(text, language).enqueue(new Callback<TranslationAPI.TranslationResponse>() {
            @Override
            public void onResponse(Response<TranslationAPI.TranslationResponse> response, Retrofit retrofit) {
                if (r != null) {
                    r.run();
                }

                // A response with no error body is treated as success, and only the first
                // translation in the data array is stored.
                if (response.errorBody() == null) {
                    String translatedText = response.body().data.translations[0].translatedText;

                    editor.putString("translated_text", translatedText);



                    // isTranslated is true for any language but the none entry, so a none request
                    // still saves the text but marks it untranslated.
                    if (language.equals(c.getString(R.string.txt_none))) {
                        editor.putBoolean("isTranslated", false);
                    } else {
                        editor.putBoolean("isTranslated", true);

                    }

                    editor.apply();
                } else {
                    Gson gson = new Gson();

                    try {
                        // The error body is read as JSON into ErrorResponse so its message can be
                        // shown; if reading the body throws IOException, only a stack trace is
                        // printed and no toast appears.
                        TranslationAPI.ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), TranslationAPI.ErrorResponse.class);

                        Toast.makeText(c, errorResponse.error.message, Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (r != null) {
                    r.run();
                }
                Toast.makeText(c, t.getMessage(), Toast.LENGTH_LONG).show();
                // On a network failure translation is switched off by clearing isTranslated and
                // resetting pref_language to none.
                editor.putBoolean("isTranslated", false);
                editor.putString("pref_language", c.getString(R.string.txt_none));

                editor.apply();

            }
        });

    }

    //this function is for fish bun
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("ImagePath", "Log runninngggggg");

        String imagePath;
        // Request code 1 carries a content URI in the intent data, which is resolved through
        // MediaStore to a file path and saved without the size check below.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri path = data.getData();

            imagePath = getRealPathFromURI(getActivity(), path);

            Log.d("ImagePath", imagePath);

            SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            pref.putString("imagePath", imagePath);
            Log.d("ImagePath", imagePath);

            pref.apply();


        }

        Log.d("ImagePathRequest", "ActivityResult " + requestCode + "  ..." + resultCode);

        // Picks from FishBun arrive under Define.ALBUM_REQUEST_CODE as a list of file paths in
        // Define.INTENT_PATH.
        if (requestCode == Define.ALBUM_REQUEST_CODE) {
            Log.d("ImagePathRequest", requestCode + "  ...");
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ImagePathRequest", requestCode + "  Ok...");

                // Get a list of picked images
                ArrayList<String> path = data.getStringArrayListExtra(Define.INTENT_PATH);

                // The image is saved only when it is big enough; otherwise the old imagePath stays
                // and a toast explains why.
                if (imageSizeIsGood(path.get(0))) {

                    SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    pref.putString("imagePath", path.get(0));
                    Log.d("ImagePath", path.get(0));

                    pref.apply();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.tst_image_size), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Decodes only the image bounds, not the pixels, and needs a width of at least 720 and a
     * height of at least 480. For example, 1280 by 720 passes, while 640 by 480 fails on width. A
     * file that cannot be decoded reports -1 for both sizes and fails too.
     */
    public static boolean imageSizeIsGood(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        if (imageHeight < 480 || imageWidth < 720) {
            return false;
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_display, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_display) {
            // The display action leaves settings by popping the back stack; the item is still
            // passed to super afterwards.
            getFragmentManager().popBackStack();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries the DATA column of the URI and returns the value from the first row, then closes the
     * cursor. loadInBackground runs on the calling thread here.
     */
    public String getRealPathFromURI(Context c, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(c, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changing the background color clears the stored image path. This write fires the
        // listener again with the key imagePath, which matches nothing here, so it does not loop.
        if (key.equals("pref_bgColor")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("imagePath", "");
            editor.apply();

            Log.e("Preference", "Calingggg");

        }
    }

    /**
     * Builds a Locale from the stored language code, sets it as the process default and applies it
     * to the given context's resources, so strings loaded from that context afterwards use the new
     * language.
     */
    void setLocale(Context baseContext, String localeStr) {
        Locale locale = new Locale(localeStr);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        baseContext.getResources().updateConfiguration(config,
                baseContext.getResources().getDisplayMetrics());

    }
}
