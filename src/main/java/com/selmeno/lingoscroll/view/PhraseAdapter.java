/*
 * Shows Phrase objects as list rows with their text; edit and delete icons appear only on phrases
 * flagged editable. setData replaces the whole list and redraws it. Edit reuses
 * PhraseActivity.showPhraseEditDialog and saves the new text in a transaction on the default
 * Realm. Delete removes the record from both the database and this list. A row tap passes its text
 * to the listener set through setOnClickListner, if one is set.
 */
package com.selmeno.lingoscroll.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeno.lingoscroll.R;
import com.selmeno.lingoscroll.model.Phrase;

import io.realm.Realm;

import java.util.List;

public class PhraseAdapter extends RecyclerView.Adapter<PhraseAdapter.MyViewHolder> {

    /**
     * Held by reference; in PhraseActivity this is the ArrayList built by setAdapter, which delete
     * also shrinks.
     */
    private List<Phrase> phraseList;
    private MessageClickListner listner;

    public void setData(List<Phrase> phraseList) {
        this.phraseList = phraseList;
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_phrase, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The text captured at bind time is what a row tap reports.
        final String message = phraseList.get(position).getText();
        holder.message.setText(message);
        if (phraseList.get(position).isEditable()) {
            holder.edit.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
            holder.edit.setOnClickListener(v -> PhraseActivity.showPhraseEditDialog(phraseList.get(position).getText(), holder.itemView.getContext(), s -> {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // Obtains a Realm-managed Phrase for this row inside the open transaction; the
                // commit saves the new text.
                Phrase phrase = realm.copyToRealm(phraseList.get(position));
                phrase.setText(s);
                realm.commitTransaction();
                realm.close();
                notifyDataSetChanged();
            }));

            holder.delete.setOnClickListener(v -> {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                Phrase phrase = realm.copyToRealm(phraseList.get(position));
                phrase.deleteFromRealm();
                realm.commitTransaction();
                realm.close();
                // Removed only after the commit. The full refresh rebinds every row, so each
                // listener's captured position is updated.
                phraseList.remove(position);
                notifyDataSetChanged();
            });
        } else {
            // Recycled holders keep their old visibility, so both branches set it. INVISIBLE keeps
            // the icons' space, so every row has the same layout.
            holder.edit.setVisibility(View.INVISIBLE);
            holder.delete.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(v -> {
            // Taps before a listener is set are ignored.
            if (listner != null)
                listner.onClick(message);
        });
    }


    public void setOnClickListner(MessageClickListner listner) {
        this.listner = listner;
    }

    @Override
    public int getItemCount() {
        // Requires setData to have been called first.
        return phraseList.size();
    }

    interface MessageClickListner {
        void onClick(String message);
    }

    /**
     * Looks up the row's three views once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView message;
        public ImageView edit;
        public ImageView delete;

        public MyViewHolder(View view) {
            super(view);
            message = view.findViewById(R.id.message);
            edit = view.findViewById(R.id.editPhrase);
            delete = view.findViewById(R.id.delPhrase);
        }
    }
}
