/*
 * Shows an app update prompt and, when the user accepts, either opens the app's store listing or,
 * for builds whose app name contains "Sukam", downloads and installs a new APK directly. The
 * direct path first needs permission to install unknown apps. It then fetches a JSON descriptor
 * with Volley, reads the download url, latestVersion and an optional force_update flag, and runs
 * DownloadFile. DownloadFile writes the file to app-specific external storage while a progress
 * dialog is shown, then hands it to the package installer. When the install permission is missing,
 * onActivityResult re-checks it on return and retries the flow. A force_update flag, from the
 * launching intent or the server, hides the "not now" option and turns back presses into a warning
 * dialog.
 */
package com.valneza.enjaycrm.activity.others;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAvailable extends AppCompatActivity {
    /**
     * Starts from the "force_update" intent extra in onCreate; a later server response that
     * carries the key overwrites it.
     */
    private boolean force_update = false;
    private AskPermission askPermission;
    /**
     * Both are filled from the JSON response before DownloadFile runs, and DownloadFile's progress
     * dialog title reads latestVersion.
     */
    private String update_url;
    private String latestVersion;
    private AndroidDataStorage androidDataStorage;
    /**
     * Static, so the queue is shared by every instance of this screen; it is built lazily from the
     * application context, not the activity.
     */
    private static RequestQueue stringRequestQueue;

    @Override
    public void onBackPressed() {
        if (!force_update) {
            super.onBackPressed();
        } else {
            // Under a forced update, back never closes the screen. The positive button retries the
            // update flow, and the negative button goes to the home screen instead of finishing
            // this activity.
            AlertDialogCustom.showWarningDialog(UpdateAvailable.this, getString(R.string.Update), getString(R.string.cancel), "App Update", getString(R.string.force_update_msg), false, new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {
                    AlertDialogCustom.dismissDialog(UpdateAvailable.this);
                    callUpdateAPI();
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(UpdateAvailable.this);
                    try {
                        // A new-task ACTION_MAIN intent with the HOME category brings up the
                        // launcher and sends the app to the background.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySharedPreference contextPlus = MySharedPreference.getInstance(this);
        // The stored theme is applied before setContentView so the layout is inflated with it.
        setTheme(contextPlus.getDataInt("Theme"));
        setContentView(R.layout.activity_update_availble);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings while the
        // preference is on.
        if (contextPlus.getBooleanData("APP_SCREEN_SECURED"))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        if (getIntent().hasExtra("force_update")) {
            force_update = getIntent().getBooleanExtra("force_update", false);
        } else {
            force_update = false;
        }
        askPermission = AskPermission.getInstance();
        TextView update_notNow = findViewById(R.id.update_notNow);
        androidDataStorage = new AndroidDataStorage().getInstance(this);
        // INVISIBLE rather than GONE keeps the layout space, so the rest of the screen does not
        // shift.
        if (force_update) {
            update_notNow.setVisibility(View.INVISIBLE);
        } else {
            update_notNow.setVisibility(View.VISIBLE);
        }

        update_notNow.setOnClickListener(v -> finish());

        Button update = findViewById(R.id.update);
        update.setOnClickListener(v -> {
            // Only builds whose app name contains "Sukam" install from a downloaded APK; every
            // other build opens the store listing.
            if (getString(R.string.app_name).contains("Sukam")) {
                if (askPermission.CheckPermission(UpdateAvailable.this, Constant.PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE)) {
                    // DownloadFile does not overwrite a file of the same name already in its
                    // folder, so the SukamUpdate folder is cleared before a new fetch.
                    androidDataStorage.deleteDirAndFiles(this, "SukamUpdate");
                    callUpdateAPI();
                } else {
                    // When the user comes back with this request code, onActivityResult checks
                    // again and calls callUpdateAPI if the permission was granted.
                    askPermission.TakePermission(UpdateAvailable.this, Constant.PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.valneza.enjaycrm.activity"));
                startActivity(intent);
            }
        });
    }

    /**
     * Repeats the build and permission checks from the button handler so it can also be called
     * from the back-press dialog and from onActivityResult.
     */
    private void callUpdateAPI() {
        if (getString(R.string.app_name).contains("Sukam")) {
            AskPermission askPermission1 = AskPermission.getInstance();
            if (askPermission1.CheckPermission(UpdateAvailable.this, Constant.PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE)) {
                // Issues a GET to the update_url resource. "url" and "latestVersion" are required:
                // if either is missing, getString throws JSONException, which is only logged, so
                // no download starts.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, getResources().getString(R.string.update_url), response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        update_url = jsonObject.getString("url");
                        latestVersion = jsonObject.getString("latestVersion");
                        // force_update is optional in the response; when the key is absent, the
                        // value from the intent is kept.
                        if (jsonObject.has("force_update")) {
                            force_update = jsonObject.getBoolean("force_update");
                        }
                        // The permission is checked again when the response arrives, because the
                        // request runs asynchronously.
                        if (askPermission1.CheckPermission(UpdateAvailable.this, Constant.PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE)) {
                            new DownloadFile(UpdateAvailable.this).execute(update_url);
                        } else {
                            askPermission1.TakePermission(UpdateAvailable.this, Constant.PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE);
                        }
                    } catch (final JSONException err) {
                        err.printStackTrace();
                    }

                }, error -> {
                    // A network failure only shows a toast with Volley's error message; nothing is
                    // retried.
                    ToastMsgCustom.ShowErrorMsg(getApplicationContext(), error.getMessage());
                });
                if (stringRequestQueue == null)
                    stringRequestQueue = Volley.newRequestQueue(getApplicationContext());
                stringRequestQueue.add(stringRequest);
            } else {
                askPermission1.TakePermission(UpdateAvailable.this, Constant.PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.valneza.enjaycrm.activity"));
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the unknown-sources request code is expected here; any other code throws
        // IllegalStateException.
        switch (requestCode) {
            case Constant.PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE:
                if (askPermission.CheckPermission(UpdateAvailable.this, Constant.PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE)) {
                    callUpdateAPI();
                } else {
                    ToastMsgCustom.ShowErrorMsg(this, "Please allow installation from Unknown Sources.");
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + requestCode);
        }
    }

    /**
     * Its type parameters are a URL as input, a percentage string as progress, and a status
     * message as result. A WeakReference to the activity means the task does not keep it alive.
     */
    private static class DownloadFile extends AsyncTaskCoroutine<String, String, String> {
        private final String folder;
        private final WeakReference<UpdateAvailable> mContext;
        private ProgressDialog progressDialog;
        private String fileName = "";

        public DownloadFile(UpdateAvailable context) {
            mContext = new WeakReference<>(context);
            // The target folder is the app-specific external files directory for the configured
            // storage folder plus "/SukamUpdate"; onPostExecute rebuilds the file path from this
            // same folder.
            folder = String.valueOf(context.getExternalFilesDir(new AndroidDataStorage().getInstance(context).getStorageFolders(context, "Sangam Mobile CRM") + "/SukamUpdate"));
        }

        @Override
        public String doInBackground(String... f_url) {
            String message;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The server-reported size is the divisor for the percentage. The data itself is
                // read through a second stream opened by url.openStream.
                int lengthOfFile = connection.getContentLength();
                try (InputStream input = new BufferedInputStream(url.openStream(), 16192)) {
                // The file name is the last path segment of the URL; for example,
                // ".../builds/app-release.apk" gives "app-release.apk".
                fileName = f_url[0].substring(f_url[0].lastIndexOf('/') + 1);
                if (fileName != null && !fileName.isEmpty()) {
                    // Same location that onPostExecute installs from
                    File file = new File(folder, fileName);
                    // An existing file is left as is and returns file_already_exists, which
                    // onPostExecute still treats as success and installs.
                    if (!file.exists()) {
                        File directory = new File(folder);
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }
                        try (OutputStream output = new FileOutputStream(file)) {
                        byte[] data = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // Gives a whole percentage; for a 2,000,000-byte file, after 500,000
                            // bytes total*100/length is 50,000,000/2,000,000 = 25.
                            int progress = (int) (total * 100 / lengthOfFile);
                            publishProgress("" + progress);
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        }
                        // The returned text doubles as a status code, because onPostExecute
                        // compares it with something_wrong to decide between installing and
                        // showing an error.
                        message = mContext.get().getString(R.string.app_downloaded_successfully);

                    } else {
                        message = mContext.get().getString(R.string.file_already_exists);
                    }
                } else {
                    // An empty message makes onPostExecute do nothing beyond closing the dialog.
                    message = "";
                }
                }
            } catch (Exception e) {
                message = mContext.get().getString(R.string.something_wrong);
                e.printStackTrace();
            }
            return message;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download starts. The dialog is non-cancelable so
            // the user cannot dismiss it while writing is in progress.
            if (!mContext.get().isDestroyed()) {
                progressDialog = new ProgressDialog(mContext.get());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.setTitle("Downloading " + mContext.get().getResources().getString(R.string.app_name) + mContext.get().latestVersion);
                progressDialog.show();
            }
        }

        @Override
        public void onPostExecute(String message) {
            super.onPostExecute(message);
            if (!mContext.get().isDestroyed()) {
                progressDialog.dismiss();
            }
            try {
                // A null or empty message does nothing; something_wrong shows an error toast; any
                // other message launches the installer on the file in folder.
                if (message != null && !message.isEmpty()) {
                    if (!message.equals(mContext.get().getString(R.string.something_wrong))) {
                        Intent install;
                        ToastMsgCustom.ShowInfoMsg(mContext.get(), message);
                        File file = new File(folder, fileName);
                        install = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri uri = FileProvider.getUriForFile(mContext.get(), "com.valneza.enjaycrm.activity.provider", file);
                            install.setDataAndType(uri, "application/vnd.android.package-archive");
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            // Before N, a plain file URI is accepted by the installer.
                            Uri fileUri = Uri.fromFile(file);
                            install.setDataAndType(fileUri, "application/vnd.android.package-archive");
                        }
                        mContext.get().startActivity(install);
                        // The update screen is closed once the installer has been started.
                        mContext.get().finish();
                    } else {
                        ToastMsgCustom.ShowErrorMsg(mContext.get(), message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            if (!mContext.get().isDestroyed() && progress != null) {
                // The percentage string is parsed back to an int for the horizontal dialog, whose
                // default maximum is 100.
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            }

        }
    }
}
