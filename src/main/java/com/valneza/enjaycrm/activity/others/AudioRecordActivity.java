/*
 * Record toggles between startRecording and stopRecording based on isRecording. Those two methods
 * share mediaRecorder, audioFile and isRecording with discardRecording and saveRecording. Both
 * discardRecording and saveRecording stop first, so the recorder is released before the file is
 * checked or deleted. timerTick reposts itself on the main-thread handler until stopRecording
 * removes it. onDestroy discards, which deletes audioFile unless saveRecording has already cleared
 * the reference to keep the file for the caller.
 */
package com.valneza.enjaycrm.activity.others;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records a voice note for a file field, opened from the attachment chooser of AndroidDataStorage
 * with the extra "field_name" once the microphone permission is granted. Record starts and stops
 * the recording into an AAC (.m4a) file in the app's " Files" folder, where the attachment code
 * looks files up by name. Save returns result code 444 with "filename", "field_name" and
 * "stored_path" (the file's absolute path). Back, or leaving without saving, discards the
 * recording.
 */
public class AudioRecordActivity extends AppCompatActivity {

    /**
     * The result code the attaching screens test for a recording.
     */
    private static final int RESULT_AUDIO = 444;

    /**
     * Bound to the main looper so timerTick updates timerView on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder mediaRecorder;
    private File audioFile;
    private boolean isRecording = false;
    private long startedAt;
    private String fieldName;
    private TextView timerView;
    private Button recordButton;

    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // The elapsed time comes from elapsedRealtime, so wall-clock changes do not affect it.
            // For example, 125,300 ms gives 125 s, shown as "02:05". Reposting every 500 ms keeps
            // the display at most half a second behind.
            long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
            timerView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySharedPreference myPreference = MySharedPreference.getInstance(this);
        setTheme(myPreference.getDataInt("Theme"));
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        fieldName = getIntent().getStringExtra("field_name");

        LinearLayout root = Utils.rootWithToolbar(this, "Record Audio");

        timerView = new TextView(this);
        timerView.setTextSize(40);
        timerView.setGravity(Gravity.CENTER);
        timerView.setText("00:00");
        // A height of 0 with weight 1 makes the timer fill the space above the button row.
        root.addView(timerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        recordButton = new Button(this);
        recordButton.setText("Record");
        recordButton.setOnClickListener(v -> {
            if (isRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        });
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> saveRecording());
        // Width 0 with equal weights splits the row evenly between Record and Save.
        buttons.addView(recordButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /**
     * A new recording replaces the previous one.
     */
    private void startRecording() {
        AndroidDataStorage storage = new AndroidDataStorage();
        // getExternalFilesDir returns null when external storage is not available, and the next
        // check handles that case.
        File dir = getExternalFilesDir(storage.getStorageFolders(this, "Sangam Mobile CRM") + "/" + storage.getStorageFolders(this, " Files"));
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            ToastMsgCustom.ShowErrorMsg(this, "Storage is not available.");
            return;
        }
        // The old recording is discarded only after the storage check passes. If storage fails,
        // the previous file is kept.
        discardRecording();
        audioFile = new File(dir, "Audio_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".m4a");
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs the source, format, encoder and output file set in this order
            // before prepare and start. A call out of order, or a missing microphone, throws, and
            // the catch below handles it.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // audioFile is cleared so that a later Save reports that nothing was recorded.
            mediaRecorder.release();
            mediaRecorder = null;
            audioFile = null;
            ToastMsgCustom.ShowErrorMsg(this, "Cannot start recording.");
            return;
        }
        isRecording = true;
        startedAt = SystemClock.elapsedRealtime();
        recordButton.setText("Stop");
        // post runs the first tick at once, and it then repeats itself every half second.
        handler.post(timerTick);
    }

    private void stopRecording() {
        // The timer is removed first so no tick runs after recording ends.
        handler.removeCallbacks(timerTick);
        isRecording = false;
        recordButton.setText("Record");
        if (mediaRecorder != null) {
            try {
                // stop throws a RuntimeException when no valid audio was captured. The reference
                // is cleared only if the delete succeeds.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopping right after starting leaves no valid file.
                if (audioFile != null && audioFile.delete()) {
                    audioFile = null;
                }
            }
            // The recorder is released whether or not stop succeeded, because a stopped
            // MediaRecorder cannot be started again.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void discardRecording() {
        if (isRecording) {
            stopRecording();
        }
        if (audioFile != null && audioFile.exists()) {
            audioFile.delete();
        }
        audioFile = null;
    }

    private void saveRecording() {
        if (isRecording) {
            stopRecording();
        }
        // This covers three cases: nothing recorded, a failed start, and a file removed after a
        // failed stop.
        if (audioFile == null || !audioFile.exists()) {
            ToastMsgCustom.ShowWarningMsg(this, "Please record before saving.");
            return;
        }
        Intent result = new Intent();
        result.putExtra("filename", audioFile.getName());
        result.putExtra("field_name", fieldName);
        result.putExtra("stored_path", audioFile.getAbsolutePath());
        setResult(RESULT_AUDIO, result);
        // Kept: the caller attaches it.
        audioFile = null;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // After a save, audioFile is null and nothing is deleted. After Back, or any other exit,
        // the recording file is removed.
        discardRecording();
        super.onDestroy();
    }
}
