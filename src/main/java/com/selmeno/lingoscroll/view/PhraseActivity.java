/*
 * Shows a list of phrases to choose from. The list combines phrases saved in the Realm database
 * with a fixed list read from a bundled JSON asset. onCreate sets up the default Realm and queries
 * every stored Phrase, then parses the asset into Phrase objects kept only in memory; setAdapter
 * merges the two lists, stored phrases first. Tapping a row saves its text in the default shared
 * preferences, may request a translation, and closes the screen a second later. The add menu item
 * opens the shared edit dialog and creates an editable Phrase in a background transaction. The
 * Realm opened in onCreate stays open until onDestroy closes it.
 */
package com.selmeno.lingoscroll.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selmeno.lingoscroll.R;
import com.selmeno.lingoscroll.model.Phrase;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PhraseActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy; both the live query below and the add
     * transaction rely on it while the screen exists.
     */
    private Realm realm;
    /**
     * Live results of all stored Phrase objects; setAdapter copies a fresh snapshot of them each
     * time it runs.
     */
    private RealmResults<Phrase> phrasesRealm;
    private PhraseAdapter mAdapter;
    /**
     * Filled once from the asset with objects created outside any Realm, so they exist only for
     * this screen.
     */
    private ArrayList<Phrase> commonPhrases;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // If the stored schema no longer matches the model, the database file is deleted and saved
        // phrases are lost, instead of an error being thrown. The adapter also calls
        // getDefaultInstance, so this default must be set before either runs.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder(this).deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(realmConfig);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mAdapter = new PhraseAdapter();
        realm = Realm.getDefaultInstance();
        phrasesRealm = realm.where(Phrase.class).findAll();
        commonPhrases = new ArrayList<>();
        // The asset must hold a JSON array of strings; for example, ["Hi","Thanks"] yields two
        // rows. A parse error is only logged, and commonPhrases keeps whatever was added before
        // the failure.
        String phrases = loadJSONFromAsset("phrases.json");
        try {
            JSONArray jsonArray = new JSONArray(phrases);
            for (int i = 0; i < jsonArray.length(); i++) {
                Phrase phrase = new Phrase();
                phrase.setText(jsonArray.getString(i));
                commonPhrases.add(phrase);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs before the RecyclerView gets the adapter, so the adapter's list is already set when
        // the view first asks for the item count.
        setAdapter();
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListner(message -> {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(PhraseActivity.this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pref_text", message);
            editor.apply();
            // A missing "pref_language" falls back to the txt_none string, so a translation is
            // requested only when a real language has been chosen.
            if (!prefs.getString("pref_language", getString(R.string.txt_none)).equals(getString(R.string.txt_none))) {
                PrefrencesFragment.getTranslation(PhraseActivity.this, prefs.getString("pref_language", getString(R.string.txt_none)), message, null);
            }
            Toast.makeText(PhraseActivity.this, getString(R.string.phrase_selected), Toast.LENGTH_LONG).show();
            // The Handler posts to this thread's looper, so finish runs on the UI thread about
            // 1000 ms after the tap.
            new Handler().postDelayed(this::finish, 1000L);
        });
    }

    private void setAdapter() {
        ArrayList<Phrase> allPhrases = new ArrayList<>();
        // subList(0, size) covers every current result. The new list puts stored phrases first;
        // with 2 stored and 3 common phrases, positions 0–1 are stored and 2–4 come from the
        // asset.
        allPhrases.addAll(phrasesRealm.subList(0, phrasesRealm.size()));
        allPhrases.addAll(commonPhrases);
        mAdapter.setData(allPhrases);
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_phrase, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_phrase:
                // The dialog opens empty. The create block runs on a background thread with its
                // own Realm, and the success callback then shows a toast and rebuilds the list.
                showPhraseEditDialog("", this, text -> realm.executeTransactionAsync(
                        bgRealm -> {
                            Phrase phrase = bgRealm.createObject(Phrase.class);
                            phrase.setText(text);
                            phrase.setEditable(true);
                        }, () -> {
                            Toast.makeText(PhraseActivity.this, "Phrase added", Toast.LENGTH_LONG).show();
                            setAdapter();
                        }));
                break;
        }
        // Returns the superclass result for every item, including the one handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Also used by PhraseAdapter for editing. start pre-fills the field. The listener is called
     * only on OK, with the current text, which may be empty; Cancel does nothing.
     */
    public static void showPhraseEditDialog(String start, Context c, PhraseDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        EditText editText = new EditText(c);
        LinearLayout layout = new LinearLayout(c);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 16 dp margin on every side, converted to pixels for this screen's density.
        params.setMargins(dpToPx(c, 16), dpToPx(c, 16), dpToPx(c, 16), dpToPx(c, 16));
        editText.setLayoutParams(params);
        editText.setText(start);
        editText.setHint("Phrase");
        editText.setTextColor(Color.DKGRAY);
        layout.addView(editText);
        builder.setTitle(R.string.add_phrase);
        builder.setView(layout);
        builder.setNegativeButton(R.string.txt_cancel, null);
        builder.setPositiveButton(R.string.txt_ok, (dialog, which) -> listener.onText(editText.getText().toString()));
        builder.show();
    }

    /**
     * Reads the whole asset into one buffer and decodes it as UTF-8. On IOException it logs the
     * error and returns null.
     */
    public String loadJSONFromAsset(String s) {
        String json = null;
        try {
            InputStream is = getApplicationContext().getAssets().open(s);

            // The buffer is sized from the stream's reported available byte count.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    public static int dpToPx(Context c, int dp) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        // This scales by the logical density, the density bucket's dpi over 160. For example, 16 dp
        // at 320 dpi gives 16 * 320 / 160 = 32 px.
        return Math.round(dp * displayMetrics.density);
    }
}
