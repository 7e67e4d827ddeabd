/*
 * Shows a grid of colour swatches, lets the user tick one, saves the chosen colour int in shared
 * preferences under the key given as "from" and reports each tap through OnRecyclerItemClick. A
 * swatch shows its tick only when its model is marked "true" and its colour equals the value saved
 * under that key. Tapping clears every other selection and rebinds the whole list, so at most one
 * swatch is left marked by a tap.
 */
package com.valneza.enjaycrm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.model.ColorPickerModel;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.MyViewHolder> {
    public Activity activity;
    private final List<ColorPickerModel> colorPickerList;
    private final MySharedPreference myPreference;
    /**
     * Preference key under which the picked colour is read and saved, so several pickers can keep
     * separate choices.
     */
    private final String from;
    final ColorPickerAdapter.OnRecyclerItemClick OnRecyclerItemClick;

    public ColorPickerAdapter(Activity mActicity, List<ColorPickerModel> colorPickerList, String from, ColorPickerAdapter.OnRecyclerItemClick onRecyclerItemClick) {
        this.colorPickerList = colorPickerList;
        this.from = from;
        this.OnRecyclerItemClick = onRecyclerItemClick;
        this.myPreference = MySharedPreference.getInstance(mActicity);
    }

    /**
     * Called with the tapped swatch's colour on every tap, whether that tap selects or deselects
     * it.
     */
    public interface OnRecyclerItemClick {
        void ReturnColorPicked(int colorpicked);
    }

    @NonNull
    @Override
    public ColorPickerAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup arg0, int arg1) {
        View convertView = LayoutInflater.from(arg0.getContext()).inflate(R.layout.color_picker_list_items, arg0, false);
        return new ColorPickerAdapter.MyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ColorPickerAdapter.MyViewHolder holder, @SuppressLint("RecyclerView") int pos) {
        ColorPickerModel model = colorPickerList.get(pos);
        // White swatches get a bordered circle so they stay visible; either drawable is then
        // tinted, so both must be GradientDrawable shapes for the cast below to work.
        if (model.getColor_code() == Color.WHITE) {
            holder.img_color.setBackgroundResource(R.drawable.border_circle);
        } else {
            holder.img_color.setBackgroundResource(R.drawable.bg_call_sms);
        }
        ((GradientDrawable) holder.img_color.getBackground().mutate()).setColor(model.getColor_code());
        // For a key that was never saved, getDataInt's default would have to equal a colour code
        // before any tick could show.
        int getColorPicked = myPreference.getDataInt(from);
        if (model.getIsChecked().equalsIgnoreCase("true") && getColorPicked == model.getColor_code()) {
            holder.action_tick_Mark.setVisibility(View.VISIBLE);
            // A white swatch gets a black tick mark
            if (model.getColor_code() == Color.WHITE) {
                holder.action_tick_Mark.setTextColor(Color.BLACK);
            } else {
                holder.action_tick_Mark.setTextColor(Color.WHITE);
            }
        } else {
            holder.action_tick_Mark.setVisibility(View.GONE);
        }
        holder.img_color.setOnClickListener(v -> {
            // Read before the reset below, because checkPreviousCheckedOrNot also clears this
            // model and the toggle must use its earlier state.
            String wasChecked = model.getIsChecked();
            checkPreviousCheckedOrNot(colorPickerList);
            // Rebinding every row hides the ticks of swatches that were just cleared.
            notifyDataSetChanged();
            // Toggle: an unchecked swatch becomes checked and its colour is saved; tapping a
            // checked one leaves all unchecked but keeps the saved colour, and its tick stays
            // hidden because isChecked is now "false".
            if (wasChecked.equalsIgnoreCase("false")) {
                // Uses the position captured at bind time, which is why the RecyclerView lint
                // warning is suppressed.
                colorPickerList.get(pos).setIsChecked("true");
                int code = model.getColor_code();
                holder.action_tick_Mark.setVisibility(View.VISIBLE);
                // A white swatch gets a black tick mark
                if (code == Color.WHITE) {
                    holder.action_tick_Mark.setTextColor(Color.BLACK);
                } else {
                    holder.action_tick_Mark.setTextColor(Color.WHITE);
                }
                myPreference.saveDataInt(from, model.getColor_code());
            } else {
                holder.action_tick_Mark.setVisibility(View.GONE);
                colorPickerList.get(pos).setIsChecked("false");
            }
            if (OnRecyclerItemClick != null) {
                OnRecyclerItemClick.ReturnColorPicked(model.getColor_code());
            }
        });
    }

    /**
     * Marks every model whose flag parses as true (case-insensitive "true") as "false".
     */
    private void checkPreviousCheckedOrNot(List<ColorPickerModel> list) {
        for (int s = 0; s < list.size(); s++) {
            if (Boolean.parseBoolean(list.get(s).getIsChecked())) {
                list.get(s).setIsChecked("false");
            }
        }
    }

    @Override
    public int getItemCount() {
        return colorPickerList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        final ImageView img_color;
        final IconicsTextView action_tick_Mark;
        final FrameLayout frame_color;

        MyViewHolder(View view) {
            super(view);

            this.img_color = view.findViewById(R.id.img_color);
            this.action_tick_Mark = view.findViewById(R.id.action_tick_Mark);
            this.frame_color = view.findViewById(R.id.frame_color);
        }
    }
}
