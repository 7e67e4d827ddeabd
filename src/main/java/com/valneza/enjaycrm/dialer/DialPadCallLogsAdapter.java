/*
 * Binds call log entries to rows of the contact_list layout and filters them by name or number.
 * The adapter keeps two lists. callLogListsAll is the full set the filter searches, and
 * callLogsList is what is shown. Both start as the same list; the filter's publishResults swaps
 * only the shown one, while refreshList resets both. Tapping a row passes the entry's destination
 * number to the context when the context implements DialPadContactAdapter.OnItemClick; otherwise
 * taps do nothing.
 */
package com.valneza.enjaycrm.dialer;

import android.content.Context;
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
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class DialPadCallLogsAdapter extends RecyclerView.Adapter<DialPadCallLogsAdapter.viewHolder> implements Filterable {

    private final Context context;
    /**
     * callLogsList backs getItemCount and binding. callLogListsAll is the source the filter
     * searches, and an empty query points the shown list back at it.
     */
    private ArrayList<CallogsList> callLogsList, callLogListsAll;
    /**
     * Stays null when the context is not a DialPadContactAdapter.OnItemClick, because the failed
     * cast is only printed.
     */
    private DialPadContactAdapter.OnItemClick onItemClickListener;
    /**
     * Matches the pattern of the getSDate strings, read in the default time zone, to give each row
     * its reference time.
     */
    private final SimpleDateFormat dateFormat;

    public DialPadCallLogsAdapter(Context context, ArrayList<CallogsList> callogsList) {
        this.context = context;
        this.callLogsList = callogsList;
        this.callLogListsAll = callogsList;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            onItemClickListener = (DialPadContactAdapter.OnItemClick) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Filter getFilter() {
        // Returns a new filter on each call. All filters work on this adapter's lists, so the last
        // result published is the one shown.
        return new ValueFilter();
    }

    public DialPadCallLogsAdapter.viewHolder onCreateViewHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.contact_list, parent, false);
        DialPadCallLogsAdapter.viewHolder viewHolder = new DialPadCallLogsAdapter.viewHolder(view);
        return viewHolder;
    }

    /**
     * An empty name is shown as "Unknown". Direction and status together pick the icon. For
     * example, Inbound with Held gives a green incoming icon, Outbound with Not Held gives a red
     * outgoing one, and any other pair gives a block icon in the accent colour. Any other
     * exception during binding, such as a null name, direction or status, is printed and leaves
     * the rest of the row unbound.
     */
    public void onBindViewHolder(final DialPadCallLogsAdapter.viewHolder holder, int position) {
        try {
            CallogsList callLogsListObj = callLogsList.get(position);
            holder.txtViewName.setText((callLogsListObj.getPnName().isEmpty() ? "Unknown"
                    : callLogsListObj.getPnName()));
            holder.txtViewNumber.setText(callLogsListObj.getDestiNo());
            if (callLogsListObj.getDirection().equals("Inbound") &&
                    callLogsListObj.getStatus().equals("Held")) {
                holder.imgViewCallType.setImageDrawable(new IconicsDrawable(context)
                        .icon(CommunityMaterial.Icon.cmd_phone_incoming).colorRes(R.color.colorGreen).
                                sizeDp(20));
            } else if (callLogsListObj.getDirection().equals("Outbound") &&
                    callLogsListObj.getStatus().equals("Held")) {
                holder.imgViewCallType.setImageDrawable(new IconicsDrawable(context)
                        .icon(CommunityMaterial.Icon.cmd_phone_outgoing).colorRes(R.color.colorGreen).
                                sizeDp(20));
            } else if (callLogsListObj.getDirection().equals("Inbound") && callLogsListObj.getStatus()
                    .equals("Not Held")) {
                holder.imgViewCallType.setImageDrawable(new IconicsDrawable(context)
                        .icon(CommunityMaterial.Icon.cmd_phone_incoming).colorRes(R.color.colorRed).
                                sizeDp(20));
            } else if (callLogsListObj.getDirection().equals("Outbound") && callLogsListObj.getStatus()
                    .equals("Not Held")) {
                holder.imgViewCallType.setImageDrawable(new IconicsDrawable(context)
                        .icon(CommunityMaterial.Icon.cmd_phone_outgoing).colorRes(R.color.colorRed).
                                sizeDp(20));
            } else {
                holder.imgViewCallType.setImageDrawable(new IconicsDrawable(context)
                        .icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).
                                sizeDp(20));
            }

            Date date;
            try {
                // A ParseException skips both the date and the duration. A non-numeric
                // getTotalTime() throws NumberFormatException, which is caught here too and
                // leaves the duration unset.
                date = dateFormat.parse(callLogsListObj.getSDate());
                holder.relativeTxtViewDate.setReferenceTime(Objects.requireNonNull
                        (date).getTime());
                // For example, a getTotalTime of "75" passes 75 to Utils.mFormatTime.
                holder.txtViewDuration.setText(Utils.mFormatTime(Integer.parseInt
                        (callLogsListObj.getTotalTime())));
            } catch (ParseException | NumberFormatException e) {
                e.printStackTrace();
            }

            // The number comes from the entry captured at bind time. The NO_POSITION check ignores
            // taps on a row that is being removed.
            holder.contactLayout.setOnClickListener(view -> {
                int position1 = holder.getAdapterPosition();
                if (onItemClickListener != null && position1 != RecyclerView.NO_POSITION) {
                    final String phoneNo = callLogsListObj.getDestiNo();
                    onItemClickListener.onClickItem(phoneNo);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return callLogsList.size();
    }



    @Override
    public long getItemId(int position) {
        // RecyclerView asks for this only when stable IDs are enabled.
        return callLogsList.get(position).getId();
    }

    /**
     * Pointing both lists at the new list ends any filter in place, and later searches look
     * through the new list.
     */
    public void refreshList(ArrayList<CallogsList> myList) {
        this.callLogsList = myList;
        this.callLogListsAll = myList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position gets its own view type, so a holder built for one position is never reused
        // for another.
        return position;
    }

    public static class viewHolder extends RecyclerView.ViewHolder {
        TextView txtViewName, txtViewNumber, txtViewDuration,txt_Initials;
        ImageView imgViewCallType;
        RelativeLayout contactLayout;
        RelativeTimeTextView relativeTxtViewDate;

        public viewHolder(View viewItem) {
            super(viewItem);

            txtViewName = viewItem.findViewById(R.id.textview_name);
            txtViewNumber = viewItem.findViewById(R.id.textview_number);
            relativeTxtViewDate = viewItem.findViewById(R.id.textview_date);
            txt_Initials=viewItem.findViewById(R.id.txt_Initials);
            // The shared row layout's initials view is hidden for call log rows, and the call type
            // image takes its place.
            txt_Initials.setVisibility(View.GONE);
            txtViewDuration = viewItem.findViewById(R.id.textview_duration);

            imgViewCallType = viewItem.findViewById(R.id.imgview_call_log_photo);
            contactLayout = viewItem.findViewById(R.id.relative_contact_view);
        }
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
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
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Runs on the main thread. Only the shown list changes, so the full list stays
            // available for the next query.
            callLogsList = (ArrayList<CallogsList>) results.values;
            notifyDataSetChanged();
        }
    }

}
