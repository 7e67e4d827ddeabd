/*
 * Builds the create-record menu grid. Modules are read from DBDynamicForm, seven internal module
 * names are dropped, and the rest are ordered by their plural display name. An Import Contact
 * entry is placed first when a Contact or Lead module has a singular name, and a WhatsApp entry
 * goes second. The parallel module_name and module_icon lists stay index-aligned throughout and
 * are finally copied into arrays for CreateRecordAdapter. Import results come back through
 * onActivityResult, and a granted permission reply for request code 4 starts the import through
 * the same ImportContact instance.
 */
package com.valneza.enjaycrm.activity.others;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.CreateRecordAdapter;
import com.valneza.enjaycrm.kotlinRoom.ImportContact;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityCreateRecord extends Activity {

    /**
     * onActivityResult only acts on this request code.
     */
    private int PICK_IMPORT_CONTACT_OR_LEAD = 178;

    private final ArrayList<String> module_name = new ArrayList<>();
    private final ArrayList<Object> module_icon = new ArrayList<>();
    private ImportContact importContact;
    public int PICK_CONTACT = 179;
    public int PICK_LEAD = 180;
    public String TYPE = "None";


    /**
     * Returns a new LinkedHashMap whose iteration order follows the keys' string form, leaving hm
     * untouched. For example, keys "Tasks" and "Accounts" come out as Accounts, Tasks. Values play
     * no part in the ordering.
     */
    public static HashMap<Object, Object> sortByValue(HashMap<Object, Object> hm) {
        // get Set of entries
        Set<HashMap.Entry<Object, Object>> set = hm.entrySet();

        // make a list out of set
        List<HashMap.Entry<Object, Object>> list = new LinkedList<>(set);

        // sort the list by ascending string value of the keys
        Collections.sort(list, (o1, o2) -> String.valueOf(o1.getKey()).compareTo(String.valueOf(o2.getKey())));


        // put data from sorted list to hashmap
        HashMap<Object, Object> temp = new LinkedHashMap<>();
        for (Map.Entry<Object, Object> aa : list) {
            temp.put(aa.getKey(), aa.getValue());
        }
        return temp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySharedPreference myPreference = MySharedPreference.getInstance(this);
        // The stored theme is applied before setContentView so that the layout inflates with it.
        setTheme(myPreference.getDataInt("Theme"));
        overridePendingTransition(R.anim.slideup_in, R.anim.slideup_out);
        setContentView(R.layout.activity_create_record);
        // Called with false here and in onResume, and with true in onDestroy.
        Utils.intercomObjectVisibility(false, this);
        importContact = new ImportContact().getInstance(this);

        // FLAG_SECURE blocks screenshots and screen recording of this window while the preference
        // is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        GridView gridView = findViewById(R.id.gridView1);
        DBDynamicForm db = DBDynamicForm.getInstance(this);
        ArrayList<HashMap<String, String>> moduleNameArray = db.getModuleNameAll(true);
        int count = moduleNameArray.size();
        for (int i = 0; i < count; i++) {
            HashMap<String, String> m1 = moduleNameArray.get(i);
            String moduleName;
            // A row without module_name yields "", which passes the filter below and is added.
            if (m1.containsKey("module_name")) {
                moduleName = m1.get("module_name");
            } else {
                moduleName = "";
            }

            // Null names are skipped, and these seven modules never get a create tile.
            if (moduleName != null && !moduleName.equals("EmailEvent") && !moduleName.equals("EmailRecipient") && !moduleName.equals("CheckList") && !moduleName.equals("OpportunityLineItem") && !moduleName.equals("QuotationLineItem") && !moduleName.equals("Whatsapp") && !moduleName.equals("Attendance")) {
                module_name.add(moduleName);
                module_icon.add(Utils.setFontAwesomeIcons(moduleName, R.color.colorWhite, this, 15));
            }
        }

        HashMap<Object, Object> sh = new HashMap<>();

        for (int i = 0; i < module_name.size(); i++) {
                // Keying by plural name lets sortByValue order tiles by display name. Two modules
                // sharing a plural collapse into one entry, with the later icon kept.
                sh.put(db.getModuleName(module_name.get(i), "module_name", "module_plural"), module_icon.get(i));
        }

        HashMap<Object, Object> map = sortByValue(sh);

        module_name.clear();
        module_icon.clear();

        for (HashMap.Entry<Object, Object> hash : map.entrySet()) {
            String keyName = String.valueOf(hash.getKey());
            Object imageName = hash.getValue();
            // Maps the plural back to the internal module name, so module_name holds internal
            // names again, now in display order.
            module_name.add(db.getModuleName(keyName, "module_plural", "module_name"));
            module_icon.add(imageName);
        }

        // Import Contact is inserted at index 0 if either the Contact or the Lead lookup returns a
        // non-empty singular name.
        if (!db.getModuleName("Contact", "module_name", "module_singular").isEmpty() || !db.getModuleName("Lead", "module_name", "module_singular").isEmpty()) {
            module_name.add(0, "Import Contact");
            module_icon.add(0, new IconicsDrawable(this).icon(FontAwesome.Icon.faw_reply).colorRes(R.color.colorWhite).sizeDp(15));
        }

        // When the list is non-empty, WhatsApp goes to index 1. For example, [Import Contact,
        // Accounts] becomes [Import Contact, WhatsApp, Accounts]. With no modules at all, it
        // becomes the only entry.
        if (1 <= module_name.size() && 1 <= module_icon.size()) {
            module_name.add(1, "WhatsApp");
            module_icon.add(1, new IconicsDrawable(this).icon(FontAwesome.Icon.faw_whatsapp).colorRes(R.color.colorWhite).sizeDp(15));
        } else {
            module_name.add(0, "WhatsApp");
            module_icon.add(0, new IconicsDrawable(this).icon(FontAwesome.Icon.faw_whatsapp).colorRes(R.color.colorWhite).sizeDp(15));
        }

        // Index i of both arrays describes the same grid cell.
        String[] gridViewString = new String[module_name.size()];
        Object[] gridViewImageId = new Object[module_name.size()];
        for (int i = 0; i < module_name.size(); i++) {
            gridViewString[i] = String.valueOf(module_name.get(i));
            gridViewImageId[i] = module_icon.get(i);
        }

        CreateRecordAdapter adapter = new CreateRecordAdapter(this, gridViewString, gridViewImageId, importContact);
        gridView.setAdapter(adapter);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_in);
        // Each column and each row starts its zoom 0.2 of the animation's duration after the
        // previous one, giving a staggered reveal.
        GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
        gridView.setLayoutAnimation(controller);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        // Only request code 4 is handled here. An empty grantResults, as for a cancelled request,
        // does nothing.
        switch (requestCode) {
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(this, ImportContact.class);
                    importContact.callImportContact(i, this);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.intercomObjectVisibility(true, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.intercomObjectVisibility(false, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // TYPE is passed unchanged; this class itself never reassigns it from "None". Cancelled
        // picks are ignored.
        if (requestCode == PICK_IMPORT_CONTACT_OR_LEAD) {
            if (resultCode == RESULT_OK) {
                importContact.redirectToDynamicCreate(this, data, TYPE);
            }
        }
    }
}
