package com.valneza.enjaycrm.quotation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.AttachmentListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.util.FilePath;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.NoteAttachment;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * Fragment for the basic quotation details and their attachments. Each attachment is a map with
 * keys base64_string, filename, from, fileSize, fileId and path, held in ArrayMapNoteAttachment.
 */
public class BasicDetailsFragment extends Fragment {

    private ListView lvAttach;

    /**
     * Name of each file rejected by the size limit, mapped to its size divided by 1024 and
     * rounded.
     */
    private HashMap<String, Double> map_fileLimitation;
    private boolean IsValid;
    private String parent_id;

    private sendDataBackBasic basicInterface;
    public interface sendDataBackBasic {
        public void sendDataBack(Map<String, Object> BasicDetails, boolean isValidated);
    }

    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment;

    public AndroidDataStorage storageActions;
    private String filename;
    /**
     * Static, so it is shared by every instance and overwritten by each attach flow.
     */
    public static String selected_file_path;
    /**
     * Base64 of the last encoded file, also static and shared.
     */
    public static String upload_file="";
    private String mCurrentPhotoPath;

    private AttachmentListAdapter mAdapter;
    private final List<RelativeLayout> ExpandableViews;
    /**
     * Child views of each form row, keyed by the row's R.id.name tag.
     */
    private final HashMap<String, List<View>> allViewsHashMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Resolves a picked document to a local path, copying its content into the app storage folder
     * when no path can be resolved. It then encodes it into the attachment list, or reports it as
     * not attached.
     */
    private void AttachSingleFilefromFileManager(Intent data) throws IOException
    {
        Uri uri = data.getData();
        if(getActivity()!=null){
            // Only API level 23 exactly uses FilePath.getPath. Every other level, lower ones
            // included, goes through getFilePathForN.
            if (Build.VERSION.SDK_INT == 23) {
                selected_file_path = FilePath.getPath(getActivity(), uri);
            }
            else{
                selected_file_path = storageActions.getFilePathForN(getActivity(),uri);
            }
        }

        // No usable path, so the content is copied into the app storage folder, named after the
        // last Uri segment.
        if (selected_file_path == null) {
            String segment= uri.getLastPathSegment();
            if(segment!= null){
                if (segment.contains("/")) {
                    // The substring keeps the leading slash, so "a/b.pdf" becomes "/b.pdf". new
                    // File(dir, "/b.pdf") still resolves to a child of dir.
                    segment= segment.substring(segment.lastIndexOf("/"));
                }
            }else{
                segment="";
            }
            try {
                InputStream inputStream = getActivity().getContentResolver().
                        openInputStream(uri);

                File newFile = new File(getActivity().getExternalFilesDir(storageActions.getStorageFolders(getActivity(),"Sangam Mobile CRM")+"/"+storageActions.getStorageFolders(getActivity()," Files")), segment);
                FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                int read;
                int maxBufferSize = 256;
                byte[] buffers = new byte[maxBufferSize];

                if(inputStream!=null) {
                    // Stops when read returns -1 at end of stream.
                    while ((read = inputStream.read(buffers)) > 0) {
                        fileOutputStream.write(buffers, 0, read);
                    }
                    inputStream.close();
                }
                fileOutputStream.close();
                Uri contentUri = FileProvider.getUriForFile(
                        getActivity(),
                        "com.valneza.enjaycrm.activity.provider",
                        newFile);
                // From here selected_file_path holds the path part of the provider Uri. The image
                // branch below only uses its last segment to rebuild the local file.
                selected_file_path=contentUri.getPath();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        if(selected_file_path!=null){
            File file=new File(selected_file_path);
            long fileSize = file.length();
            // Converts to whole KB by integer division. For example, 1,536,000 bytes gives 1500.
            int file_size= Integer.parseInt(String.valueOf(fileSize/1024));
            // This is a coarse gate on the current total and this file. The encode methods then
            // apply the finer check against the remaining budget.
            if(Utils.getSizeAttachedFile(ArrayMapNoteAttachment) < 25000.0 && file_size < 25000) {

                // Walks the generated form. Each RelativeLayout row is keyed by its R.id.name tag
                // into allViewsHashMap, and every LinearLayout child tagged view_type "file"
                // triggers one encode. With several file fields, the later calls hit the path
                // check and show the already-attached message.
                for (View view1 : ExpandableViews) {
                    String relative_layout_name = Utils.getClassName(view1.getClass());
                    //if relative layout is there of edittext view
                    if (relative_layout_name.equalsIgnoreCase("RelativeLayout")) {
                        RelativeLayout relativeLayout = (RelativeLayout) view1;
                        // Every RelativeLayout row must carry an R.id.name tag, and file
                        // LinearLayouts an R.id.view_type tag. Otherwise toString throws.
                        String tag = relativeLayout.getTag(R.id.name).toString();
                        if (!allViewsHashMap.isEmpty() && allViewsHashMap.containsKey(tag)) {
                            List<View> ListViewsOfComponent = allViewsHashMap.get(tag);
                            if (ListViewsOfComponent != null && !ListViewsOfComponent.isEmpty()) {
                                for (View view : ListViewsOfComponent) {
                                    String component_name = Utils.getClassName(view.getClass());
                                    if (component_name.equalsIgnoreCase("LinearLayout")) {
                                        String viewType = ((LinearLayout) view).getTag(R.id.view_type).toString();
                                        if(viewType.equals("file")){

                                            // Check if the given file is an image for preparing the base64
                                            final String ext = MimeTypeMap.getFileExtensionFromUrl(selected_file_path);
                                            String mimetype =MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                                            String fileName = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);
                                            // An unknown extension gives a null MIME type.
                                            // Treating it as "" sends the file through the
                                            // non-image branch.
                                            if(mimetype==null){
                                                mimetype="";
                                            }
                                            // Image files are copied into the app storage folder
                                            // under their own name and rewritten as JPEG at
                                            // quality 90 before encoding. This copy must come
                                            // first, because encodeImageToBase64String loads the
                                            // file from that folder by name.
                                            if(mimetype.contains("image")) {

                                                BitmapFactory.Options options = null;
                                                try {
                                                    InputStream inputStream = getActivity().getContentResolver().
                                                            openInputStream(uri);

                                                    File newFile = new File(getActivity().getExternalFilesDir(storageActions.getStorageFolders(getActivity(),"Sangam Mobile CRM")+"/"+storageActions.getStorageFolders(getActivity()," Files")), fileName);
                                                    FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                                                    int read;
                                                    int maxBufferSize = 256;
                                                    byte[] buffers = new byte[maxBufferSize];

                                                    if(inputStream!=null) {
                                                        while ((read = inputStream.read(buffers)) > 0) {
                                                            fileOutputStream.write(buffers, 0, read);
                                                        }
                                                        inputStream.close();
                                                    }
                                                    fileOutputStream.close();

                                                    Uri contentUri = FileProvider.getUriForFile(
                                                            getActivity(),
                                                            "com.valneza.enjaycrm.activity.provider",
                                                            newFile);
                                                    selected_file_path=contentUri.getPath();

                                                    options = new BitmapFactory.Options();
                                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                    InputStream imageStream = getActivity().getContentResolver().
                                                            openInputStream(contentUri);
                                                    Bitmap bm = BitmapFactory.decodeStream(imageStream);

                                                    try {
                                                        FileOutputStream out = new FileOutputStream(newFile);
                                                        if(bm!=null)
                                                            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                                        out.flush();
                                                        out.close();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // The size passed here comes from the recompressed
                                                    // JPEG, not from the picked original.
                                                    encodeImageToBase64String(null, selected_file_path, true,storageActions.getFileSize(newFile.length()));
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    Log.e("Dana==>"," IOException === "+e.getMessage());
                                                    storageActions.getFileNotAttachedError(getActivity(),file.getName());
                                                }

                                            }
                                            else{
                                                try {
                                                    encodeFileToBase64String(null,selected_file_path,true,storageActions.getFileSize(selected_file_path));
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    storageActions.getFileNotAttachedError(getActivity(),file.getName());
                                                }
                                            }


                                            try {

                                                if (selected_file_path == null)
                                                    selected_file_path = "";

                                                // The adapter is rebuilt over the whole list each
                                                // time. The height is recomputed after setAdapter so
                                                // it reflects the new rows.
                                                if(ArrayMapNoteAttachment.size()>0) {

                                                    mAdapter = new AttachmentListAdapter(getActivity(), ArrayMapNoteAttachment, parent_id, lvAttach);
                                                    lvAttach.setAdapter(mAdapter);
                                                    lvAttach.setVisibility(View.VISIBLE);
                                                    Utils.setListViewHeightBasedOnChildren(lvAttach);
                                                    mAdapter.notifyDataSetChanged();

                                                }

                                                // Reports the files rejected by the size checks in
                                                // the encode methods.
                                                if (map_fileLimitation != null && map_fileLimitation.size() > 0) {
                                                    showError(map_fileLimitation);
                                                }

                                            } catch (Exception e) {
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
            else{
                // Over the coarse limit: nothing is encoded and the file is reported as not
                // attached.
                if(getActivity()!=null) {
                    storageActions.getFileNotAttachedError(getActivity(),file.getName());
                }
            }
        }
        else{
            if(getActivity()!=null) {
                storageActions.getFileNotAttachedError(getActivity(),"");
            }
        }

    }
    /**
     * Attaches the image whose path returnCapturedImagePath gives, where "" means none. It is
     * compressed in place first, then encoded for every file field. A TextInputLayout field also
     * gets the file name as text and the base64 as its R.id.attachment tag.
     */
    private void attachCameraImage() {

            mCurrentPhotoPath = storageActions.returnCapturedImagePath();

            // returnCapturedImagePath must not return null, since equals is called on it directly.
            if (!mCurrentPhotoPath.equals("")) {
                Uri imageUri = Uri.parse(mCurrentPhotoPath);
                if (imageUri!=null && imageUri.getPath()!=null && !imageUri.getPath().equals("")) {
                    selected_file_path = imageUri.getPath();
                    File file=new File(selected_file_path);
                    NoteAttachment instance_compress = NoteAttachment.getInstance(getActivity());
                    instance_compress.compressImageOrSignature(selected_file_path, file.getName());
                    if (selected_file_path != null && !selected_file_path.equals("")) {

                        try {
                            for (View view1 : ExpandableViews) {
                                String relative_layout_name = Utils.getClassName(view1.getClass());
                                //if relative layout is there of edittext view
                                if (relative_layout_name.equalsIgnoreCase("RelativeLayout")) {
                                    RelativeLayout relativeLayout = (RelativeLayout) view1;
                                    String tag = relativeLayout.getTag(R.id.name).toString();
                                    if (!allViewsHashMap.isEmpty() && allViewsHashMap.containsKey(tag)) {
                                        List<View> ListViewsOfComponent = allViewsHashMap.get(tag);
                                        if (ListViewsOfComponent != null && !ListViewsOfComponent.isEmpty()) {
                                            for (View view : ListViewsOfComponent) {
                                                String component_name = Utils.getClassName(view.getClass());
                                                //chk if textInputLayout of file type
                                                if (component_name.equalsIgnoreCase("TextInputLayout")) {
                                                    TextInputLayout textInputLayout = (TextInputLayout) view;
                                                    if (textInputLayout.getEditText() != null) {
                                                        String tag_view_of_type = textInputLayout.getEditText().getTag(R.id.view_type).toString();
                                                        if (tag_view_of_type.equals("file")) {
                                                            encodeImageToBase64String(textInputLayout.getEditText(),selected_file_path,false,storageActions.getFileSize(selected_file_path));
                                                            // Cleared after each field so the next encode sets
                                                            // it afresh.
                                                            filename = "";
                                                        }
                                                    }
                                                } else if (component_name.equalsIgnoreCase("LinearLayout")) {
                                                    String viewType = ((LinearLayout) view).getTag(R.id.view_type).toString();
                                                    if (viewType.equals("file")) {
                                                        encodeImageToBase64String(null,selected_file_path,false,storageActions.getFileSize(selected_file_path));
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            // Runs even after an earlier failure inside the loop, so an empty path always shows
            // the error.
            if (selected_file_path == null || selected_file_path.equals("")) {
                ToastMsgCustom.ShowErrorMsg(getActivity(), "Cannot upload file to server");
            }

        // Refreshes the list even when nothing new was attached.
        try {
            if (ArrayMapNoteAttachment.size() > 0) {

                mAdapter = new AttachmentListAdapter(getActivity(), ArrayMapNoteAttachment, parent_id, lvAttach);
                lvAttach.setAdapter(mAdapter);
                lvAttach.setVisibility(View.VISIBLE);
                Utils.setListViewHeightBasedOnChildren(lvAttach);
                mAdapter.notifyDataSetChanged();

            }

            if (map_fileLimitation != null && map_fileLimitation.size() > 0) {
                showError(map_fileLimitation);
            }

        } catch (Exception e) {
            AlertDialogCustom.dismissDialog(getActivity());
            e.printStackTrace();
        }
    }
    /**
     * Same flow as attachCameraImage, using the mCurrentPhotoPath already set. The list is
     * refreshed only inside the LinearLayout branch, and its visibility is not changed here.
     */
    private void attachSignatureAudioFile() {


        try {

            if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                Uri imageUril = Uri.parse(mCurrentPhotoPath);
                selected_file_path = imageUril.getPath();

                File file=new File(selected_file_path);
                NoteAttachment instance_compress = NoteAttachment.getInstance(getActivity());
                instance_compress.compressImageOrSignature(selected_file_path, file.getName());

                for (View view1 : ExpandableViews) {
                    String relative_layout_name = Utils.getClassName(view1.getClass());
                    //if relative layout is there
                    if (relative_layout_name.equalsIgnoreCase("RelativeLayout")) {
                        RelativeLayout relativeLayout = (RelativeLayout) view1;
                        String tag = relativeLayout.getTag(R.id.name).toString();
                        if (!allViewsHashMap.isEmpty() && allViewsHashMap.containsKey(tag)) {
                            List<View> ListViewsOfComponent = allViewsHashMap.get(tag);
                            if (ListViewsOfComponent != null && !ListViewsOfComponent.isEmpty()) {
                                for (View view : ListViewsOfComponent) {
                                    String component_name = Utils.getClassName(view.getClass());
                                    //chk if textInputLayout of file type
                                    if (component_name.equalsIgnoreCase("TextInputLayout")) {
                                        TextInputLayout textInputLayout = (TextInputLayout) view;
                                        if (textInputLayout.getEditText() != null) {
                                            String tag_view_of_type = textInputLayout.getEditText().getTag(R.id.view_type).toString();
                                            if (tag_view_of_type.equals("file")) {
                                                encodeImageToBase64String(textInputLayout.getEditText(), selected_file_path, false,storageActions.getFileSize(selected_file_path));
                                                filename = "";
                                            }
                                        }
                                    } else if (component_name.equalsIgnoreCase("LinearLayout")) {
                                        String viewType = ((LinearLayout) view).getTag(R.id.view_type).toString();
                                        if (viewType.equals("file")) {
                                            encodeImageToBase64String(null, selected_file_path, false,storageActions.getFileSize(selected_file_path));
                                            filename = "";

                                            if (ArrayMapNoteAttachment.size() > 0) {

                                                mAdapter = new AttachmentListAdapter(getActivity(), ArrayMapNoteAttachment, parent_id, lvAttach);
                                                lvAttach.setAdapter(mAdapter);
                                                EmailComposeActivity.setListViewHeightBasedOnChildren(lvAttach);
                                                mAdapter.notifyDataSetChanged();

                                            }

                                            if (map_fileLimitation != null && map_fileLimitation.size() > 0) {
                                                showError(map_fileLimitation);
                                            }

                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (selected_file_path == null || selected_file_path.equals("")) {
            ToastMsgCustom.ShowErrorMsg(getActivity(), "Cannot upload file to server");
        }

    }
    /**
     * Loads the whole file at filename_str, encodes it as base64 and adds it to
     * ArrayMapNoteAttachment if it fits the size budget. Otherwise it records it in
     * map_fileLimitation.
     */
    private void encodeFileToBase64String(EditText editText,String filename_str , boolean fromWhere,Double file_size) throws IOException {
        File file=new File(filename_str);
        byte[] docData = NoteAttachment.loadFile(file);
        byte[] base64 = Base64.encodeBase64(docData);
        String base64DocImage = new String(base64);
        upload_file = base64DocImage;
        filename= file.getName();
        // An empty name or empty base64 result adds nothing to the list and nothing to
        // map_fileLimitation, so the caller gets no feedback for that case.
        if (!filename.equals("") && !base64DocImage.equals("")) {
            // The budget left is 25000 minus the size of everything already in
            // ArrayMapNoteAttachment. It must be strictly greater than file_size. For example,
            // with a total of 24000 and a file of 1200, the budget is 1000, so the file is
            // rejected and recorded as Math.round(1200/1024.0) = 1.
            double checkForTotalFileSizeNotExceedM_MAX = 25000.0 -Utils.getSizeAttachedFile(ArrayMapNoteAttachment);

            if (checkForTotalFileSizeNotExceedM_MAX > file_size && (file_size < 25000.0)) {
                // A null editText means the file is only added to the list, not shown in a form
                // field.
                if (editText != null) {
                    editText.setText(FromHtml.getText(filename));
                    editText.setTag(R.id.attachment, upload_file);
                }
                HashMap<String, String> FileAttachMap = new HashMap<>();
                FileAttachMap.put("base64_string", base64DocImage);
                FileAttachMap.put("filename", filename);
                FileAttachMap.put("from", "NoteCreate");
                FileAttachMap.put("fileSize", String.valueOf(file_size));
                FileAttachMap.put("fileId", "");
                FileAttachMap.put("path", filename_str);

                boolean alreadyExist = false;

                // Entries are unique by "path". The loop does not stop at the first match, so each
                // match shows the message again.
                for (int i = 0; i < ArrayMapNoteAttachment.size(); i++) {

                    HashMap<String, String> currentAttachment = ArrayMapNoteAttachment.get(i);
                    if (currentAttachment.get("path") != null && currentAttachment.get("path").equals(filename_str)) {

                        ToastMsgCustom.ShowInfoMsg(getActivity(), getString(R.string.file_aready_attached));
                        alreadyExist = true;
                    }
                }
                if (!alreadyExist)
                    ArrayMapNoteAttachment.add(FileAttachMap);

            }
            else{
                // Rejected files are keyed by name, so a later rejected file with the same name
                // replaces the earlier entry.
                map_fileLimitation.put(filename, (double)Math.round(file_size/1024.0));
            }

        }
    }

    /**
     * Reads the file from the app storage folder by the last path segment of filename_str only,
     * not from filename_str itself. The caller must already have placed a file of that name there.
     * The stored "path" and the duplicate check still use filename_str as given.
     */
    private void encodeImageToBase64String(EditText editText,String filename_str , boolean fromWhere,Double file_size) throws IOException {
        String fileName = filename_str.substring(filename_str.lastIndexOf('/') + 1);
        File file = new File(getActivity().getExternalFilesDir(storageActions.getStorageFolders(getActivity(),"Sangam Mobile CRM")+"/"+storageActions.getStorageFolders(getActivity()," Files")), fileName);
        byte[] docData = NoteAttachment.loadFile(file);
        byte[] base64 = Base64.encodeBase64(docData);
        String base64DocImage = new String(base64);
        upload_file = base64DocImage;
        filename= file.getName();
        if (!filename.equals("") && !base64DocImage.equals("")) {
            // Same budget rule as the file encoder: 25000 minus the current total must be strictly
            // greater than file_size, and file_size must also be below 25000.
            double checkForTotalFileSizeNotExceedM_MAX = 25000.0 -Utils.getSizeAttachedFile(ArrayMapNoteAttachment);

            if (checkForTotalFileSizeNotExceedM_MAX > file_size && (file_size < 25000.0)) {
                if (editText != null) {
                    editText.setText(FromHtml.getText(filename));
                    editText.setTag(R.id.attachment, upload_file);
                }
                HashMap<String, String> FileAttachMap = new HashMap<>();
                FileAttachMap.put("base64_string", base64DocImage);
                FileAttachMap.put("filename", filename);
                FileAttachMap.put("from", "NoteCreate");
                FileAttachMap.put("fileSize", String.valueOf(file_size));
                FileAttachMap.put("fileId", "");
                FileAttachMap.put("path", filename_str);

                boolean alreadyExist = false;

                for (int i = 0; i < ArrayMapNoteAttachment.size(); i++) {

                    HashMap<String, String> currentAttachment = ArrayMapNoteAttachment.get(i);
                    if (currentAttachment.get("path") != null && currentAttachment.get("path").equals(filename_str)) {

                        ToastMsgCustom.ShowInfoMsg(getActivity(), getString(R.string.file_aready_attached));
                        alreadyExist = true;
                    }
                }
                if (!alreadyExist)
                    ArrayMapNoteAttachment.add(FileAttachMap);

            }
            else{
                map_fileLimitation.put(filename, (double)Math.round(file_size/1024.0));
            }

        }
    }

    /**
     * Keeps the callback, then sends the quotation data together with the current IsValid flag.
     */
    public void GetDataFromFragments(Activity activity,sendDataBackBasic dataBack) {
        this.basicInterface = dataBack;

        // Get quotation data
        basicInterface.sendDataBack(GetQuotationData(activity),IsValid);
    }

}
