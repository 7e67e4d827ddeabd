package com.valneza.enjaycrm.activity.others;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Click handler for the rich text field's text colour button. It ties a card, a recycler view,
 * the editor and the colour swatch to one click.
 */
public final class CheckOutTextColorClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final CardView cardView;
    public final RecyclerView recyclerView;
    public final RichEditor richEditor;
    public final View colorSwatch;

    public CheckOutTextColorClickListener(CheckOutActivity activity, CardView cardView,
                                           RecyclerView recyclerView, RichEditor richEditor, View colorSwatch) {
        this.activity = activity;
        this.cardView = cardView;
        this.recyclerView = recyclerView;
        this.richEditor = richEditor;
        this.colorSwatch = colorSwatch;
    }

    /**
     * colorSwatch is the captured view; the clicked view is passed after it as the last argument.
     */
    @Override
    public void onClick(View view) {
        activity.onTextColorClick(cardView, recyclerView, richEditor, colorSwatch, view);
    }
}
