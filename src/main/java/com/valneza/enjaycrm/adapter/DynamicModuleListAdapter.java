/*
 * Lists related modules as tappable rows, each showing the module name and an icon tinted with the
 * stored theme color. Tapping a row opens RecordsListActivity with that entry's module, record and
 * field data, plus the default module and list type given to the constructor, then finishes the
 * current activity. The per-click values are written to shared fields before they go into the
 * intent, so those fields hold whichever row was tapped last.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.model.DynamicModuleList;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.List;

public class DynamicModuleListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<DynamicModuleList> moduleList;
    private final String default_module;
    private final String listType;

    /**
     * Created on the first getView call and reused afterwards.
     */
    private LayoutInflater inflater;
    private String module_value;
    private String module_name;
    private String record_id;
    private String field_id;
    private String field_text;
    RelativeLayout relativeLayout;

    public DynamicModuleListAdapter(Activity activity, List<DynamicModuleList> moduleList, String default_module, String listType) {
        this.activity = activity;
        this.moduleList = moduleList;
        this.default_module = default_module;
        this.listType = listType;
    }

    @Override
    public int getCount() {
        return moduleList.size();
    }

    @Override
    public Object getItem(int position) {
        return moduleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.module_list_row, null);

        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        DynamicModuleList dynamicModuleList = moduleList.get(position);

        module_value = dynamicModuleList.getModuleValue();
        String module_Name = dynamicModuleList.getModuleName();

        TextView header = view.findViewById(R.id.headerView);
        relativeLayout = view.findViewById(R.id.ll_chip);
        IconicsTextView icons = view.findViewById(R.id.moduleIconView);
        IconicsImageView iconsImageView = view.findViewById(R.id.moduleIconImageView);

        header.setText(FromHtml.getText(module_Name));
        // Both icon views are reset here because a recycled row may still carry the visibility set
        // for a CheckList entry.
        icons.setVisibility(View.VISIBLE);
        iconsImageView.setVisibility(View.GONE);

        // CheckList rows switch to the image icon. The font icon is made INVISIBLE rather than
        // GONE, so it still takes up its space.
        if (module_Name.equals("CheckList")) {
            iconsImageView.setVisibility(View.VISIBLE);
            icons.setVisibility(View.INVISIBLE);
        } else {
            icons.setText(Utils.setStringIcons(module_value));
        }

        // The preference holds a color resource id, which ContextCompat resolves to the actual
        // color value.
        int fetch_Theme_Color = myPreference.getDataInt("THEME_COLOR_PRIMARY");
        icons.setTextColor(ContextCompat.getColor(activity, fetch_Theme_Color));

        relativeLayout.setOnClickListener(v -> {
            // The entry is re-read by position at click time instead of using the values set
            // during rendering, because those fields are overwritten for every row drawn.
            DynamicModuleList dynamicModuleList1 = moduleList.get(position);

            module_name = dynamicModuleList1.getModuleName();
            module_value = dynamicModuleList1.getModuleValue();
            record_id = dynamicModuleList1.getRecordID();
            field_id = dynamicModuleList1.getFieldID();
            field_text = dynamicModuleList1.getFieldText();

            Intent intent = new Intent(activity, RecordsListActivity.class);
            intent.putExtra("default_module", default_module);
            intent.putExtra("module_name", module_name);
            intent.putExtra("relate_module", module_value);
            intent.putExtra("name", field_id);
            intent.putExtra("record_id", record_id);
            intent.putExtra("field_text",field_text);
            intent.putExtra("LIST_TYPE", listType);
            // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to
            // RecordsListActivity, which lets this activity finish right after starting it.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            activity.startActivity(intent);
            activity.finish();
        });

        return view;
    }

}
