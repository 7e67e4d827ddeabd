/*
 * Shows nearby places in a RecyclerView, one row per NearByPlaces.ResultsItem with its name,
 * vicinity and icon. onCreateViewHolder inflates a row and links the holder back to this adapter.
 * When the stored preference APP_SCREEN_SECURED is true, it also sets FLAG_SECURE on the host
 * activity's window. onBindViewHolder fills the row from the list at that position and loads the
 * icon through Glide. A tap on a row reaches the holder's onClick, which passes the holder's
 * adapter position and the view to the listener set with setOnItemClickListener.
 */
package com.valneza.enjaycrm.customMap;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.model.NearByPlaces;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.List;

public class NearByLocationsListAdapter extends RecyclerView.Adapter<NearByLocationsListAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied. getItemCount reads its size on each call, so the caller's
     * later changes to the list show once the adapter is notified.
     */
    private final List<NearByPlaces.ResultsItem> locations_list;
    /**
     * Serves as the window whose flags are set, as the Glide request scope, and as the context for
     * the placeholder drawable.
     */
    private final Activity activity;
    /**
     * Per instance, so each adapter only delivers clicks to the listener set on it.
     */
    private NearByLocationsListAdapter.ClickListener clickListener;
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView loc_title;
        public final TextView loc_address;
        public final IconicsImageView loc_icon;
        /**
         * Set by onCreateViewHolder right after construction. onClick reads the listener through
         * it, so a listener replaced later still gets clicks from rows that already exist.
         */
        private NearByLocationsListAdapter adapter;

        public MyViewHolder(View view) {
            super(view);

            // The whole row view is the click target, not just its text or icon.
            view.setOnClickListener(this);
            loc_title = (TextView) view.findViewById(R.id.loc_title);
            loc_address = (TextView) view.findViewById(R.id.loc_address);
            loc_icon = (IconicsImageView) view.findViewById(R.id.loc_icon);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position in the adapter, which may differ
            // from the position it was bound at if items moved since.
            adapter.clickListener.onItemClick(getAdapterPosition(), v);
        }

    }

    public NearByLocationsListAdapter(Activity activity, List<NearByPlaces.ResultsItem> locations_list) {
        this.activity = activity;
        this.locations_list = locations_list;
        // The preference object is fetched once here, and onCreateViewHolder checks it for each
        // new row.
        myPreference = MySharedPreference.getInstance(activity);
    }

    final MySharedPreference myPreference;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_list_row, parent, false);
        // Checked on every row creation. The flag is only ever set here; nothing in this adapter
        // clears it when the preference later becomes false.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        MyViewHolder holder = new MyViewHolder(itemView);
        holder.adapter = this;
        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        NearByPlaces.ResultsItem loc = locations_list.get(position);
        holder.loc_title.setText(loc.getName());
        holder.loc_address.setText(loc.getVicinity());

        // Requests a half-size thumbnail first and shows a 50dp map-marker drawable until the
        // image arrives. DiskCacheStrategy.ALL keeps both the source and the transformed image on
        // disk.
        Glide.with(activity).load(loc.getIcon())
                .thumbnail(0.5f)
                .placeholder(new IconicsDrawable(activity).icon(FontAwesome.Icon.faw_map_marker).color(-1).sizeDp(50))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.loc_icon);

    }

    @Override
    public int getItemCount() {
        return locations_list.size();
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Replaces the listener for this adapter instance.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;

    }

}
