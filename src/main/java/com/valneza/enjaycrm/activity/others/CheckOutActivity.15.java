package com.valneza.enjaycrm.activity.others;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.AttachmentListAdapter;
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

/**
 * Puts values returned from picker, address, camera, signature and file screens into the views in
 * allViews. Attachments are kept as Base64 entries within a 25000 size budget.
 */
public class CheckOutActivity extends AppCompatActivity {

    private final List<View> allViews = new ArrayList<>();
    private String mCurrentPhotoPath;
    public static String selected_file_path;
    public static String upload_file;
    /**
     * Static, so it is shared by every instance of this activity. Each entry holds filename, from,
     * fileSize, path and base64_string.
     */
    public static ArrayList<HashMap<String, String>> attachmentList = new ArrayList<>();
    private CompressImages compressImages;
    public AndroidDataStorage storageActions;

    private AttachmentListAdapter mAdapter;
    private ListView lvAttach;
    private String notes_field_name;
    private HashMap<String, String> addressHashMap;
    private ArrayList<HashMap<String, Object>> ArrayhashMapAddress;
    /**
     * Maps a file name to its size divided by 1024 and rounded, for files refused because they
     * exceed what is left of the 25000 budget.
     */
    private HashMap<String, Double> map;

    /**
     * The branches are independent ifs, so one call can run several of them. The attachment list
     * and size errors are refreshed at the end, except when request 111 returns early on null
     * data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 333 result with a file name passes the stored path on as EXTRA_OUTPUT.
        // mCurrentPhotoPath is set here because the shared 333/444 handling below reads it.
        if (resultCode == 333) {
            if (data != null) {
                String filename = data.getStringExtra("filename");
                if (filename != null && !filename.equals("")) {
                    try {

                        notes_field_name = data.getStringExtra("field_name");
                        String path = data.getStringExtra("stored_path");
                        // The "file:" scheme lets Uri.parse return the bare path through getPath()
                        // in attachSignatureAudioFile.
                        mCurrentPhotoPath = "file:" + path;
                        Intent selectedImageIntent = new Intent();
                        selectedImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                        selectedImageIntent.putExtra("filename", filename);
                        startActivityForResult(selectedImageIntent, 333);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // This is the same hand-off as the 333 result, relaunched under request code 444. Unlike
        // that branch, it does not test the file name for null or empty.
        if (requestCode == 9 && data != null) {
            String filename = data.getStringExtra("filename");
            try {

                notes_field_name = data.getStringExtra("field_name");
                String path = data.getStringExtra("stored_path");
                mCurrentPhotoPath = "file:" + path;
                Intent selectedImageIntent = new Intent();
                selectedImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                selectedImageIntent.putExtra("filename", filename);
                startActivityForResult(selectedImageIntent, 444);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Fills a "text-relationship" field with the picked record's text, id and module. The
        // target is the field whose R.id.name tag equals the returned "name". A missing name
        // becomes "", which matches only a field named "".
        if (requestCode == 123 && data != null) {
            EditText textRelationshipValue;
            String name;
            String _id = data.getStringExtra("record_id");
            String value = data.getStringExtra("field_text");
            String module_name = data.getStringExtra("module_name");
            String fieldNameValue = data.getStringExtra("name");
            if (fieldNameValue == null) {
                fieldNameValue = "";
            }
            for (View view : allViews) {
                if (Utils.getClassName(view.getClass()).equalsIgnoreCase("LinearLayout")) {
                    LinearLayout linLayout = (LinearLayout) view;
                    if (linLayout.getTag(R.id.view_type).toString().equals("text-relationship")) {
                        int count = linLayout.getChildCount();
                        for (int i = 0; i < count; i++) {
                            // Each text-relationship row is expected to hold its relate field's
                            // TextInputLayout as the third child (index 2).
                            TextInputLayout textRelatedRelationshipValue = (TextInputLayout) linLayout.getChildAt(2);
                            name = textRelatedRelationshipValue.getEditText().getTag(R.id.name).toString();
                            if (name.equals(fieldNameValue)) {
                                textRelationshipValue = textRelatedRelationshipValue.getEditText();
                                textRelationshipValue.setText(FromHtml.getText(value));
                                textRelationshipValue.setTag(R.id.record_id, _id);
                                textRelationshipValue.setTag(R.id.relate_module, module_name);

                            }


                        }
                    }

                }
            }
        }

        // Only the EditText whose id equals the returned viewID gets the joined address. viewID is
        // 0 when the extra is absent.
        if (requestCode == 786 && data != null) {

            TextInputLayout textInputLayout;

            String street;
            String country;
            String state;
            String city;
            String area;
            String postal_code;
            int resultIntent = data.getIntExtra("viewID", 0);
            addressHashMap = (HashMap<String, String>) data.getSerializableExtra("addressOfmap");
            for (View view : allViews) {
                if (Utils.getClassName(view.getClass()).equals("LinearLayout")) {
                    LinearLayout linearAddressLayout = (LinearLayout) view;
                    if (linearAddressLayout.getTag(R.id.view_type).toString().equals("multi-address")) {
                        int count = linearAddressLayout.getChildCount();
                        for (int i = 0; i < count; i++) {
                            // Each row of a multi-address layout keeps its fields inside its first
                            // child LinearLayout.
                            LinearLayout addLayout = (LinearLayout) ((LinearLayout) linearAddressLayout.getChildAt(i)).getChildAt(0);

                            int view_count = addLayout.getChildCount();
                            for (int j = 0; j < view_count; j++) {
                                textInputLayout = (TextInputLayout) ((LinearLayout) addLayout).getChildAt(0);

                                street = "";
                                country = "";
                                state = "";
                                city = "";
                                area = "";
                                postal_code = "";


                                // A key that is present with a null value becomes the text "null"
                                // through String.valueOf.
                                if (addressHashMap.containsKey("street")) {
                                    street = String.valueOf(addressHashMap.get("street"));
                                }
                                if (addressHashMap.containsKey("country")) {
                                    country = String.valueOf(addressHashMap.get("country"));
                                }
                                if (addressHashMap.containsKey("state")) {
                                    state = String.valueOf(addressHashMap.get("state"));
                                }
                                if (addressHashMap.containsKey("city")) {
                                    city = String.valueOf(addressHashMap.get("city"));
                                }
                                if (addressHashMap.containsKey("area")) {
                                    area = String.valueOf(addressHashMap.get("area"));
                                }
                                if (addressHashMap.containsKey("postal_code")) {
                                    postal_code = String.valueOf(addressHashMap.get("postal_code"));
                                }

                                // Empty parts are skipped, and the order is street, area, city,
                                // state, country, postal code, joined with ", ". For example,
                                // street "12 Main St", city "Pune" and postal code "411001" give
                                // "12 Main St, Pune, 411001".
                                List<String> strings = new ArrayList<>();
                                if (!street.isEmpty()) {
                                    strings.add(street);
                                }
                                if (!area.isEmpty()) {
                                    strings.add(area);
                                }
                                if (!city.isEmpty()) {
                                    strings.add(city);
                                }
                                if (!state.isEmpty()) {
                                    strings.add(state);
                                }
                                if (!country.isEmpty()) {
                                    strings.add(country);
                                }
                                if (!postal_code.isEmpty()) {
                                    strings.add(postal_code);
                                }

                                final String Joined = TextUtils.join(", ", strings);
                                if (textInputLayout.getEditText().getId() == resultIntent) {
                                    textInputLayout.getEditText().setText(Joined);
                                    ArrayhashMapAddress = MultiAddressValueUpdate(addressHashMap, resultIntent, ArrayhashMapAddress);

                                }

                            }

                        }
                    }

                }
            }

        }
        // A multi-select result arrives as ClipData and goes to CompressImages; a single pick
        // arrives through getData(). Null data returns before the list refresh below.
        if (requestCode == 111) {
            if (data == null)
                return;
            if (data.getClipData() == null)
                AttachSingleFilefromFileManager(data);
            else {
                ClipData clipData = data.getClipData();
                compressImages = new CompressImages(CheckOutActivity.this, clipData, storageActions);
                compressImages.execute();
            }


        }
        // For relate fields, record_id is tagged on the matching TextInputLayout itself.
        // Flex-relate fields are filled through Utils rather than through the inner EditText.
        if (requestCode == 1 && data != null) {
            EditText profile_no_value_text;
            String name;
            String viewTag;
            String _id = data.getStringExtra("record_id");
            String value = data.getStringExtra("field_text");
            String module_name = data.getStringExtra("module_name");

            String nameValue = data.getStringExtra("name");
            if (nameValue == null) {
                nameValue = "";
            }
            for (View view : allViews) {
                if (Utils.getClassName(view.getClass()).equalsIgnoreCase("TextInputLayout")) {
                    TextInputLayout linearRelatedLayout = (TextInputLayout) view;
                    name = linearRelatedLayout.getTag(R.id.name).toString();
                    viewTag = linearRelatedLayout.getTag(R.id.view_type).toString();

                    if (nameValue.equals(name)) {
                        linearRelatedLayout.setTag(R.id.record_id, _id);
                        if (viewTag.equals("flex-relate")) {
                            Utils.SetValue_Flex_Field(linearRelatedLayout, value, module_name, _id);
                        } else {
                            profile_no_value_text = linearRelatedLayout.getEditText();
                            profile_no_value_text.setText(FromHtml.getText(value));
                            profile_no_value_text.setTag(R.id.record_id, _id);
                        }
                    }


                }
            }
        }

        // Camera capture. The image path comes from storageActions, not from the result intent.
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                attachCameraImage();
            }
        }

        // This must stay after the 333 and request-9 branches, because they set the
        // mCurrentPhotoPath that this call reads.
        if (resultCode == 333 || resultCode == 444) {
            attachSignatureAudioFile(resultCode);
        }

        // attachmentList outlives this instance, so the adapter is rebuilt on every result while
        // the list has any entries.
        if (attachmentList.size() > 0) {
            mAdapter = new AttachmentListAdapter(CheckOutActivity.this, attachmentList, "", lvAttach);
            lvAttach.setAdapter(mAdapter);
            lvAttach.setVisibility(View.VISIBLE);
            Utils.setListViewHeightBasedOnChildren(lvAttach);
            mAdapter.notifyDataSetChanged();
        }
        if (map != null && map.size() > 0) {
            showError(map);
        }
    }

    /**
     * The captured image is run through compressImageOrSignature before it is sized and encoded.
     */
    private void attachCameraImage() {
        String capturedImagePath = storageActions.returnCapturedImagePath();
        mCurrentPhotoPath = capturedImagePath;
        try {
            if (!capturedImagePath.equals("")) {


                Uri intentOutputPath = Uri.parse(mCurrentPhotoPath);
                if (intentOutputPath != null && intentOutputPath.getPath() != null && !intentOutputPath.getPath().equals("")) {
                    selected_file_path = intentOutputPath.getPath();
                    File file_actual = new File(selected_file_path);

                    NoteAttachment.getInstance(CheckOutActivity.this);
                    NoteAttachment.compressImageOrSignature(selected_file_path, file_actual.getName());
                    // This runs once per "file" view. After the first pass, the path check in
                    // encodeImageToBase64String keeps a second entry out of the list and shows the
                    // already-attached notice instead.
                    for (View view : allViews) {

                        if (Utils.getClassName(view.getClass()).equalsIgnoreCase("LinearLayout")) {
                            LinearLayout linearAttachLayout = (LinearLayout) view;
                            String attachmentName = linearAttachLayout.getTag(R.id.name).toString();
                            String attachmentViewTag = linearAttachLayout.getTag(R.id.view_type).toString();

                            if ("file".equals(attachmentViewTag)) {
                                if (selected_file_path != null && !selected_file_path.equals("")) {
                                    double file_size = storageActions.getFileSize(selected_file_path);
                                    encodeImageToBase64String(selected_file_path, file_size);
                                }
                            }
                        }
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The error is shown only when no path was obtained. An IOException raised after the path
        // is set is only logged.
        if (selected_file_path == null || selected_file_path.equals("")) {
            ToastMsgCustom.ShowErrorMsg(CheckOutActivity.this, "Cannot upload file to server");
        }
    }

    /**
     * Attaches the file at mCurrentPhotoPath. Only result 333 goes through
     * compressImageOrSignature; a 444 result is sized and attached unchanged.
     */
    private void attachSignatureAudioFile(int result) {

        try {
            if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                Uri intentOutputPath = Uri.parse(mCurrentPhotoPath);

                if (intentOutputPath.getPath() != null && !intentOutputPath.getPath().equals("")) {
                    selected_file_path = intentOutputPath.getPath();
                    File file_actual = new File(selected_file_path);

                    if (result == 333) {
                        NoteAttachment.getInstance(CheckOutActivity.this);
                        NoteAttachment.compressImageOrSignature(selected_file_path, file_actual.getName());
                    }

                    for (View view : allViews) {

                        if (Utils.getClassName(view.getClass()).equalsIgnoreCase("LinearLayout")) {
                            LinearLayout linearAttachLayout = (LinearLayout) view;
                            String attachmentViewTag = linearAttachLayout.getTag(R.id.view_type).toString();

                            if ("file".equals(attachmentViewTag)) {
                                if (selected_file_path != null && !selected_file_path.equals("")) {
                                    double file_size = storageActions.getFileSize(selected_file_path);
                                    encodeImageToBase64String(selected_file_path, file_size);
                                }
                            }


                        }


                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (selected_file_path == null || selected_file_path.equals("")) {
            ToastMsgCustom.ShowErrorMsg(CheckOutActivity.this, "Cannot upload file to server");
        }
    }

    /**
     * On Android 6.0 (M) exactly, the path comes from FilePath; on every other version it comes
     * from getFilePathForN. When no path results, the content is copied into the app storage
     * folder and the FileProvider URI path is used. Only its last segment matters later, because
     * encodeImageToBase64String looks the file up by name in that folder.
     */
    private void AttachSingleFilefromFileManager(Intent data) {
        Uri selectedImageUri = data.getData();
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            selected_file_path = FilePath.getPath(CheckOutActivity.this, selectedImageUri);
        } else {
            selected_file_path = storageActions.getFilePathForN(CheckOutActivity.this, selectedImageUri);
        }

        if (selected_file_path == null) {
            String filename = "";
            filename = selectedImageUri.getLastPathSegment();
            if (filename != null) {
                if (filename.contains("/")) {
                    // This keeps the leading "/" of the last segment. resolveInFolder still places
                    // the file under dir.
                    filename = filename.substring(filename.lastIndexOf("/"));
                }
            } else {
                filename = "";
            }
            try {


                String path = storageActions.getStorageFolders(CheckOutActivity.this, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(CheckOutActivity.this, " Files");
                File dir = getExternalFilesDir(path);
                File mFile = resolveInFolder(dir, filename);

                InputStream in = getContentResolver().openInputStream(selectedImageUri);

                FileOutputStream fileOutputStream = new FileOutputStream(mFile);
                byte[] buffer = new byte[256];
                int bufferLength = 0;
                if (in != null) {
                    // Copies in 256-byte chunks until read returns 0 or -1.
                    while ((bufferLength = in.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                    in.close();
                }
                fileOutputStream.close();

                // The authority must match a FileProvider declared for the app. getUriForFile
                // throws IllegalArgumentException for a file outside that provider's configured
                // paths.
                Uri uriPhoto = FileProvider.getUriForFile(CheckOutActivity.this, "com.valneza.enjaycrm.activity.provider", mFile);

                selected_file_path = uriPhoto.getPath();


            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (selected_file_path != null) {
            File file = new File(selected_file_path);

            // Size in whole KB; for example, 3,145,728 bytes gives 3072. Both this value and the
            // running total must stay under 25000 before the file is considered.
            long file_size_kb = Integer.parseInt(String.valueOf(file.length() / 1024));
            double size = getSizeAttachedFile(attachmentList);
            if (size < 25000.0 && file_size_kb < 25000) {
                for (View view : allViews) {
                    if (Utils.getClassName(view.getClass()).equalsIgnoreCase("LinearLayout")) {
                        LinearLayout linearAttachLayout = (LinearLayout) view;
                        String attachmentViewTag = linearAttachLayout.getTag(R.id.view_type).toString();
                        if ("file".equals(attachmentViewTag)) {
                            // Extension and MIME type come from the path text alone. An unknown
                            // type becomes "" and takes the non-image branch.
                            String Extension = MimeTypeMap.getFileExtensionFromUrl(selected_file_path);
                            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(Extension);
                            String filename = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);
                            try {
                                if (mime == null) {
                                    mime = "";
                                }
                                String path = storageActions.getStorageFolders(CheckOutActivity.this, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(CheckOutActivity.this, " Files");
                                File dir = getExternalFilesDir(path);
                                File mFile = resolveInFolder(dir, filename);

                                // The content is copied into the app folder again so that
                                // encodeImageToBase64String can find it by name.
                                InputStream in = getContentResolver().openInputStream(selectedImageUri);
                                FileOutputStream fileOutputStream = new FileOutputStream(mFile);
                                byte[] buffer = new byte[256];
                                int bufferLength = 0;
                                if (in != null) {
                                    while ((bufferLength = in.read(buffer)) > 0) {
                                        fileOutputStream.write(buffer, 0, bufferLength);
                                    }
                                    in.close();
                                }
                                fileOutputStream.close();


                                Uri photoURI = FileProvider.getUriForFile(CheckOutActivity.this, "com.valneza.enjaycrm.activity.provider", mFile);

                                selected_file_path = photoURI.getPath();

                                // Images are re-encoded as JPEG at quality 90 over the copied
                                // file. The size passed on is that of the rewritten file.
                                if (mime.contains("image")) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoURI));
                                    try {
                                        FileOutputStream out;
                                        out = new FileOutputStream(mFile);
                                        if (bitmap != null)
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                        out.flush();
                                        out.close();
                                        double file_size = storageActions.getFileSize(mFile.length());
                                        encodeImageToBase64String(selected_file_path, file_size);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        storageActions.getFileNotAttachedError(CheckOutActivity.this, file.getName());
                                    }
                                } else {
                                    try {
                                        double file_size = storageActions.getFileSize(selected_file_path);
                                        encodeImageToBase64String(selected_file_path, file_size);

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        storageActions.getFileNotAttachedError(CheckOutActivity.this, file.getName());
                                    }
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                storageActions.getFileNotAttachedError(CheckOutActivity.this, file.getName());
                            }

                        }

                    }
                }
            } else {
                // When the file is too large on its own or by total, nothing is attached and only
                // the size errors collected so far are shown.
                if (map != null && map.size() > 0) {
                    showError(map);
                }
            }
        } else {
            // No path could be resolved or copied, so failure is reported with an empty file name.
            storageActions.getFileNotAttachedError(CheckOutActivity.this, "");
        }
    }

    /**
     * Builds dir/filename and throws IOException for any name whose canonical path leaves dir,
     * such as one containing "../". The separator appended to the base stops a sibling folder
     * whose name only starts with the same text from passing the prefix test. With a null dir, the
     * check is made against the canonical current directory.
     */
    private static File resolveInFolder(File dir, String filename) throws IOException {
        File file = new File(dir, filename);
        File base = dir != null ? dir : new File("");
        String basePath = base.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + filename);
        }
        return file;
    }

    /**
     * Reads the file by its last path segment from the app storage folder, not from
     * selected_file_path itself. Callers must have written it there under that name first. The
     * Base64 text is also left in the static upload_file.
     */
    private void encodeImageToBase64String(String selected_file_path, double size) throws IOException {
        String filename = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);
        String path = storageActions.getStorageFolders(CheckOutActivity.this, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(CheckOutActivity.this, " Files");
        File dir = this.getExternalFilesDir(path);
        File mFile = new File(dir, filename);

        String attachmentName = "";
        String base64string = "";
        String filePath = "";
        double totalSize = 0;

        byte[] bytes = NoteAttachment.loadFile(mFile);
        byte[] encoded = org.apache.commons.codec.binary.Base64.encodeBase64(bytes);

        base64string = new String(encoded);
        upload_file = base64string;
        attachmentName = mFile.getName();
        if (!attachmentName.equals("") && !base64string.equals("")) {

            // What is left of the budget must be strictly greater than the file size. For example,
            // with 24000.0 already attached, a file of 1000.0 is refused and goes into map
            // instead.
            totalSize = 25000.0 - getSizeAttachedFile(attachmentList);
            if (totalSize > size) {
                final HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("filename", attachmentName);
                hashMap.put("from", "checkout");
                hashMap.put("fileSize", String.valueOf(size));
                hashMap.put("path", selected_file_path);
                hashMap.put("base64_string", base64string);

                boolean flag = false;
                // Duplicates are found by exact path. A match shows the notice, the loop still
                // finishes, and flag keeps the new entry out of the list.
                for (int j = 0; j < attachmentList.size(); j++) {
                    HashMap<String, String> hashMap1 = attachmentList.get(j);
                    if (hashMap1.containsKey("path")) {
                        filePath = hashMap1.get("path");
                    } else {
                        filePath = "";
                    }
                    if (filePath != null && filePath.equals(selected_file_path)) {
                        // Posted with runOnUiThread so the toast shows on the main thread
                        // whichever thread this method runs on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastMsgCustom.ShowInfoMsg(CheckOutActivity.this.getBaseContext(), getString(R.string.file_aready_attached));
                            }
                        });
                        flag = true;
                    }
                }
                if (!flag) {
                    attachmentList.add(hashMap);
                }
            } else {
                // Records the refused size divided by 1024 and rounded; for example, 3584 becomes
                // 4.
                long outputValue = Math.round(size / 1024);
                map.put(attachmentName, (double) outputValue);
            }
        }
    }
}
