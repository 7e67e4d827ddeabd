/*
 * Shows one collapsible section per key of a LinkedHashMap, each with a header label and a grid of
 * score cards from that key's list. Binding opens the grid and attaches a new
 * DashboardScoreCardAdapter built from this adapter's module_name, getall and dash_color, with an
 * empty dashboardType. A tap on the chevron or the header row hides or shows the grid and flips
 * the chevron, and the state is read back from the grid's visibility. Sections appear in the map's
 * insertion order.
 */
package com.valneza.enjaycrm.customAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.ExpandableHeightGridView;
import com.valneza.enjaycrm.customModel.ScoreCard;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SecondaryAdapterRecycleView extends RecyclerView.Adapter {

    private final Activity activity;
    /**
     * Keyed by section header; each value becomes the item list of that section's grid.
     */
    private final LinkedHashMap<String, ArrayList<ScoreCard>> scoreCardArrayList;
    private final String module_name;
    private final int getall;
    private final String dash_color;
    final MySharedPreference myPreference;
    /**
     * Shared by every section grid, so each grid staggers its zoom-in the same way.
     */
    private final GridLayoutAnimationController controller;

    public SecondaryAdapterRecycleView(Activity activity, String module_name, LinkedHashMap<String, ArrayList<ScoreCard>> scoreCardArrayList, int getall, String dash_color) {
        this.activity = activity;
        this.scoreCardArrayList = scoreCardArrayList;
        this.getall = getall;
        this.module_name = module_name;
        this.dash_color = dash_color;
        myPreference = MySharedPreference.getInstance(activity);

        //Animation
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);

        // Column and row delays are each 0.2 of the animation's duration.
        controller = new GridLayoutAnimationController(animation, .2f, .2f);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.score_card, parent, false);

        //Flag secure set for Application screen
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // The secure-screen preference is checked only when a new holder is inflated.
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;

        // The expanded state lives only in the grid's visibility, so a recycled holder could keep
        // the state it had for its previous key: each bind opens the grid again. The holder is
        // detached while it is bound, so isShown() is false here and the chevron is the one the
        // tap sets for an open grid.
        viewHolder.gridView.setVisibility(View.VISIBLE);
        if (viewHolder.gridView.isShown()) {
            viewHolder.btnShowSecondary.setImageBitmap(new IconicsDrawable(activity)
                    .icon(CommunityMaterial.Icon.cmd_chevron_up)
                    .colorRes(R.color.colorWhite)
                    .sizeDp(18).toBitmap());
        } else {
            viewHolder.btnShowSecondary.setImageBitmap(new IconicsDrawable(activity)
                    .icon(CommunityMaterial.Icon.cmd_chevron_down)
                    .colorRes(R.color.colorWhite)
                    .sizeDp(18).toBitmap());
        }

        viewHolder.gridView.setExpanded(true);
        // The displayed header doubles as the map key used to look up this section's list.
        viewHolder.dropDownFieldName.setText(getItem(position));
        viewHolder.gridView.setLayoutAnimation(controller);

        // Tapping the header runs the button's own click handler, so both keep one toggle
        // behaviour.
        viewHolder.llDropDownFieldName.setOnClickListener(view -> viewHolder.btnShowSecondary.performClick());

        // dashboardType is passed as "", so every tapped cell from these sections sends an empty
        // dashboardType extra.
        DashboardScoreCardAdapter adapter = new DashboardScoreCardAdapter(activity, module_name, scoreCardArrayList.get(getItem(position)), getall, dash_color, "");
        viewHolder.gridView.setAdapter(adapter);

        viewHolder.btnShowSecondary.setOnClickListener(view -> {
            // isShown() is false for a detached view or one under a hidden parent, in which case
            // the tap shows the grid.
            if (viewHolder.gridView.isShown()) {
                viewHolder.gridView.setVisibility(View.GONE);
                // An up chevron is set for a collapsed grid and a down chevron for an expanded
                // one, as the bind does.
                viewHolder.btnShowSecondary.setImageBitmap(new IconicsDrawable(activity)
                        .icon(CommunityMaterial.Icon.cmd_chevron_up)
                        .colorRes(R.color.colorWhite)
                        .sizeDp(18).toBitmap());
            } else {
                viewHolder.gridView.setVisibility(View.VISIBLE);
                viewHolder.btnShowSecondary.setImageBitmap(new IconicsDrawable(activity)
                        .icon(CommunityMaterial.Icon.cmd_chevron_down)
                        .colorRes(R.color.colorWhite)
                        .sizeDp(18).toBitmap());
            }
        });
    }

    /**
     * Builds an array of the keys on each call, so the i-th position is the i-th key in insertion
     * order, and any position at or past size() throws.
     */
    private String getItem(int position) {
        return String.valueOf(scoreCardArrayList.keySet().toArray()[position]);
    }

    @Override
    public int getItemCount() {
        // Counts keys, so a key mapped to an empty list still gets a header with an empty grid.
        return scoreCardArrayList.size();
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView dropDownFieldName;
        private final LinearLayout llDropDownFieldName;
        private final ExpandableHeightGridView gridView;
        private final IconicsImageView btnShowSecondary;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            dropDownFieldName = itemView.findViewById(R.id.drop_score_card);
            llDropDownFieldName = itemView.findViewById(R.id.llSecondaryHeader_score_card);
            gridView = itemView.findViewById(R.id.gridViewSecondary_score_card);
            btnShowSecondary = itemView.findViewById(R.id.btn_show_secondary_score_card);
        }
    }
}
