/*
 * Shows the caller's list of LineItems as rows with name, unit price, amount and quantity, and
 * lets the user edit or delete each row. Edits go straight to ItemRemoveListener.onItemEdit;
 * deletions pass through a confirmation dialog, remove the item and report the updated list
 * through onRemove. The adapter stores the list it was given rather than a copy, so remove and
 * clear change the caller's list too.
 */
package com.valneza.enjaycrm.quotation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.mikepenz.iconics.view.IconicsTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AddProductAdapter extends RecyclerView.Adapter<AddProductAdapter.ViewHolder> {
    final ArrayList<LineItems> lineItems;
    final Activity activity;
    private final ItemRemoveListener itemRemoveListener;
    private final String adapterFrom;

    public AddProductAdapter(Activity activity, ArrayList<LineItems> ProductData, String adapterFrom, ItemRemoveListener itemRemoveListener) {
        this.activity = activity;
        this.lineItems = ProductData;
        this.adapterFrom = adapterFrom;
        this.itemRemoveListener = itemRemoveListener;
    }

    @Override
    public AddProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // When APP_SCREEN_SECURED is set, FLAG_SECURE blocks screenshots and screen recording of
        // the whole activity window, not just this row.
        View v = LayoutInflater.from(activity).inflate(R.layout.recycler_new_product, parent, false);
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        AddProductAdapter.ViewHolder vh = new AddProductAdapter.ViewHolder(v);

        return vh;
    }

    /**
     * Returning the position gives every row its own view type, so a holder is never reused for a
     * different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(AddProductAdapter.ViewHolder holder, final int position) {
        holder.tvName.setText(FromHtml.getText(lineItems.get(position).getName()));
        holder.tvPrice.setText(FormatAmount(lineItems.get(position).getUnitPrice()));
        // For subscription items the total subscription amount is shown only when it parses to a
        // positive number; a blank or non-numeric value leaves items at 0 and the subtotal is
        // shown instead.
        if (lineItems.get(position).getSubscriptionBased().equals("1")) {
            double items = 0;
            try {
                items = Double.parseDouble(lineItems.get(position).getTotalSubscriptionAmount());
            } catch (Exception e) {

            }
            if (items <= 0)
                holder.tvAmount.setText(FormatAmount(lineItems.get(position).getSubTotal()));
            else holder.tvAmount.setText(FormatAmount(lineItems.get(position).getTotalSubscriptionAmount()));
        } else {
            holder.tvAmount.setText(FormatAmount(lineItems.get(position).getSubTotal()));
        }
        holder.tvQuantity.setText(StringConversion(lineItems.get(position).getQuantity()));
        // The click handlers capture this bind's position; remove refreshes the whole list, so
        // rows are rebound with their new positions after a deletion.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemRemoveListener.onItemEdit(lineItems.get(position), true,position);
                AlertDialogCustom.dismissDialog(activity);
            }
        });

        holder.imgCancel.setOnClickListener(view -> AlertDialogCustom.showConfirmationDialog(activity, "Confirmation!",
                "Are you sure you want to delete this Product ?", "REMOVE",
                "CANCEL", true, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        remove(position);
                        notifyItemRangeChanged(position, lineItems.size());
                        AlertDialogCustom.dismissDialog(activity);
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(activity);
                    }
                }));

    }

    /**
     * Keeps at most two digits after the first dot: "12.3456" has its dot at 2 and 2 + 2 < 7,
     * giving "12.34"; "12.3" stays unchanged, as does a string whose dot is at index 0.
     */
    private String StringConversion(String quantity) {
        String s = quantity;
        if (s.indexOf(".") > 0 && s.indexOf(".") + 2 < s.length()) {
            s = s.substring(0, s.indexOf(".") + 3);
        }
        return s;
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    /**
     * Removes the item at position, rebinds every row, then passes the shrunk list to the
     * listener.
     */
    public void remove(int position) {
        if (lineItems.get(position).getProductGroupID() != null && !lineItems.get(position).getProductGroupID().isEmpty() && !lineItems.get(position).getProductGroupID().equals("")){
            lineItems.remove(lineItems.get(position));
        } else lineItems.remove(lineItems.get(position));
        notifyDataSetChanged();
        itemRemoveListener.onRemove(lineItems);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvAmount, tvQuantity,tvPrice;
        IconicsTextView imgEdit, imgCancel;
        LinearLayout relMain;

        ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tv_product_name);
            tvAmount = v.findViewById(R.id.tv_net_amount);
            tvQuantity = v.findViewById(R.id.txt_quantity);
            tvPrice = v.findViewById(R.id.tv_price);
            relMain = v.findViewById(R.id.rel_main);
            imgEdit = v.findViewById(R.id.img_edit);
            imgCancel = v.findViewById(R.id.img_cancel);
        }
    }

    /**
     * Null or empty becomes "00.0"; values of at least 10,000,000 are shown in crores with up to
     * two decimals, e.g. 25,000,000 / 10,000,000 = 2.5 gives "2.5 Cr". Smaller values return the
     * input string unchanged, and a non-numeric string makes parseDouble throw.
     */
    private String FormatAmount(String amount) {
        if (amount == null || amount.equals(""))
            amount = "00.0";
        double res = Double.parseDouble(amount);
        if (res >= 10000000) {
            DecimalFormat formate = new DecimalFormat("#.##");
            amount = formate.format((res / 10000000)) + " Cr";
            return amount;
        }
        return amount;
    }

    public interface ItemRemoveListener {
        public void onRemove(ArrayList<LineItems> lineItems);

        public void onItemEdit(LineItems lineItem, boolean isEdit, int pos);
    }

    /**
     * Empties the list without notifying the adapter; the caller must call a notify method for the
     * rows to update.
     */
    public void clear() {
        lineItems.clear();
    }
}
