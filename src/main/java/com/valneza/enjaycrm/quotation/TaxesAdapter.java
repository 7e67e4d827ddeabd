/*
 * Shows one row per map in arrayList, each with a label and an editable field, and gathers every
 * row's EditText into the caller's chargesList. Binding puts the map's value in the label and its
 * key in the field's R.id.name tag. It then hooks a TextWatcher that passes the whole chargesList
 * to the ChargesData listener on each text change. Once chargesList holds one more view than there
 * are rows, binding also calls getAllChargesView. No callbacks fire until setChargesData supplies
 * a listener.
 */
package com.valneza.enjaycrm.quotation;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaxesAdapter extends RecyclerView.Adapter<TaxesAdapter.viewHolder> {

    public interface ChargesData {
        void getAllChargesView(ArrayList<View> chargesList);

        void sendCharges(ArrayList<View> chargesList);
    }

    private final ArrayList<HashMap<String, Object>> arrayList;

    private final ArrayList<View> chargesList;

    private ChargesData chargesData;

    public TaxesAdapter(Context context, ArrayList<HashMap<String, Object>> arrayList,
                        ArrayList<View> chargesList) {
        super();
        this.arrayList = arrayList;
        this.chargesList = chargesList;

    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.taxes_layout, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(final viewHolder holder, final int position) {
        HashMap<String, Object> map = arrayList.get(position);
        // For a map with several entries, each pass overwrites the label, tags and watcher, so the
        // row keeps only the last entry in HashMap iteration order.
        for (Map.Entry<String, Object> entry : map.entrySet()) {

            holder.textViewLabel.setText(entry.getValue().toString());

            holder.editTextTax.setTag(R.id.name,entry.getKey());
            holder.editTextTax.setHint(R.string.enter_text);
            holder.editTextTax.setTag(R.id.view_type,"text");
            // chargesList belongs to the caller and gains each row's field once. Nothing in this
            // adapter removes entries from it.
            if (!chargesList.contains(holder.editTextTax)) {
                chargesList.add(holder.editTextTax);
            }

            // Holders are recycled, so the watcher from an earlier bind is removed first.
            // Otherwise one field would call sendCharges once for every bind it has seen.
            if (holder.textWatcher != null) {
                holder.editTextTax.removeTextChangedListener(holder.textWatcher);
            }
            holder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString() != null) {
                        if (chargesData != null && position != -1) {
                            chargesData.sendCharges(chargesList);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            holder.editTextTax.addTextChangedListener(holder.textWatcher);

            if (chargesData != null && position != -1) {
                // Example: with 3 rows the call fires when chargesList holds 4 views, and again on
                // any later bind while it still does.
                if (arrayList.size()+1 == chargesList.size()) {
                    chargesData.getAllChargesView(chargesList);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row of an odd-length list, whose index is even, gets type 2. With 5 rows
        // position 4 is type 2; with 4 rows position 3 stays type 1. onCreateViewHolder ignores
        // the type and inflates the same layout either way.
        if (position == (arrayList.size() - 1) && position % 2 == 0){
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void setChargesData(ChargesData chargesData) {
        this.chargesData = chargesData;
    }


    protected static class viewHolder extends RecyclerView.ViewHolder {
        TextView textViewLabel;
        EditText editTextTax;
        LinearLayout taxRootLayout;
        TextWatcher textWatcher;

        public viewHolder(View view) {
            super(view);
            textViewLabel = view.findViewById(R.id.txt_label);
            editTextTax = view.findViewById(R.id.edit_tax_field);
            taxRootLayout = view.findViewById(R.id.tax_root_layout);
        }
    }
}
