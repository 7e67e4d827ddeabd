/*
 * Shows one cell per month label and highlights the selected month. Months are 1-based: the cell
 * at position p stands for month p+1 and is compared with selectedMonth. The year comes from the
 * "attendanceyear" preference. In the current year, later months are greyed and taps on them are
 * refused. An accepted tap updates selectedMonth, redraws all cells and reports the month to the
 * listener set through monthClickListner.
 */
package com.valneza.enjaycrm.Attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class monthAdapter extends RecyclerView.Adapter<monthAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    ArrayList<String> arraySpinner;
    Context context;
    private OnItemClickListener listener;
    int selectedMonth,selectedYear;
    int highlightedPosition;
    // data is passed into the constructor
    public monthAdapter(Context context, ArrayList<String> arraySpinner,int position) {
        this.context = context;
        this.arraySpinner = arraySpinner;
        this.mInflater = LayoutInflater.from(context);
        this.selectedMonth = position;
        this.selectedYear = MainActivity.myPreference.getDataInt("attendanceyear");
    }

    /**
     * Set before the first accepted tap, because bind calls the listener without a null check.
     */
    public void monthClickListner(OnItemClickListener listener){
        this.listener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(int month);
    }
    // inflates the row layout from xml when needed
    @Override
    public monthAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.month_adapter_cell, parent, false);
        return new monthAdapter.ViewHolder(view);
    }
    
    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(monthAdapter.ViewHolder holder, final int position) {
        holder.textView.setText(arraySpinner.get(position));
        int a = selectedMonth;
       int b = position+1;

       if(b == a)
            holder.textView.setBackgroundResource(R.drawable.button_round);
       else
            holder.textView.setBackgroundResource(R.drawable.shape);


        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;

        // Grey is checked before white, so a later month in the current year stays grey even when
        // selected.
        if(b > currentMonth && currentYear == selectedYear)
            holder.textView.setTextColor(ContextCompat.getColor(context,R.color.grey_500));

        else if (b == a)
            holder.textView.setTextColor(ContextCompat.getColor(context,R.color.white));

        else
            holder.textView.setTextColor(ContextCompat.getColor(context,com.abdeveloper.library.R.color.black));

        // The year is reread on each bind, so a changed preference applies from the next redraw
        // and to this cell's tap handler.
        selectedYear = MainActivity.myPreference.getDataInt("attendanceyear");

        highlightedPosition = a;

        // Tapping month c: in the current year, only months up to the current one are accepted; in
        // any other year, every month is. In May of the current year, a tap on the seventh cell
        // restores the previous selection and does nothing else.
        holder.linearLayout.setOnClickListener(view -> {
            int c = position+1;
            selectedMonth = c;
            if (c <= currentMonth && currentYear == selectedYear) {
                selectedMonth=c;
                notifyDataSetChanged();
                holder.bind(selectedMonth, listener);
            }else if(currentYear != selectedYear){
                selectedMonth=c;
                notifyDataSetChanged();
                holder.bind(selectedMonth, listener);
            }
            else
                selectedMonth = highlightedPosition;
        });

    }


    // total number of rows
    @Override
    public int getItemCount() {
        return arraySpinner.size();
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder  {
        TextView textView;
        CardView linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = (CardView) itemView.findViewById(R.id.linearmain);
            textView = (TextView) itemView.findViewById(R.id.monthView);
        }
        public void bind(int f, monthAdapter.OnItemClickListener listener) {
            listener.onItemClick(f);
        }
    }
}
