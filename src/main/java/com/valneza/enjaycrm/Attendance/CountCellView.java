/*
 * Adapter that shows one tile per attendance status, with its count in the status colour and a
 * short label. Each entry is a string map with the keys "default_count", "color", "label" and
 * "default_count_query". Tapping a tile with a positive count opens AttendanceReportDetailView
 * with that entry's query, the name given to the adapter and the label. A tile with zero or no
 * count shows a warning toast instead.
 */
package com.valneza.enjaycrm.Attendance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.ToastMsgCustom;

import java.util.ArrayList;
import java.util.HashMap;

public class CountCellView extends RecyclerView.Adapter<CountCellView.viewHolder>{
    private final LayoutInflater mInflater;
    Context context;
    ArrayList<HashMap<String, String>> attendance_status;
    String name;

    public CountCellView(Context context, ArrayList<HashMap<String, String>> attendance_status, String name) {
        this.context = context;
        this.attendance_status = attendance_status;
        this.mInflater = LayoutInflater.from(context);
        this.name = name;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.count_cell_view, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountCellView.viewHolder holder, int position) {
        // A missing "default_count" counts as 0 but shows as blank text. A value that is not an
        // integer throws NumberFormatException.
        int count = Integer.parseInt(attendance_status.get(position).containsKey("default_count") ? attendance_status.get(position).get("default_count") : "0");
        holder.count.setText(attendance_status.get(position).containsKey("default_count") ? attendance_status.get(position).get("default_count") : "");
        // "color" must be a string that Color.parseColor accepts, such as "#RRGGBB".
        holder.count.setTextColor(Color.parseColor(attendance_status.get(position).get("color")));

        String label = "";
        if (attendance_status.get(position).containsKey("label")) {
            label = attendance_status.get(position).get("label");
        }
        // A missing "label" key gives "", but a key with a null value leaves the status text
        // unset.
        if (label != null) {
            if (label.equals("Work From Home")) {
                holder.status.setText("WFH");
            } else {
                holder.status.setText(label);
            }
        }
        // Copied into an effectively final local so the click lambda can capture it.
        String finalLabel = label;
        holder.mainLayout.setOnClickListener(v -> {
            if (count > 0) {
                Intent intent = new Intent(context, AttendanceReportDetailView.class);
                // Sends "" when the entry has no query, so the extra is always present.
                intent.putExtra("default_count_query", attendance_status.get(position).containsKey("default_count_query") ? attendance_status.get(position).get("default_count_query") : "");
                intent.putExtra("name", name);
                intent.putExtra("label", finalLabel);
                context.startActivity(intent);
            } else {
                ToastMsgCustom.ShowWarningMsg(context, context.getString(R.string.No_data_found));
            }
        });

    }

    @Override
    public int getItemCount() {
        return attendance_status.size();
    }

    public static class viewHolder extends RecyclerView.ViewHolder {

        TextView count, status;
        LinearLayout mainLayout;

        public viewHolder(@NonNull View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            count = itemView.findViewById(R.id.count);
            status = itemView.findViewById(R.id.status);
        }
    }
}
