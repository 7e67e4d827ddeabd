/*
 * Lists the products chosen in DynamicCreateActivity in a RecyclerView, each product a map read
 * for product_name, price, quantity and amount. The adapter keeps the caller's list object, so a
 * delete confirmed in the dialog removes the product from that same list before the rows are
 * redrawn.
 */
package com.valneza.enjaycrm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectedProductAdapter extends RecyclerView.Adapter<SelectedProductAdapter.ViewHolder> {

    final DynamicCreateActivity activity;
    final ArrayList<HashMap<String, String>> productsList;
    final MySharedPreference myPreference;

    /**
     * Caches the row's view lookups once per inflated row, so binding only sets text and
     * listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvName;
        public final TextView tvAmount;
        public final TextView tvQuantity;
        public final TextView tvPrice;

        final IconicsTextView ibDeleteProduct;
        final IconicsTextView ibEditProduct;

        ViewHolder(final View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            ibDeleteProduct = itemView.findViewById(R.id.ib_delete_product);
            ibEditProduct = itemView.findViewById(R.id.ib_edit_product);
        }
    }

    public SelectedProductAdapter(final DynamicCreateActivity activity, final ArrayList<HashMap<String, String>> productsList) {
        this.activity = activity;
        this.productsList = productsList;
        this.myPreference = MySharedPreference.getInstance(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v;
        v = LayoutInflater.from(activity).inflate(R.layout.recyclerview_items, parent, false);
        // With APP_SCREEN_SECURED set, marks the activity window secure whenever a new row view is
        // created.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")){
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Values are shown exactly as stored; no formatting or arithmetic happens here.
        holder.tvName.setText(productsList.get(position).get("product_name"));
        holder.tvPrice.setText(productsList.get(position).get("price"));
        holder.tvQuantity.setText(productsList.get(position).get("quantity"));
        holder.tvAmount.setText(productsList.get(position).get("amount"));

        // Deleting asks for confirmation first; the position used is the one captured when the row
        // was bound.
        holder.ibDeleteProduct.setOnClickListener(view -> {
            AlertDialogCustom.showConfirmationDialog(activity,
                    activity.getString(R.string.confirmation),
                    activity.getString(R.string.delete_confirmation_msg),
                    activity.getString(R.string.yes),
                    activity.getString(R.string.no),
                    true,
                    new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            // Removing shifts later products up, and notifyDataSetChanged rebinds
                            // every row so each delete listener captures its new position. For
                            // example, with three products, deleting position 0 rebinds the former
                            // position 1 as 0.
                            productsList.remove(position);
                            notifyDataSetChanged();
                            AlertDialogCustom.dismissDialog(activity);
                        }

                        @Override
                        public void negativeClickListener() {
                            // Cancelling only closes the dialog and leaves the list untouched.
                            AlertDialogCustom.dismissDialog(activity);
                        }
                    });
        });

        holder.ibEditProduct.setOnClickListener(view -> {

        });

    }

    @Override
    public int getItemCount() {
        return productsList.size();
    }


}
