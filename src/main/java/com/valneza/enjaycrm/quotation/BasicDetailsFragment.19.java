package com.valneza.enjaycrm.quotation;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.AttachmentListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.util.FilePath;
import com.valneza.enjaycrm.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicDetailsFragment extends Fragment {

public AndroidDataStorage storageActions;

private String parent_id;
private HashMap<String, Double> map_fileLimitation;

/**
 * Static, so it is shared by all instances. It is overwritten for each clip item and again after
 * an image is copied.
 */
public static String selected_file_path;

private AttachmentListAdapter mAdapter;
private ListView lvAttach;


private final List<RelativeLayout> ExpandableViews;
private final HashMap<String,List<View>> allViewsHashMap;

private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment;


@SuppressLint("StaticFieldLeak")
private class CompressImages extends AsyncTaskCoroutine<String, String, String> {
    /**
     * Held weakly so the task does not keep the activity alive while it runs.
     */
    private final WeakReference<FragmentActivity> mContext;
    private final ClipData clipdata;
    private final AndroidDataStorage storageActions;
    public CompressImages(FragmentActivity context, ClipData clipdata , AndroidDataStorage storageActions) {
        mContext = new WeakReference<>(context);
        this.clipdata = clipdata;
        this.storageActions = storageActions;
    }
    public void onPreExecute(){
        AlertDialogCustom.showProgressDialog(mContext.get(), "Attaching Note..", false);
    }

    public String doInBackground(String... strings) {
        // Reset on every run so that size errors from an earlier batch are not shown again.
        map_fileLimitation = new HashMap<>();
        try {
            List<ClipData> arrayList = new ArrayList<>();
            for (int i = 0; i < clipdata.getItemCount(); i++) {

                Uri uri = clipdata.getItemAt(i).getUri();
                // Only API 23 exactly uses FilePath.getPath; every other API level, lower ones
                // included, goes through getFilePathForN.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    selected_file_path = FilePath.getPath(mContext.get(), uri);
                } else {
                    selected_file_path = this.storageActions.getFilePathForN(mContext.get(), uri);
                }

                // arrayList only ever receives the whole ClipData once, on the first item.
                if (i == 0) {
                    arrayList.add(i, clipdata);
                }

                // No filesystem path could be resolved, so the content is copied into the app's
                // external files folder under the uri's last path segment.
                if (selected_file_path == null) {
                    try {
                        String fileName = uri.getLastPathSegment();
                        if (fileName != null) {
                            if (fileName.contains("/")) {
                                // The kept name includes the leading slash, e.g. "docs/report.pdf"
                                // becomes "/report.pdf", and it is still created inside Path.
                                fileName = fileName.substring(fileName.lastIndexOf("/"));
                            }
                        } else {
                            fileName = "";
                        }
                        InputStream ins =  mContext.get().getContentResolver().openInputStream(uri);
                        File Path =  mContext.get().getExternalFilesDir(this.storageActions.getStorageFolders( mContext.get(),
                                "Sangam Mobile CRM")
                                + "/" + this.storageActions.getStorageFolders( mContext.get(), " Files"));
                        // copy the content into a local file
                        File pdfFile = new File(Path, fileName);
                        FileOutputStream fos = new FileOutputStream(pdfFile);//here 256 is just a buffer size you can take it by your wish
                        byte[] buffer = new byte[256];
                        int length = 0;
                        // A null stream still leaves an empty file behind, because the output file
                        // was already opened.
                        if (ins != null) {
                            // The copy runs in 256-byte chunks and stops when read returns 0 or
                            // -1.
                            while ((length = ins.read(buffer)) > 0) {
                                fos.write(buffer, 0, length);
                            }
                            ins.close();
                        }
                        fos.close();
                        // From here selected_file_path holds only the path part of the provider
                        // uri built with this authority.
                        selected_file_path = FileProvider.getUriForFile(mContext.get(), "com.valneza.enjaycrm.activity.provider", pdfFile).getPath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                if (selected_file_path == null) {
                    // A missing path reports an error for this item only; the loop continues with
                    // the next clip item.
                    this.storageActions.getFileNotAttachedError( mContext.get(), "");
                } else {

                    File image = new File(selected_file_path);
                    // File.length() returns 0 for a path that does not exist, so such a path
                    // counts as small and goes on to the encoding branch.
                    double totalSize = image.length() / 1024.0;

                    // Sizes are in KiB, so the cutoff is 25000 KiB, about 24.4 MiB. For example, a
                    // 30,720,000-byte file is 30000 KiB, which is 29.3 MiB, so it is recorded as
                    // 29 and not attached.
                    if (!(totalSize < 25000)) {
                        String imageName = image.getName();
                        double imageNameinMB = totalSize / 1024.0;
                        // Stored as whole MiB, rounded to the nearest value, keyed by file name; a
                        // later file with the same name replaces the entry.
                        map_fileLimitation.put(imageName, (double) Math.round(imageNameinMB));
                    } else {
                        try {
                            // Each section card is expected to be RelativeLayout > CardView >
                            // LinearLayout. Only the sub views recorded in allViewsHashMap under
                            // the section's name tag are searched.
                            for(RelativeLayout V_all_views : ExpandableViews) {
                                if(Utils.getClassName(V_all_views.getClass()).equalsIgnoreCase("RelativeLayout")){
                                    RelativeLayout V_all_view = V_all_views;
                                    String tagName = V_all_view.getTag(R.id.name).toString();
                                    CardView cardView = (CardView) V_all_view.getChildAt(0);
                                    LinearLayout linearLayout = (LinearLayout) cardView.getChildAt(0);
                                    LinearLayout linearLayoutExpanded = linearLayout.getChildAt(1).findViewById(R.id.linear_expanded_view);

                                    View linearLayoutParent = linearLayout.getChildAt(0);
                                    LinearLayout linearLayoutCollapsed = (LinearLayout) linearLayoutParent.findViewById(R.id.linearCardview);
                                    if(!allViewsHashMap.isEmpty() && allViewsHashMap.containsKey(tagName)){
                                        List<View> subViews = allViewsHashMap.get(tagName);
                                        if( subViews!=null && !subViews.isEmpty()){
                                            for(View v: subViews){
                                                // if its linear layout obtain all views from the linear layout
                                                if(Utils.getClassName(v.getClass()).equalsIgnoreCase("LinearLayout")){
                                                    LinearLayout linearLayout1 = (LinearLayout) v;
                                                    String layout_tagname = linearLayout1.getTag(R.id.name).toString();
                                                    // Every LinearLayout tagged "file" encodes the same
                                                    // selected file, so one file is encoded once for
                                                    // each such view found.
                                                    if ("file".equals(linearLayout1.getTag(R.id.view_type).toString())) {

                                                        String extension = MimeTypeMap.getFileExtensionFromUrl(selected_file_path);
                                                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                                                        String fileName = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);
                                                        if (mimeType == null) mimeType = "";
                                                        // A missing MIME type was set to "" above, so files
                                                        // of unknown type are encoded as they are. Only
                                                        // image types are copied, decoded and rewritten as
                                                        // JPEG before encoding.
                                                        if (!(mimeType.contains("image")))
                                                            encodeFileToBase64String(null, selected_file_path, true, this.storageActions.getFileSize(selected_file_path));
                                                            // when a image is selected .. first compress the image and then encode
                                                        else {
                                                            try {
                                                                Bitmap bitmap;
                                                                InputStream ins_inner = mContext.get().getContentResolver().openInputStream(uri);
                                                                File Path_inner = mContext.get().getExternalFilesDir(this.storageActions.getStorageFolders( mContext.get()
                                                                        , "Sangam Mobile CRM")
                                                                        + "/" + this.storageActions.getStorageFolders( mContext.get(), " Files"));
                                                                // copy the content into a local file
                                                                File file = new File(Path_inner, fileName);
                                                                FileOutputStream fos_inner = new FileOutputStream(file);//here 256 is just a buffer size you can take it by your wish
                                                                byte[] buffer_inner = new byte[256];
                                                                int length_inner = 0;
                                                                if (ins_inner != null) {
                                                                    while ((length_inner = ins_inner.read(buffer_inner)) > 0) {
                                                                        fos_inner.write(buffer_inner, 0, length_inner);
                                                                    }
                                                                    ins_inner.close();
                                                                }
                                                                fos_inner.close();
                                                                Uri path1 = FileProvider.getUriForFile(mContext.get(), "com.valneza.enjaycrm.activity.provider", file);

                                                                selected_file_path = path1.getPath();

                                                                /*Compression*/
                                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                                // Decoding as ARGB_8888 keeps full colour before the
                                                                // JPEG rewrite at quality 90.
                                                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                                                InputStream inputStream = mContext.get().getContentResolver().openInputStream(path1);
                                                                // Inputstream from content resolver conversion
                                                                bitmap = BitmapFactory.decodeStream(inputStream);

                                                                // write the bitmap back as JPEG
                                                                try {
                                                                    FileOutputStream out = new FileOutputStream(file);
                                                                    if (bitmap != null) {
                                                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                                                    }
                                                                    out.flush();
                                                                    out.close();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                /*Compression*/
                                                                // now encode the file
                                                                encodeImageToBase64String(null, selected_file_path, true, this.storageActions.getFileSize(file.length()));
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The adapter is rebuilt from the whole attachment list. The progress dialog is dismissed and
     * the success toast shown only when that list has at least one entry.
     */
    public void onPostExecute(String result) {
        if (ArrayMapNoteAttachment.size() > 0) {

            mAdapter = new AttachmentListAdapter(mContext.get(), ArrayMapNoteAttachment, parent_id, lvAttach);
            lvAttach.setAdapter(mAdapter);
            lvAttach.setVisibility(View.VISIBLE);
            // Called after setAdapter because it measures the rows of the adapter that was just
            // set.
            EmailComposeActivity.setListViewHeightBasedOnChildren(lvAttach);
            AlertDialogCustom.dismissDialog(getActivity());
            mAdapter.notifyDataSetChanged();
            ToastMsgCustom.ShowSuccessMsg(getActivity(), "File Attached Successfully");

        }
        // Oversized files are reported separately from successful attachments, so both can appear
        // after one selection.
        if (map_fileLimitation != null && map_fileLimitation.size() > 0) {
            showError(map_fileLimitation);

        }
    }
}


/**
 * AddressItems is the list shown and is replaced by each filter result. AddressItemsAll is the
 * source every filter searches.
 */
public class AddressListAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private ArrayList<HashMap<String, String>> AddressItems;
    private final ArrayList<HashMap<String, String>> AddressItemsAll;

    public AddressListAdapter(Context context, ArrayList<HashMap<String, String>> AddressItems) {
        this.context = context;
        this.AddressItems = AddressItems;
        this.AddressItemsAll = AddressItems;
    }

    @Override
    public int getCount() {
        return AddressItems.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return AddressItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is never reused.
        View vi = getLayoutInflater().inflate(R.layout.address_item_view, null);
        TextView txt_SpTitle = (TextView) vi.findViewById(R.id.txt_SpTitle);
        TextView txt_SpAddress = (TextView) vi.findViewById(R.id.txt_SpAddress);
        HashMap<String, String> addrItem = AddressItems.get(position);
        txt_SpTitle.setText(addrItem.get("address_type"));
        txt_SpAddress.setText(addrItem.get("address_value"));
        return vi;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new ValueFilter();
    }

    class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint restores the full list. Otherwise it matches a
            // case-insensitive substring of address_type or address_value.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Map<String, String>> filterList = new ArrayList<>();
                for (int i = 0; i < AddressItemsAll.size(); i++) {
                    Map<String, String> txtValuesFilter = AddressItemsAll.get(i);
                    // && binds tighter than ||, so the address_value test is applied on its own
                    // and is not guarded by the null or "title" checks.
                    if (txtValuesFilter != null && txtValuesFilter.containsKey("title") && txtValuesFilter.get("address_type").toUpperCase()
                            .contains(constraint.toString().toUpperCase()) ||
                            txtValuesFilter.containsKey("address_value") && txtValuesFilter.get("address_value").toUpperCase()
                                    .contains(constraint.toString().toUpperCase())) {
                        filterList.add(txtValuesFilter);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = AddressItemsAll.size();
                results.values = AddressItemsAll;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast is unchecked. values is either filterList or AddressItemsAll, both
            // ArrayLists at runtime.
            AddressItems = (ArrayList<HashMap<String, String>>) results.values;
            notifyDataSetChanged();
        }
    }
}

/**
 * Passes the selected deal line items together with the price book they were priced from.
 */
public interface sendDealProducts {
    void sendDataToLineItem(ArrayList<LineItems> line_Items_Deal, String price_book_id);
}

/**
 * is_Terms tells the receiver whether the payload holds terms data.
 */
public interface sendDataBackBasic {
    void sendDataBack(Map<String, Object> pay_load_terms, boolean is_Terms);
}


}
