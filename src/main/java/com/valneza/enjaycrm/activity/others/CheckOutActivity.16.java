package com.valneza.enjaycrm.activity.others;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.AttachmentListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.util.FilePath;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.NoteAttachment;

import org.apache.commons.codec.binary.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckOutActivity extends AppCompatActivity {

    public static String selected_file_path;
    public static String upload_file;
    public static ArrayList<HashMap<String, String>> attachmentList = new ArrayList<>();
    private final List<View> allViews = new ArrayList<>();
    public AndroidDataStorage storageActions;
    private ListView lvAttach;
    private HashMap<String, Double> map;
    private String notes_field_name;
    private List<ClipData> MultipleFileAttacheList;
    private AttachmentListAdapter mAdapter;

    private static class CompressImages extends AsyncTaskCoroutine<String, String, String> {

        private final AndroidDataStorage storageActions;
        private final ClipData clipdata;
        private final WeakReference<CheckOutActivity> mContext;

        public CompressImages(CheckOutActivity context, ClipData clipData, AndroidDataStorage storageActions) {
            mContext = new WeakReference<>(context);
            clipdata = clipData;
            this.storageActions = storageActions;
        }

        @Override
        public void onPreExecute() {
            AlertDialogCustom.showProgressDialog(mContext.get(), "Compressing Image..", false);
        }

        @Override
        public String doInBackground(String... sUrl) {

            mContext.get().map = new HashMap<>();
            mContext.get().MultipleFileAttacheList = new ArrayList<>();
            try {
                for (int j = 0; j < clipdata.getItemCount(); j++) {
                    Uri uri = clipdata.getItemAt(j).getUri();
                    try {

                        if (Build.VERSION.SDK_INT == 23) {
                            selected_file_path = FilePath.getPath(mContext.get(), uri);
                        } else {
                            selected_file_path = storageActions.getFilePathForN(mContext.get(), uri);
                        }

                        if (j == 0) {
                            mContext.get().MultipleFileAttacheList.add(j, clipdata);
                        }

                        // No direct path: copy the content into the app's files folder and use that copy
                        if (selected_file_path == null) {
                            String filemanagerstring = uri.getLastPathSegment();
                            if (filemanagerstring != null) {
                                if (filemanagerstring.contains("/")) {
                                    filemanagerstring = filemanagerstring.substring(filemanagerstring.lastIndexOf("/"));
                                }
                            } else {
                                filemanagerstring = "";
                            }

                            try {
                                InputStream ins = mContext.get().getContentResolver().openInputStream(uri);
                                File file = new File(mContext.get().getExternalFilesDir(storageActions.getStorageFolders(mContext.get(), "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(mContext.get(), " Files")), filemanagerstring);
                                FileOutputStream fos = new FileOutputStream(file);
                                byte buf[] = new byte[256];
                                if (ins != null) {
                                    do {
                                        int numread = ins.read(buf);
                                        if (numread <= 0)
                                            break;
                                        fos.write(buf, 0, numread);
                                    } while (true);
                                    ins.close();
                                }
                                fos.close();
                                Uri selectedPhotoURI = FileProvider.getUriForFile(mContext.get(), "com.valneza.enjaycrm.activity.provider", file);
                                selected_file_path = selectedPhotoURI.getPath();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                        if (selected_file_path == null) {
                            storageActions.getFileNotAttachedError(mContext.get(), "");
                        } else {
                            File file = new File(selected_file_path);
                            double fileSize = file.length() / 1024.0;
                            if (fileSize < 25000.0) {

                                for (View view : mContext.get().allViews) {
                                    String view_name = Utils.getClassName(view.getClass());
                                    if (view_name.equalsIgnoreCase("LinearLayout")) {
                                        LinearLayout linearLayout = (LinearLayout) view;
                                        String linearView_name = linearLayout.getTag(R.id.name).toString();
                                        if (mContext.get().notes_field_name.equals(linearView_name)) {
                                            String mimeType = "";
                                            String url = MimeTypeMap.getFileExtensionFromUrl(selected_file_path);
                                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(url);
                                            String filename = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);
                                            if (mimeType == null) {
                                                mimeType = "";
                                            }
                                            if (!mimeType.contains("image")) {
                                                mContext.get().encodeFileToBase64String(selected_file_path, mContext.get().storageActions.getFileSize(selected_file_path));
                                            } else {
                                                try {
                                                    InputStream in = mContext.get().getContentResolver().openInputStream(uri);
                                                    File fileOutPut = new File(mContext.get().getExternalFilesDir(storageActions.getStorageFolders(mContext.get(), "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(mContext.get(), " Files")), filename);
                                                    FileOutputStream fos = new FileOutputStream(fileOutPut);
                                                    byte buf[] = new byte[256];
                                                    if (in != null) {
                                                        do {
                                                            int numread = in.read(buf);
                                                            if (numread <= 0)
                                                                break;
                                                            fos.write(buf, 0, numread);
                                                        } while (true);
                                                        in.close();
                                                    }
                                                    fos.close();
                                                    Uri selectedPhotoURI = FileProvider.getUriForFile(mContext.get(), "com.valneza.enjaycrm.activity.provider", fileOutPut);
                                                    selected_file_path = selectedPhotoURI.getPath();
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                    InputStream in2 = mContext.get().getContentResolver().openInputStream(selectedPhotoURI);
                                                    Bitmap actuallyUsableBitmap = BitmapFactory.decodeStream(in2);

                                                    // Re-save the copied image as JPEG at quality 90
                                                    try {
                                                        FileOutputStream out = new FileOutputStream(fileOutPut);
                                                        if (actuallyUsableBitmap != null) {
                                                            actuallyUsableBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                                        }
                                                        out.flush();
                                                        out.close();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    mContext.get().encodeImageToBase64String(selected_file_path, storageActions.getFileSize(fileOutPut.length()));
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    storageActions.getFileNotAttachedError(mContext.get(), file.getName());
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                String file_name = file.getName();
                                mContext.get().map.put(file_name, fileSize);

                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (!mContext.get().map.isEmpty()) {
                    mContext.get().showError(mContext.get().map);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String selected_file_path) {
            AlertDialogCustom.dismissDialog(mContext.get());

            if (CheckOutActivity.attachmentList.size() > 0) {
                mContext.get().mAdapter = new AttachmentListAdapter(mContext.get(), CheckOutActivity.attachmentList, "", mContext.get().lvAttach);
                mContext.get().lvAttach.setAdapter(mContext.get().mAdapter);
                mContext.get().lvAttach.setVisibility(View.VISIBLE);
                Utils.setListViewHeightBasedOnChildren(mContext.get().lvAttach);
                mContext.get().mAdapter.notifyDataSetChanged();
                ToastMsgCustom.ShowSuccessMsg(mContext.get(), "File Attached Successfully");
            }
            if (mContext.get().map != null && mContext.get().map.size() > 0) {
                mContext.get().showError(mContext.get().map);
            }
        }
    }


    private void encodeFileToBase64String(String selected_file_path, double file_path) throws IOException {
        String filename = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);

        File direct = getExternalFilesDir(storageActions.getStorageFolders(this, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(this, " Files"));

        File original_file = new File(direct, filename);
        byte[] attachment = NoteAttachment.loadFile(original_file);
        byte[] encodedFile = Base64.encodeBase64(attachment, false);
        upload_file = new String(encodedFile);
        String file_name = original_file.getName();

        if (!file_name.equals("") && !upload_file.equals("")) {
            double remaining_file_size = 25000.0 - getSizeAttachedFile(attachmentList);
            if (remaining_file_size > file_path) {
                HashMap<String, String> attachmentData = new HashMap<>();
                attachmentData.put("filename", file_name);
                attachmentData.put("from", "checkout");
                attachmentData.put("fileSize", String.valueOf(file_path));
                attachmentData.put("path", selected_file_path);
                attachmentData.put("base64_string", upload_file);

                boolean is_file_exist = false;
                for (int k = 0; k < attachmentList.size(); k++) {
                    HashMap<String, String> itemAtList = attachmentList.get(k);
                    String path = itemAtList.containsKey("path") ? itemAtList.get("path") : "";
                    if (path != null && path.equals(selected_file_path)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastMsgCustom.ShowInfoMsg(getBaseContext(), getString(R.string.file_aready_attached));
                            }
                        });
                        is_file_exist = true;
                    }
                }
                if (!is_file_exist) {
                    attachmentList.add(attachmentData);
                }
            } else {
                this.map.put(file_name, (double) Math.round(file_path / 1024));
            }
        }
    }

}
