/*
 * Builds the list of record types a user can create, with one row per module key showing its icon
 * and label, and sends each tap to the matching screen. The constructor captures the host
 * activity, the preferences and the shared form database. getView then inflates a fresh row and
 * attaches a click listener that dispatches on the module key. Email and WhatsApp taps open
 * compose screens, or fallbacks chosen by preference flags. Import Contact goes through a
 * contact-permission check, and every other key opens a create screen with the key passed as an
 * extra.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.Actions.WhatsAppComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.CampaignCreateActivity;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.activity.others.CreateRuleActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.kotlinRoom.ImportContact;
import com.valneza.enjaycrm.quotation.QuotationMainActivity;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;

public class CreateRecordAdapter extends BaseAdapter {
    /**
     * Module keys, one per row; each key drives both the label lookup and the click dispatch in
     * getView.
     */
    final String[] result;
    final String Login_UserId;
    final String FName;
    final String LName;
    final MySharedPreference myPreference;
    final Activity activity;
    /**
     * Row icons parallel to result; getView casts the element at the same position to Drawable, so
     * it needs at least as many entries as result and each must be a Drawable.
     */
    final Object[] imageId;
    /**
     * Store links for the WhatsApp install prompt. They are static and rewritten on each WhatsApp
     * tap, and the dialog's positive listener reads them only when clicked, so it sees whatever
     * the most recent tap stored.
     */
    static String WhatsAppMarket, WhatsAppPlayMarket;
    private static String WhatsAppTitle, WhatsAppDescription;
    /**
     * Each new adapter reassigns the static dbDynamicForm, so the most recently constructed
     * adapter's activity supplies it for all instances. The inflater belongs to each instance.
     */
    private LayoutInflater inflater = null;
    private static DBDynamicForm dbDynamicForm;
    private ImportContact importContact;

    private AskPermission askPermission;

    public CreateRecordAdapter(Activity mainActivity, String[] prgmNameList,
                               Object[] imgid, ImportContact importContact) {
        result = prgmNameList;
        activity = mainActivity;
        imageId = imgid;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbDynamicForm = DBDynamicForm.getInstance(mainActivity);
        myPreference = MySharedPreference.getInstance(activity);
        // Login identity is read once here, so later preference changes are not seen by this
        // adapter.
        Login_UserId = myPreference.getData("LOGIN_USER_ID");
        FName = myPreference.getData("LOGIN_FNAME");
        LName = myPreference.getData("LOGIN_LNAME");
        this.importContact = importContact;
    }

    @Override
    public int getCount() {
        return result.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the module key; callers wanting the key must
        // index result.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class Holder {
        TextView tv;
        ImageView img;
        LinearLayout parent_layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder = new Holder();
        // convertView is ignored, so every call inflates a new row and builds a new Holder; the
        // holder is kept only by the click listener's closure, not as a view tag.
        final View rowView = inflater.inflate(R.layout.createrecordlist, parent, false);

        // Applies FLAG_SECURE to the whole host window each time a row is built while the
        // preference is on; turning the preference off does not clear the flag here.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        askPermission = AskPermission.getInstance();
        holder.parent_layout = rowView.findViewById(R.id.parent_layout);
        holder.tv = rowView.findViewById(R.id.textView1);
        holder.img = rowView.findViewById(R.id.imageView1);
        // The label is the module's plural name, looked up in the form database by key and passed
        // through FromHtml, so the displayed text can differ from result[position].
        holder.tv.setText(FromHtml.getText(dbDynamicForm.getModuleName(result[position], "module_name", "module_plural")));
        holder.img.setImageDrawable((Drawable) imageId[position]);
        rowView.setOnClickListener(view -> {
            if (result[position].equals("Email")) {
                // ISEMPTY true opens the in-app composer tagged CREATE_RECORD; otherwise the Gmail
                // helper is called with all five fields empty.
                if (myPreference.getBooleanData("ISEMPTY")) {
                    Intent intent = new Intent(activity, EmailComposeActivity.class);
                    intent.putExtra("Type", "CREATE_RECORD");
                    activity.startActivity(intent);
                } else {
                    Utils.SendMailUsingGmailAPP(activity, "", "", "", "", "");
                }
            } else if (result[position].equals("WhatsApp")) {
                boolean appInstalledOrNot;
                // The WHATSAPP_BUSINESS flag picks which package to probe and which texts and
                // store links to use; for example, false checks com.whatsapp and sets the
                // Messenger texts.
                if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                    appInstalledOrNot = Utility.appInstalledOrNot("com.whatsapp.w4b", activity);
                    WhatsAppTitle = "WhatsApp Business not installed";
                    WhatsAppDescription = "WhatsApp Business is not installed in your mobile. Do you want to install?";
                    WhatsAppMarket = "market://details?id=com.whatsapp.w4b";
                    WhatsAppPlayMarket = "https://play.google.com/store/apps/details?id=com.whatsapp.w4b";
                } else {
                    appInstalledOrNot = Utility.appInstalledOrNot("com.whatsapp", activity);
                    WhatsAppTitle = "WhatsApp Messenger not installed";
                    WhatsAppDescription = "WhatsApp Messenger is not installed in your mobile. Do you want to install?";
                    WhatsAppMarket = "market://details?id=com.whatsapp";
                    WhatsAppPlayMarket = "https://play.google.com/store/apps/details?id=com.whatsapp";

                }
                if (appInstalledOrNot) {
                    // Every record-context extra is empty because a row tap has no existing
                    // record, number or module to attach.
                    Intent intent = new Intent(activity, WhatsAppComposeActivity.class);
                    intent.putExtra("From", "CreateRecordAdapter");
                    intent.putExtra("mobile_number", "");
                    intent.putExtra("type", "");
                    intent.putExtra("module_name", "");
                    intent.putExtra("record_id", "");
                    activity.startActivity(intent);
                } else {
                    // Offer to install the missing app from the store
                    AlertDialogCustom.showConfirmationDialog(activity, WhatsAppTitle, WhatsAppDescription, activity.getString(R.string.yes), activity.getString(R.string.no), true, new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            // Tries the store app's market scheme first; if no activity handles
                            // it, ActivityNotFoundException triggers the web store link instead.
                            Uri uri = Uri.parse(WhatsAppMarket);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // These flags open the store as a separate document in its own task
                            // and keep it out of the activity history.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            try {
                                activity.startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(WhatsAppPlayMarket)));
                            }
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(activity);
                        }
                    });
                }

            } else {
                // Unlike the other branches, this one matches the displayed label rather than the
                // module key, so it depends on the label lookup yielding exactly Import Contact.
                if (holder.tv.getText().equals("Import Contact")) {
                    if (!(askPermission.CheckPermission(activity, Constant.PERMISSION_CONTACT))) {
                        // Without contact permission the tap only requests it; the import does not
                        // start until the user taps again after granting.
                        askPermission.TakePermission(activity, Constant.PERMISSION_CONTACT);
                    } else {
                        Intent intent = new Intent(activity, ImportContact.class);
                        intent.putExtra("CREATE_TYPE", "IMPORT_RECORD");
                        // The import is launched through the ImportContact instance passed to the
                        // constructor, not through activity.startActivity.
                        importContact.callImportContact(intent, activity);
                    }
                } else if (result[position].equals("Campaign")) {
                    Intent intent = new Intent(activity, CampaignCreateActivity.class);
                    intent.putExtra("module_name", result[position]);
                    intent.putExtra("CREATE_TYPE", "CREATE_RECORD");
                    activity.startActivity(intent);
                } else if (result[position].equals("Quotation")) {
                    Intent intent = new Intent(activity, QuotationMainActivity.class);
                    intent.putExtra("module_name", result[position]);
                    intent.putExtra("CREATE_TYPE", "CREATE_RECORD");
                    activity.startActivity(intent);
                } else if (result[position].equals("RuleEngine")) {
                    // Rule creation receives no module or create-type extras.
                    Intent intent = new Intent(activity, CreateRuleActivity.class);
                    activity.startActivity(intent);
                } else {
                    // Any key not matched above falls through to the generic form screen, which
                    // receives the key as module_name and CREATE_RECORD as its create type.
                    Intent intent = new Intent(activity, DynamicCreateActivity.class);
                    intent.putExtra("module_name", result[position]);
                    intent.putExtra("CREATE_TYPE", "CREATE_RECORD");
                    activity.startActivity(intent);
                }
            }

        });
        return rowView;
    }
}
