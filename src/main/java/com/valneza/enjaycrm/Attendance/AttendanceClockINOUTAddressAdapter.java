/*
 * Shows clock-in and clock-out addresses in a RecyclerView, one row per map in the list passed to
 * the constructor, each row inflated from the attendance_dashboard_list layout. onBindViewHolder
 * reads the "inAddress" and "outAddress" keys. An empty in-address collapses the row to one
 * full-width "address not available" message. Otherwise both labels and values are shown, and an
 * address longer than 50 characters gets a line break after its 50th character.
 */
package com.valneza.enjaycrm.Attendance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class AttendanceClockINOUTAddressAdapter extends RecyclerView.Adapter<AttendanceClockINOUTAddressAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount follows the caller's list and changes show
     * only after the caller notifies the adapter.
     */
    private final ArrayList<HashMap<String, String>> AttachmentList;

    public AttendanceClockINOUTAddressAdapter(ArrayList<HashMap<String, String>> AttachmentList) {
        this.AttachmentList = AttachmentList;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView inaddress, outaddress,inaddress_value,outaddress_value;
        final int inaddressValueWidth;
        public MyViewHolder(View view) {
            super(view);
            inaddress = view.findViewById(R.id.inaddress);
            outaddress = view.findViewById(R.id.outaddress);
            inaddress_value = view.findViewById(R.id.inaddress_value);
            inaddressValueWidth = inaddress_value.getLayoutParams().width;
            outaddress_value = view.findViewById(R.id.outaddress_value);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attendance_dashboard_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // requireNonNull throws NullPointerException when a row has no "inAddress" key; an empty
        // string takes the collapsed branch.
        if (Objects.requireNonNull(AttachmentList.get(position).get("inAddress")).isEmpty()){
            holder.inaddress.setVisibility(View.GONE);
            holder.outaddress.setVisibility(View.GONE);
            holder.outaddress_value.setVisibility(View.GONE);
            holder.inaddress_value.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.inaddress_value.setText(R.string.Address_not_available);

        }else {
            // Every view hidden or widened in the branch above is reset here, since a recycled
            // holder keeps whatever state its previous row left.
            holder.inaddress.setVisibility(View.VISIBLE);
            holder.outaddress.setVisibility(View.VISIBLE);
            holder.outaddress_value.setVisibility(View.VISIBLE);
            holder.inaddress_value.getLayoutParams().width = holder.inaddressValueWidth;
            String inaddress;
            // Example: a 70-character address becomes characters 0 to 49, a newline, then
            // characters 50 to 69; exactly 50 characters stays on one line, and only one break is
            // ever added.
            if (AttachmentList.get(position).get("inAddress").length() > 50){
                inaddress = AttachmentList.get(position).get("inAddress").substring(0,50);
                String addressish2 = Objects.requireNonNull(AttachmentList.get(position).get("inAddress")).substring(50);
                inaddress = inaddress+"\n"+addressish2;
            }else{
                inaddress = AttachmentList.get(position).get("inAddress");
            }

            String outaddress;
            // The out-address gets the same 50-character split; an empty "outAddress" leaves the
            // out value blank while the labels stay visible.
            if (AttachmentList.get(position).get("outAddress").length() > 50){
                outaddress = AttachmentList.get(position).get("outAddress").substring(0,50);
                String addressish2 = Objects.requireNonNull(AttachmentList.get(position).get("outAddress")).substring(50);
                outaddress = outaddress+"\n"+addressish2;
            }else{
                outaddress = AttachmentList.get(position).get("outAddress");
            }
            holder.inaddress_value.setText(inaddress);
            holder.outaddress_value.setText(outaddress);
        }



    }

    @Override
    public int getItemCount() {
        return AttachmentList.size();
    }
}
