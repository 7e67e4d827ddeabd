package com.valneza.enjaycrm.scopeStorage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Digital signature for a file field, opened from the attachment chooser of AndroidDataStorage
 * and AccessMediaStorage with the extra "field_name". The user signs with a finger; Save writes
 * the signature as a JPEG on white into the app's " Files" folder, where the attachment code looks
 * files up by name, and returns result code 333 with "filename", "field_name" and "stored_path"
 * (the file's absolute path). Back returns nothing.
 */
public class SignatureActivity extends AppCompatActivity {

    /**
     * The result code the attaching screens test for a signature.
     */
    private static final int RESULT_SIGNATURE = 333;

    private SignaturePad signaturePad;
    private String fieldName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySharedPreference myPreference = MySharedPreference.getInstance(this);
        setTheme(myPreference.getDataInt("Theme"));
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        fieldName = getIntent().getStringExtra("field_name");

        LinearLayout root = Utils.rootWithToolbar(this, "Signature");

        signaturePad = new SignaturePad(this);
        root.addView(signaturePad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button clear = new Button(this);
        clear.setText("Clear");
        clear.setOnClickListener(v -> signaturePad.clear());
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> saveSignature());
        buttons.addView(clear, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void saveSignature() {
        if (signaturePad.isEmpty()) {
            ToastMsgCustom.ShowWarningMsg(this, "Please sign before saving.");
            return;
        }
        AndroidDataStorage storage = new AndroidDataStorage();
        File dir = getExternalFilesDir(storage.getStorageFolders(this, "Sangam Mobile CRM") + "/" + storage.getStorageFolders(this, " Files"));
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            ToastMsgCustom.ShowErrorMsg(this, "Storage is not available.");
            return;
        }
        String filename = "Signature_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, filename);
        try (FileOutputStream out = new FileOutputStream(file)) {
            signaturePad.getSignatureBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            ToastMsgCustom.ShowErrorMsg(this, "Cannot save the signature.");
            return;
        }
        Intent result = new Intent();
        result.putExtra("filename", filename);
        result.putExtra("field_name", fieldName);
        result.putExtra("stored_path", file.getAbsolutePath());
        setResult(RESULT_SIGNATURE, result);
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

    /**
     * White drawing surface that records finger strokes as one path.
     */
    static class SignaturePad extends View {

        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean empty = true;

        SignaturePad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        boolean isEmpty() {
            return empty;
        }

        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        Bitmap getSignatureBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    // A tap alone leaves a dot.
                    path.lineTo(x + 0.1f, y + 0.1f);
                    empty = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }
    }
}
