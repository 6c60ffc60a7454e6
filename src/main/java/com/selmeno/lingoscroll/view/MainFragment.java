/*
 * Shows a scrolling text banner whose settings come either from default shared preferences or from
 * the fragment arguments, and lets the user publish it. onCreateView reads the settings into
 * fields, applies them to the text view and background, and starts the scroll animation sized from
 * the display width. The send menu item runs saveBGImage. If a background image was loaded,
 * saveBGImage first uploads it as a JPEG ParseFile; parseValues then saves a Message, opens a
 * share chooser with the saved object id and posts that id to the message server. purchaseCheck
 * shows or hides the banner ad from the host activity's purchase query, and runs again from
 * onConnect.
 */
package com.selmeno.lingoscroll.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;
import com.selmeno.lingoscroll.R;
import com.selmeno.lingoscroll.billing.AppPurchaseInterface;
import com.selmeno.lingoscroll.data.UserPrefs;
import com.selmeno.lingoscroll.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Purpose: This is fragment class which shows main screen along with scrolling
 * text, it handles animations and shares user settings
 *
 */

public class MainFragment extends Fragment implements AppPurchaseInterface {

    /**
     * Row moved by the translate animation; its measured width sets both how far it travels and
     * how long one pass takes.
     */
    private LinearLayout animatedView;

    /**
     * Shown by saveBGImage and dismissed in the upload or save callbacks, on success or error
     * alike.
     */
    private ProgressDialog pd;
    /**
     * Colour string passed to Color.parseColor. From preferences it is "#" plus 6 or 8 hex digits;
     * from arguments it is used as given.
     */
    private String bgColor;
    private String text;
    /**
     * Size key "1" to "5" read from preferences; the arguments branch sets the text size from a
     * pixel int through a local variable and leaves this field unset.
     */
    private String fontSize;
    private String textColor;
    /**
     * When true, the text is stacked vertically and centred instead of scrolling.
     */
    private boolean pause;
    private String fontPath;
    /**
     * Set as soon as a non-empty image path is read, even if the file then fails to decode.
     */
    private boolean imageSelect;
    private String imgPath;
    private HorizontalScrollView scrollView;
    /**
     * Non-null only when the fragment was given arguments; onPrepareOptionsMenu checks it to hide
     * a menu item.
     */
    private Bundle bundle;
    private View startView;
    private View endView;
    private AdView mAdView;

    /**
     * Media type of the empty JSON body posted by callPostCreate.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Background image scaled so its longer side is 600 px; null means saveBGImage saves the
     * message without uploading a picture.
     */
    private Bitmap myBitmap;
    /**
     * Speed setting, default 7; larger values give shorter animation passes.
     */
    private int textSpeed;
    /**
     * Duration scales with MAX_TEXT_SPEED - textSpeed, so speed 7 gives a factor of 4 and speed 11
     * gives zero.
     */
    public static final int MAX_TEXT_SPEED = 11;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the fragment view
        View view = inflater.inflate(R.layout.main_fragment, container, false);

        //Initialize required views from XML view
        TextView txtRunningText2 = view
                .findViewById(R.id.txtRunningText2);

        final ImageView imageView = view
                .findViewById(R.id.imageView);

        animatedView = view.findViewById(R.id.animatedView);
        startView = view.findViewById(R.id.startOffsetView);
        endView = view.findViewById(R.id.endOffsetView);

        scrollView = view.findViewById(R.id.scroll);

        //Initialize banner views
        mAdView = view.findViewById(R.id.adView);
        // The ad is always requested here; purchaseCheck at the end of this method decides whether
        // it stays visible.
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        pd = new ProgressDialog(getActivity());

        pd.setMessage(getString(R.string.txt_saving));
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        //dont recreate on screen rotate
        setRetainInstance(true);

        //Added options menu
        setHasOptionsMenu(true);

        if (getArguments() == null) {

            //if there is no bundle then it may be coming from Mainactivity
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());

            // Default is an empty string; it is replaced by the stored translation when
            // isTranslated is set.
            text = pref.getString("pref_text", "");

            boolean isTranslated = pref.getBoolean("isTranslated", false);

            if (isTranslated) {
                text = pref.getString("translated_text", "");
                txtRunningText2.setText(text);
            } else {
                txtRunningText2.setText(text);
            }

            // The stored int is turned into hex for Color.parseColor, which accepts only 6 or 8
            // hex digits after '#', so a colour without alpha is padded to 6. Example: the
            // background default 1052688 is 0x101010, which gives "#101010"; pure blue 0xff gives
            // "#0000ff".
            int myColor = pref.getInt("pref_textColor", 16777215);
            textColor = String.format(myColor >>> 24 == 0 ? "#%06x" : "#%08x", myColor);

            int newBgColor = pref.getInt("pref_bgColor", 1052688);
            bgColor = String.format(newBgColor >>> 24 == 0 ? "#%06x" : "#%08x", newBgColor);

            // Default "2" maps to 125 px. The sizes below are raw pixels, not scaled by density,
            // and any other key keeps the layout's size.
            fontSize = pref.getString("pref_fontSize", "2");
            // parse values from shared preferences and set
            //values into textview
            pause = pref.getBoolean("pref_switchPause", false);

            fontPath = pref.getString("pref_pickFont", "");

            switch (fontSize) {

                case "1":
                    txtRunningText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            75);
                    break;
                case "2":
                    txtRunningText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            125);
                    break;
                case "3":
                    txtRunningText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            175);
                    break;
                case "4":
                    txtRunningText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            250);
                    break;
                case "5":
                    txtRunningText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            350);
                    break;
            }

            // An empty path means no background image.
            imgPath = pref.getString("imagePath", "");

            textSpeed = pref.getInt("pref_textSpeed", 7);

        } else {

            //it may be coming from a link and now values are being filled through bundle
            View v = view.findViewById(R.id.btnBack);

            // The back button is shown only in argument mode, and it finishes the host activity.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });

            v.setVisibility(View.VISIBLE);

            bundle = getArguments();


            text = bundle.getString("MessageText");
            txtRunningText2.setText(text);

            textColor = bundle.getString("SelectedTextColor");

            bgColor = bundle.getString("SelectedBackgroundColor");

            // Pixel size as stored by parseValues; a missing key reads as 0 and falls back to 125
            // px, the same size as preference key "2".
            int fontSize = bundle.getInt("fontSize");

            if (fontSize == 0) {
                txtRunningText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 125);
            } else {
                txtRunningText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }

            pause = bundle.getBoolean("pause");

            fontPath = bundle.getString("MessageFont");

            imgPath = bundle.getString("imgPath");

            // Falls back to 7 when the key is absent.
            textSpeed = bundle.getInt("pref_textSpeed", 7);
        }

        txtRunningText2.setSelected(true);

        Log.e("TextColor", textColor + " ");

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so both
        // colour fields must hold a valid colour string here.
        int color = Color.parseColor(textColor);
        txtRunningText2.setTextColor(color);

        // Called after the text and its size are set, because it measures the row to size the
        // animation.
        animateTextView();

        if (!fontPath.equals("")) {
            File file = new File(fontPath);
            // A font path that no longer exists is ignored and the default typeface stays.
            if (file.exists()) {
                Typeface myFont = Typeface.createFromFile(fontPath);
                txtRunningText2.setTypeface(myFont);
            }
        }

        // The background colour goes on the image view itself, so it fills the area the bitmap
        // does not cover.
        color = Color.parseColor(bgColor);

        //if there is background color of particular user then just simply change the layout color
        imageView.setBackgroundColor(color);

        if (!imgPath.equals("")) {

            imageSelect = true;

            // decodeFile gives null for an unreadable file; the view then shows only the colour,
            // and myBitmap stays null so nothing is uploaded.
            myBitmap = BitmapFactory.decodeFile(imgPath);

            if (myBitmap != null) {
                myBitmap = resizeImage(myBitmap, 600);

                imageView.setImageBitmap(myBitmap);
            }
        }
        // If billing is not yet initiated, this call changes nothing; onConnect repeats the check
        // later.
        purchaseCheck();
        return view;
    }

    //hides the banner when the app has been purchased
    public void purchaseCheck() {
        // Any host other than DeepLinkActivity is cast to MainActivity. Both branches hide the ad
        // only when the service is initiated and the purchase query returns true.
        if (getActivity() instanceof DeepLinkActivity) {
            if (((DeepLinkActivity) getActivity()).isServiceInisiated()) {
                if (((DeepLinkActivity) getActivity()).appPurchaseQuery()) {
                    mAdView.setVisibility(View.GONE);
                    Log.e("PurchaseLogDontGONE", "Running");
                } else {
                    mAdView.setVisibility(View.VISIBLE);
                    Log.e("PurchaseLogDontVISIBLE", "Running");
                }
            }
        } else {
            if (((MainActivity) getActivity()).isServiceInisiated()) {
                if (((MainActivity) getActivity()).appPurchaseQuery()) {
                    mAdView.setVisibility(View.GONE);
                    Log.e("PurchaseLogDontGONE", "Running");
                } else {
                    mAdView.setVisibility(View.VISIBLE);
                    Log.e("PurchaseLogDontVISIBLE", "Running");
                }
            }
        }
    }


    /**
     * Method used to save messages into parse.com server
     *
     * @param file ParseFile of bg image
     */

    public void parseValues(final ParseFile file) {

        // Every key is filled from the fragment's current fields, so it reflects the settings
        // displayed on screen.
        final Message message = new Message();

        message.put("MessageText", text);
        message.put("SelectedTextColor", textColor);
        message.put("SelectedBackgroundColor", bgColor);

        // Keys "1" to "5" store the size that the display uses. Any other value stores no
        // fontSize, which the receiving side reads as 0.
        switch (fontSize) {
            case "1":
                message.put("fontSize", 75);
                break;
            case "2":
                message.put("fontSize", 125);
                break;
            case "3":
                message.put("fontSize", 175);
                break;
            case "4":
                message.put("fontSize", 250);
                break;
            case "5":
                message.put("fontSize", 350);
                break;
        }
        message.put("MessageFont", fontPath);
        message.put("imgPath", imgPath);
        message.put("pause", pause);
        message.put("BackImageSelect", imageSelect);
        message.put("TextSpeed", textSpeed);

        // Without an uploaded file the BackGroundImage key is left out. BackImageSelect can still
        // be true if the image path was set but failed to decode.
        if (file != null) {
            message.put("BackGroundImage", file);
        }
        message.put("deviceId", UserPrefs.getDeviceId(getActivity()));
        // Runs asynchronously; the dialog is dismissed in either outcome. On success the object id
        // is assigned, and it is used for both sharing and the server notice.
        message.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                pd.dismiss();

                if (e == null) {
                    Log.e("Preferences", "Data Saved");

                    //start on share intent
                    shareMessage(message.getObjectId());
                    callPostCreate(message.getObjectId());

                } else {
                    Log.e("Preferences", e.toString() + " ");
                    Toast.makeText(pd.getContext(), R.string.err_sorry, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Method used to share message with another peoples
     *
     * @param id object id of the saved message
     */

    public void shareMessage(String id) {

        Intent i = new Intent();

        i.setAction(Intent.ACTION_SEND);

        i.setType("text/plain");

        // The id is appended directly to the share string with no separator.
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_share)
                + id);

        Log.d("MessageId", " " + id);

        startActivity(Intent.createChooser(i, getString(R.string.title_share)));
    }

    private void callPostCreate(String id) {

        // Zero connect and read timeouts mean OkHttp never times out these calls.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.SECONDS).
                        readTimeout(0, TimeUnit.SECONDS)
                .build();

        // The body is an empty JSON object; the message id travels only in the URL path after
        // "create/".
        RequestBody body = RequestBody.create(JSON, "{}");

        Request request = new Request.Builder()
                .url(getString(R.string.message_server_url) + "create/" + id)
                .post(body)
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls back on a background thread, so the Toast is posted to the UI
                // thread, unless the fragment has left its activity by then.
                final Activity activity = getActivity();
                // The activity is captured once so the Runnable does not call getActivity() again
                // after the fragment has detached.
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,
                                activity.getString(R.string.err_sorry)
                                , Toast.LENGTH_LONG).show();
                    }
                });

                Log.e("error", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body, which can be read only once.
                Log.e("response", response.body().string());
            }
        });


    }

    /**
     * The progress dialog shown here is dismissed inside the save callback in parseValues, or when
     * the picture's upload fails.
     */
    public void saveBGImage() {
        //invoked from the send menu item
        pd.show();
        // Resets the text to the saving message on each send.
        pd.setMessage(getString(R.string.txt_saving));
        if (myBitmap == null) {
            //if there is no background image
            parseValues(null);
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Compresses the scaled 600 px bitmap rather than the original file, at JPEG quality
            // 100.
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            byte[] image = stream.toByteArray();

            final ParseFile file = new ParseFile(image);

            // On an upload error no message is saved, and the user is told.
            file.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {

                    if (e == null) {
                        // The message is saved only after the image upload succeeds, so it can
                        // hold a reference to the file.
                        parseValues(file);
                    } else {
                        pd.dismiss();
                        Toast.makeText(pd.getContext(), R.string.err_sorry, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Scales so the longer side equals requiredSize and keeps the aspect ratio with integer
     * division; smaller images are enlarged. Example: 1200x800 gives 600x400, 300x450 gives
     * 400x600, 700x700 gives 600x600.
     */
    private Bitmap resizeImage(Bitmap bitmap, int requiredSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = 0;
        int newHeight = 0;
        if (width > height) {
            newWidth = requiredSize;
            newHeight = (requiredSize * height) / width;
        } else if (width < height) {
            newHeight = requiredSize;
            newWidth = (requiredSize * width) / height;
        } else if (width == height) {
            newHeight = requiredSize;
            newWidth = requiredSize;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Turns on the drawing cache, leaves it on, and returns the cache bitmap.
     */
    public Bitmap loadBitmapFromView(View v) {
        v.setDrawingCacheEnabled(true);
        return v.getDrawingCache();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_main, menu);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // In argument mode the item at index 1 of menu_main is hidden, so this depends on the
        // order of the items in that menu.
        if (bundle != null) {
            MenuItem item = menu.getItem(1);
            item.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Replaces the container with the preferences screen and adds it to the back stack so Back
        // returns here.
        if (item.getItemId() == R.id.action_settings) {
            getActivity().getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new PrefrencesFragment())
                    .addToBackStack("")
                    .commit();


        }

        if (item.getItemId() == R.id.send) {

            saveBGImage();

        }

        // Both handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Divides by the display density. Example: 300 px at density 2.0 gives 150 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / metrics.density;
    }

    private void animateTextView() {

        // Width of the default display in pixels, used both as the offset width and as the
        // animation's end point.
        int mWidth = getDisplayWidth(getActivity());

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) startView.getLayoutParams();

        //Change Width for left offset View and right offset View
        //for textView to appear in the middle
        lp.width = mWidth;
        startView.setLayoutParams(lp);
        endView.setLayoutParams(lp);

        // Measured after the offset views' width is set and before any animation starts.
        int rowWidth = getRowWidth(animatedView);

        if (!pause) {

            // Moves along x only, from 0 to mWidth - rowWidth, which is negative for a row wider
            // than the screen. Example: a 1080 px screen and a 5000 px row end at -3920 px.
            Animation mAnimation = new TranslateAnimation(0, mWidth - rowWidth, 0, 0);

            Log.e("ScrollViewWidth", rowWidth + " ");
            Log.e("ScrollViewWidth", convertPixelsToDp(rowWidth, getActivity()) + " DP");

            // The duration in ms is rowWidth in dp / 2500 * (11 - textSpeed) * 1000. Example: a
            // 2500 dp row at speed 7 gives 1 * 4 * 1000 = 4000 ms.
            mAnimation.setDuration((long) ((convertPixelsToDp(rowWidth, getActivity()) / 2500f ) * (MAX_TEXT_SPEED - textSpeed) * 1000));
            // Waits 200 ms before the first pass; the animation then repeats without end.
            mAnimation.setStartOffset(200);

            mAnimation.setRepeatMode(0);
            mAnimation.setRepeatCount(Animation.INFINITE);

            animatedView.startAnimation(mAnimation);

        } else {

            // In pause mode the scroll view wraps its content, the row stacks its children
            // centred, and the offset views shrink to zero width, so the text stands still.
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            layout.width = LinearLayout.LayoutParams.WRAP_CONTENT;

            scrollView.setLayoutParams(layout);
            animatedView.setOrientation(LinearLayout.VERTICAL);
            animatedView.setGravity(Gravity.CENTER_HORIZONTAL);

            lp.width = 0;
            startView.setLayoutParams(lp);
            endView.setLayoutParams(lp);
        }
    }

    /**
     * Uses Display.getSize from API 13 and the older getWidth below that; both give pixels.
     */
    private int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        int width = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }

        return width;
    }

    /**
     * The returned pixel width drives both the travel distance and the duration in
     * animateTextView.
     */
    private int getRowWidth(LinearLayout row) {
        //measure without constraints to get the full content width
        row.measure(0, 0);
        return row.getMeasuredWidth();
    }

    /**
     * Billing callback: once the service connects, the ad visibility is checked again.
     */
    @Override
    public void onConnect() {
        purchaseCheck();
    }
}
