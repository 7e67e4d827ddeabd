package com.valneza.enjaycrm.activity.others;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Click handler for the rich text field. It ties a card, a recycler view, the editor and a second
 * view to one click.
 */
public final class CheckOutRichTextClickListener42 implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final CardView cardView;
    public final RecyclerView recyclerView;
    public final RichEditor richEditor;
    public final View view2;

    public CheckOutRichTextClickListener42(CheckOutActivity activity, CardView cardView,
                                           RecyclerView recyclerView, RichEditor richEditor, View view2) {
        this.activity = activity;
        this.cardView = cardView;
        this.recyclerView = recyclerView;
        this.richEditor = richEditor;
        this.view2 = view2;
    }

    /**
     * view2 is the captured view; the clicked view is passed after it as the last argument.
     */
    @Override
    public void onClick(View view) {
        activity._lambda$createRichText$42$CheckOutActivity(cardView, recyclerView, richEditor, view2, view);
    }
}
