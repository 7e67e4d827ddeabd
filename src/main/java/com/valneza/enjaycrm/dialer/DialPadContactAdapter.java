/*
 * Binds contact entries to rows of the contact_list layout and filters them by name or number.
 * Each row shows the contact's photo when one is set, and coloured initials otherwise. Like the
 * call log adapter, it keeps a full list for filtering and a shown list that the filter replaces;
 * refreshList resets both. The constructor requires the context to implement the nested
 * OnItemClick interface, which receives the destination number when a row is tapped. It uses the
 * same row layout as DialPadCallLogsAdapter, but hides the call type image instead of the
 * initials.
 */
package com.valneza.enjaycrm.dialer;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.model.CallogsList;
import com.valneza.enjaycrm.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DialPadContactAdapter extends RecyclerView.Adapter<DialPadContactAdapter.viewHolder> implements Filterable {

    private final Context context;
    /**
     * The shown list is public, so outside code can read or replace it; getItemCount and binding
     * follow whatever it holds.
     */
    public ArrayList<CallogsList> callLogLists;
    private ArrayList<CallogsList> callLogListsAll;
    /**
     * Public, so a caller can swap the tap callback after construction; taps are ignored while it
     * is null.
     */
    public OnItemClick onItemClickListener;

    public DialPadContactAdapter(Context context, ArrayList<CallogsList> callLogLists) {
        this.context = context;
        this.callLogLists = callLogLists;
        this.callLogListsAll = callLogLists;

        try {
            // Unlike DialPadCallLogsAdapter, a context without OnItemClick makes construction
            // throw, and the message names the context.
            onItemClickListener = (OnItemClick) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement passBack listener");
        }
    }

    @Override
    public Filter getFilter() {
        return new ValueFilter();
    }

    public viewHolder onCreateViewHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.contact_list, parent, false);
        viewHolder viewHolder = new viewHolder(view);
        return viewHolder;
    }

    public void onBindViewHolder(final viewHolder holder, int position) {
        // Fetched before the try blocks and captured by the click listener below.
        final CallogsList aCallLogList = callLogLists.get(holder.getAdapterPosition());
        try {
            // String.valueOf turns a null field into the text "null". The date view shows the raw
            // getSDate string, and the duration view shows getSourceNo.
            holder.txtContactName.setText(String.valueOf(aCallLogList.getPnName()));
            holder.txtContactPhoneNumber.setText(String.valueOf(aCallLogList.getDestiNo()));
            holder.txtViewDate.setText(String.valueOf(aCallLogList.getSDate()));
            holder.txtViewDuration.setText(String.valueOf(aCallLogList.getSourceNo()));
            try {
                Uri mUri = null;
                if (aCallLogList.getPhotoUrl() != null && !aCallLogList.getPhotoUrl().isEmpty()) {
                    mUri = Uri.parse(aCallLogList.getPhotoUrl());
                }
                // Clears any earlier image before the new one is set, so a failure below does not
                // leave an old picture showing.
                holder.imgViewContactPhoto.setImageBitmap(null);
                if (mUri != null) {
                    holder.imgViewContactPhoto.setVisibility(View.VISIBLE);
                    holder.txt_Initials.setVisibility(View.GONE);
                    holder.imgViewContactPhoto.setImageURI(mUri);
                    holder.imgViewContactPhoto.setBackground(null);
                    holder.imgViewContactPhoto.setPadding(0, 0, 0, 0);
                } else {
                    // A null or empty photo URL falls back to initials drawn from the name.
                    holder.imgViewContactPhoto.setVisibility(View.GONE);
                    holder.txt_Initials.setVisibility(View.VISIBLE);
                    Utils.SetBackgroundColorOnInitials(context, holder.txt_Initials,
                            aCallLogList.getPnName(), false);
                }
            } catch (Exception e) {
                // Any failure while parsing or setting the photo also falls back to initials.
                e.printStackTrace();
                holder.imgViewContactPhoto.setVisibility(View.GONE);
                holder.txt_Initials.setVisibility(View.VISIBLE);
                Utils.SetBackgroundColorOnInitials(context, holder.txt_Initials,
                        aCallLogList.getPnName(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A tap sends the number of the entry bound here; the NO_POSITION check skips rows that
        // are being removed.
        holder.relativeContactView.setOnClickListener(view -> {
            int position1 = holder.getAdapterPosition();
            if (onItemClickListener != null && position1 != RecyclerView.NO_POSITION) {
                final String phoneNo = aCallLogList.getDestiNo();
                onItemClickListener.onClickItem(phoneNo);

            }
        });
    }

    @Override
    public int getItemCount() {
        return callLogLists.size();
    }

    @Override
    public long getItemId(int position) {
        return callLogLists.get(position).getId();
    }

    /**
     * Both lists point at the new data, which clears any active filter.
     */
    public void refreshList(ArrayList<CallogsList> myList) {
        this.callLogLists = myList;
        this.callLogListsAll = myList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int position) {
        // Returning the position gives each row its own view type, so holders are never shared
        // between positions.
        return position;
    }

    public static class viewHolder extends RecyclerView.ViewHolder {
        TextView txtContactName, txtContactPhoneNumber, txtViewDate, txtViewDuration,txt_Initials;
        CircleImageView imgViewContactPhoto;
        ImageView imgViewCallLogPhoto;
        RelativeLayout relativeContactView;

        public viewHolder(View viewItem) {
            super(viewItem);

            relativeContactView = viewItem.findViewById(R.id.relative_contact_view);
            txtContactName = viewItem.findViewById(R.id.textview_name);
            txtContactPhoneNumber = viewItem.findViewById(R.id.textview_number);
            txt_Initials=viewItem.findViewById(R.id.txt_Initials);
            imgViewCallLogPhoto = viewItem.findViewById(R.id.imgview_call_log_photo);
            imgViewCallLogPhoto.setVisibility(View.GONE);
            imgViewContactPhoto = viewItem.findViewById(R.id.imgview_contact_photo);
            txtViewDate = viewItem.findViewById(R.id.textview_date);
            txtViewDuration = viewItem.findViewById(R.id.textview_duration);
        }
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<CallogsList> filterList = new ArrayList<>();
                for (int i = 0; i < callLogListsAll.size(); i++) {
                    CallogsList callLogs = callLogListsAll.get(i);
                    String contactName = callLogs.getPnName();
                    String contactNumber = callLogs.getDestiNo();
                    if (contactName == null)
                        contactName = "";
                    if (contactNumber == null)
                        contactNumber = "";
                    if (contactName.toUpperCase().contains(constraint.toString().toUpperCase())
                            || contactNumber.contains(constraint.toString())) {
                        filterList.add(callLogs);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = callLogListsAll.size();
                results.values = callLogListsAll;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list is replaced, so the next query still searches the full list.
            callLogLists = (ArrayList<CallogsList>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the hosting context, which receives the tapped row's destination number.
     */
    public interface OnItemClick {
        void onClickItem(String phoneNumber);
    }
}
