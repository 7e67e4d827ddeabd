/*
 * Fills a ListView with one row per attachment map, picking an icon and colour from the file
 * name's extension and showing the size in KB when it is non-zero. The row's "from" value decides
 * which icons appear: "noteEdit" shows the download icon, "list" hides the remove icon, and
 * "draft" makes removal go through the server. Removal either drops the row from the shared list
 * at once or, for draft rows, posts a delete to the saved login URL and drops the row only after a
 * "success" reply. A download click asks NoteAttachment for the note's files and hands each file's
 * name and base64 content to Utils.DownloadNoteFileAsync. After each removal, the ListView height
 * is recomputed and the adapter is notified.
 */
package com.valneza.enjaycrm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.NoteAttachment;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

///////////////////////////////////////////////////////////////////////////////////////////////
// This adapter class for list of attachments.
///////////////////////////////////////////////////////////////////////////////////////////////
public class AttachmentListAdapter extends BaseAdapter implements ActivityCompat.OnRequestPermissionsResultCallback {
    private final Activity activity;
    /**
     * This is the caller's own list object, so every removal or clear here also changes the
     * caller's list.
     */
    private final ArrayList<HashMap<String, String>> dynamicList;
    private LayoutInflater inflater;
    /**
     * Cleared at the start of each download and refilled from the reply's file array; each map
     * holds one file's JSON keys, of which "filename" and "base64_string" are read.
     */
    final ArrayList<HashMap<String, Object>> DownloadNoteAttach = new ArrayList<>();
    /**
     * Holds the id of the last clicked download, so onRequestPermissionsResult can repeat that
     * same download.
     */
    private String fileId = "";
    /**
     * Record id sent with every download request made by this adapter.
     */
    private final String Recorded_id;
    private final NoteAttachment noteAttachment;
    private final MySharedPreference myPreference;
    private final ListView lvAttachment;
    private final AskPermission askPermission;
    private String noteDownloadingStatus = "";
    private final AndroidDataStorage androidDataStorage;
    /**
     * Static, so one queue is shared by all adapter instances; it is created lazily on the first
     * delete from the application context rather than the activity.
     */
    private static RequestQueue requestQueue;


    /**
     * The singletons are fetched once here, and the given ListView is the one resized after each
     * removal.
     */
    public AttachmentListAdapter(Activity activity, ArrayList<HashMap<String, String>> dynamicList, String Recorded_id, ListView lvAttachment) {
        this.activity = activity;
        this.dynamicList = dynamicList;
        this.Recorded_id = Recorded_id;
        this.lvAttachment = lvAttachment;

        noteAttachment = NoteAttachment.getInstance(activity);
        myPreference = MySharedPreference.getInstance(activity);
        askPermission = AskPermission.getInstance();
        androidDataStorage = new AndroidDataStorage().getInstance(activity);
    }

    public int getCount() {
        return dynamicList.size();
    }

    public HashMap<String, String> getItem(int position) {
        return dynamicList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is reported as its own view type.
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A non-null convertView is reused as is; only a null one leads to inflating a new row,
        // and the inflater is looked up once and then cached in the field.
        View vi = convertView;
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            vi = inflater.inflate(R.layout.attachment_custom, parent, false);


        // When the preference is set, FLAG_SECURE is applied to the whole activity window on every
        // row bind, not just to this row.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        IconicsTextView imageicon = vi.findViewById(R.id.image);
        IconicsTextView removeicon = vi.findViewById(R.id.remove);
        TextView txtName = vi.findViewById(R.id.text);
        TextView txtSize = vi.findViewById(R.id.size);
        IconicsTextView downloadNote = vi.findViewById(R.id.download);
        HashMap<String, String> list;

        // Setting all values in list get(position) and show in listview
        list = dynamicList.get(position);

        //set name
        String fileName = list.containsKey("filename") ? list.get("filename") : "";
        // The name is rendered as HTML, so entities such as "&amp;" show as "&".
        txtName.setText(Html.fromHtml(fileName));


        String fileSize = list.containsKey("fileSize") ? list.get("fileSize") : "0";
        fileSize = (fileSize == null || fileSize.isEmpty() || fileSize.equals("")) ? "0" : fileSize;
        // A missing, null or empty size becomes "0", and the value is rounded to two decimals,
        // e.g. "12.3456" gives 1234.56, rounded to 1235, then 12.35. A non-numeric string makes
        // parseDouble throw NumberFormatException.
        double roundOff = Math.round(Double.parseDouble(fileSize) * 100.0) / 100.0;


        // The source tag stays "" when the key is absent, and a null value is tolerated by the
        // null checks further down.
        String from = "";
        if (list.containsKey("from")) {
            from = list.get("from");
        }

        //set size
        if (roundOff != 0.0) {
            txtSize.setText(roundOff + " KB");
            txtSize.setVisibility(View.VISIBLE);
        } else {
            txtSize.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a recycled row's click uses the position it
        // was last bound to.
        removeicon.setOnClickListener(view -> removeview(position));
        //sets icon according to file type
        if (fileName != null) {
            // The suffixes are checked in order and the first match wins. Matching is
            // case-sensitive, so "A.PDF" gets the default icon, and ".gif" is grouped with audio
            // and video. "pdf" and "zip" are matched without a leading dot.
            if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
                imageicon.setText(R.string.faw_file_powerpoint_o);
                imageicon.setTextColor(ContextCompat.getColor(activity, R.color.quantum_orange));
            } else if (fileName.endsWith(".mp4") || fileName.endsWith(".mp3") || fileName.endsWith(".gif") || fileName.endsWith(".ogg")
                    || fileName.endsWith(".mpg") || fileName.endsWith(".mpeg")) {
                imageicon.setText(R.string.faw_file_audio_o);
                imageicon.setTextColor(ContextCompat.getColor(activity, R.color.fileVideo));
            } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
                imageicon.setTextColor(ContextCompat.getColor(activity, R.color.colorGreen));
                imageicon.setText(R.string.cmd_file_excel);
            } else if (fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".jpeg")) {
                imageicon.setTextColor(ContextCompat.getColor(activity, R.color.fileVideo));
                imageicon.setText(R.string.cmd_file_image);
            } else if (fileName.endsWith(".txt")) {
                imageicon.setText(R.string.faw_file_text);
                imageicon.setTextColor(ContextCompat.getColor(activity, R.color.color_blue));
            } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
                imageicon.setText(R.string.faw_file_word_o);
                imageicon.setTextColor(ContextCompat.getColor(activity, R.color.colorAccentLightBlue));
            } else if (fileName.endsWith("pdf")) {
                imageicon.setText(R.string.faw_file_pdf_o);
                imageicon.setTextColor(ContextCompat.getColor(activity, R.color.checkoutRed));
            } else if (fileName.endsWith("zip")) {
                imageicon.setText(R.string.faw_file_archive_o);
                imageicon.setTextColor(ContextCompat.getColor(activity, R.color.archivecolor));
            } else {
                imageicon.setText(R.string.cmd_file);
                // The default icon takes the theme's primary colour, stored as an int in
                // preferences.
                imageicon.setTextColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
            }
        } else {
            imageicon.setText(R.string.cmd_file);
            imageicon.setTextColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
        }


        if ((from != null) && from.equals("noteEdit")) {
            //note download
            downloadNote.setVisibility(View.VISIBLE);
        } else {
            downloadNote.setVisibility(View.GONE);
        }

        if ((from != null) && from.equals("list")) {
            // Only the "list" source hides the remove icon; no branch here sets it back to
            // visible.
            removeicon.setVisibility(View.GONE);
        }

        downloadNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked row's fileId is stored in the field before downloading, so a later
                // permission result can repeat the same request.
                fileId = getItem(position).get("fileId");
                downloadAttachment(fileId);
            }
        });


        return vi;
    }

    /**
     * Sets the download icon's glyph and colour from resource ids, then applies the two given View
     * visibility constants to the icon and the progress bar.
     */
    private void showDownloadIcon(IconicsTextView downloadNote, int p, int gone, int p2, ProgressBar progressDownload, int visible) {
        downloadNote.setText(p);
        downloadNote.setTextColor(activity.getResources().getColor(p2));
        downloadNote.setVisibility(gone);
        progressDownload.setVisibility(visible);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Draft rows are deleted on the server first. Any other row is removed by index straight away,
     * without a server call, followed by a height recompute, a notify and a success toast.
     */
    private void removeview(int position) {
        String from = getItem(position).get("from");
        if ("draft".equals(from)) {
            //deleting attachment
            deleteRecord(getItem(position).get("id"), position);
        } else {
            //removing attachment
            dynamicList.remove(position);
            Utils.setListViewHeightBasedOnChildren(lvAttachment);
            notifyDataSetChanged();
            ToastMsgCustom.ShowSuccessMsg(activity, "Attachment Deleted");
        }
    }

    public void clear() {
        // This empties the caller's list too, then refreshes the rows.
        dynamicList.clear();
        notifyDataSetChanged();
    }


    private void deleteRecord(String record_id, final int position) {
        //Getting the Current server URL
        String urlPrefix = myPreference.getData("LOGIN_URL");
        String url2 = "/index.php?";
        // The endpoint is the stored login prefix with "/index.php?" appended, so a prefix P
        // becomes P/index.php?.
        String url = urlPrefix + url2;
        // The row is taken now: the reply to an earlier delete may shift the positions before
        // this one's reply arrives.
        final HashMap<String, String> row = getItem(position);

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            // The cache is cleared on every reply, before the body is checked, including when the
            // body is empty.
            Background.deleteCache(activity);
            Log.e("SENDGRID", "Delete attachment RESPONSE= " + response);

            if (response != null && !response.isEmpty()) {

                try {
                    JSONObject res = new JSONObject(response);
                    // A reply without "msg" makes get throw a JSONException, which is only logged.
                    // Any msg other than "success" leaves the row in place with no message shown.
                    if (res.get("msg").equals("success")) {
                        // The row taken when the request was sent is removed by value.
                        dynamicList.remove(row);
                        Utils.setListViewHeightBasedOnChildren(lvAttachment);
                        notifyDataSetChanged();
                        ToastMsgCustom.ShowSuccessMsg(activity, "Attachment Deleted");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AlertDialogCustom.dismissDialog(activity);
                // An empty body is reported through an error alert after dismissing any progress
                // dialog.
                Utils.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
            }

        }, error -> {
            String msg = VolleyErrorHelper.getMessage(error, activity);
            AlertDialogCustom.dismissDialog(activity);
            Utils.ErrorHandling(activity, msg);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // LinkedHashMap keeps the form fields in insertion order in the POST body.
                Map<String, String> params = new LinkedHashMap<>();
                params.put("entryPoint", "sg_deletenote");
                params.put("delete_attacment", record_id);
                params.put("flag", "delete_note");
                Log.e("SENDGRID", "Delete attachment REQUEST= " + params);

                return params;
            }
        };

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        // Each attempt waits up to 90 seconds, with Volley's default retry count and backoff
        // multiplier, so a timed-out POST may be sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /*//////////////
     * Download Attachment from Note Module
     *///////////////
    private void downloadAttachment(String fileId) {
        // The progress dialog is shown before the request, and every branch of the listener below
        // dismisses it.
        AlertDialogCustom.showProgressDialog(activity, "Loading..");
        // Clearing first keeps files from an earlier download from being passed on again.
        DownloadNoteAttach.clear();
        noteAttachment.downloadAttachment(myPreference.getData("LOGIN_URL"), Recorded_id, fileId, new NoteAttachment.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(activity);
                Utils.ErrorHandling(activity, message);
            }

            @Override
            public void onResponse(String response) {
                Log.e("Devon==>", " response = " + response);
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject obj = new JSONObject(response);

                        // The status is compared with the Integer 200, so a numeric JSON 200
                        // matches while the string "200" does not. A missing "status" key throws
                        // JSONException, which the catch below handles.
                        if (obj.get("status").equals(200)) {

                            // The reply must hold entry_list.file as an array; each element's keys
                            // are copied into a fresh map.
                            JSONArray jsonArray = obj.getJSONObject("entry_list").getJSONArray("file");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Iterator<String> iterator = object.keys();

                                HashMap<String, Object> map = new HashMap<>();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    map.put(key, object.get(key));
                                }
                                DownloadNoteAttach.add(map);

                            }

                            int size = DownloadNoteAttach.size();
                            for (int i = 0; i < size; i++) {
                                // String.valueOf turns a missing key into the text "null". One
                                // async task is started per file, each given the name, the base64
                                // content and "1".
                                String filename = String.valueOf(DownloadNoteAttach.get(i).get("filename"));
                                String fileData = String.valueOf(DownloadNoteAttach.get(i).get("base64_string"));
                                String from = "1";

                                Utils.DownloadNoteFileAsync fileAsync = new Utils.DownloadNoteFileAsync(activity);
                                fileAsync.execute(filename, fileData, from);
                            }
                        }
                        // The dialog closes as soon as the tasks are started, not when they
                        // finish.
                        AlertDialogCustom.dismissDialog(activity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(activity);
                    }
                } else {
                    AlertDialogCustom.dismissDialog(activity);
                }

            }
        });
    }


    /**
     * With a non-empty fileId, sets the status on the first row whose fileId matches and stops
     * there; rows without that key compare as "". With a null or empty fileId, every row gets the
     * status. The adapter is notified once afterward, and an empty list does nothing.
     */
    private void UpdateDataAfterDownLoad(String fileId, String status) {
        if (dynamicList != null && dynamicList.size() > 0) {

            for (int i = 0; i < dynamicList.size(); i++) {
                HashMap<String, String> map = dynamicList.get(i);
                if ((fileId != null) && !fileId.isEmpty()) {
                    String fileId1 = map.containsKey("fileId") ? map.get("fileId") : "";
                    if (fileId1.equals(fileId)) {
                        map.put("noteDownloadingStatus", status);
                        break;
                    }
                } else
                    map.put("noteDownloadingStatus", status);
            }
            notifyDataSetChanged();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 90 repeats the last clicked download whatever grantResults holds.
        if (requestCode == 90) {
            downloadAttachment(fileId);
        }
    }


    public void refreshDownloadingStatus(String noteDownloadingStatus) {
        // Only stores the value; nothing in this class reads it back.
        this.noteDownloadingStatus = noteDownloadingStatus;
    }

}
