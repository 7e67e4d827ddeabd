/*
 * Shrinks images so the longer side is at most 1280 pixels, turns them upright from their EXIF
 * orientation and writes them as JPEG into an app-specific external folder. It also sends Volley
 * POST requests that upload note attachment data or ask for a download. Results come back through
 * VolleyResponseListener. The context reference and the request queue are static, so the static
 * helpers and queue creation depend on an earlier getInstance call whose context is still alive.
 * Each new instance replaces the context that those static parts see.
 */
package com.valneza.enjaycrm.webservices;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every getInstance call creates a new object and overwrites the static context, so static code
 * always works with the context from the most recent caller.
 */
public class NoteAttachment {

    final MySharedPreference myPreference;
    /**
     * Shared by all instances and created on the first send, from whichever context is current at
     * that moment.
     */
    private static RequestQueue requestQueue;
    /**
     * A weak reference, so this class does not keep an activity alive. Once that context is
     * collected, mContext.get() returns null.
     */
    private static WeakReference<Context> mContext;
    private NoteAttachment(Context context)
    {
        this.myPreference= MySharedPreference.getInstance(context);
        this.mContext = new WeakReference<>(context);
    }

    public static NoteAttachment getInstance(Context context)
    {
        return new NoteAttachment(context);
    }



    /**
     * Reads the whole file into one array sized from file.length(). The loop is needed because a
     * single read may return fewer bytes than asked. If the stream ends before the array is full,
     * an IOException is thrown instead of a partly filled array being returned.
     */
    public static byte[] loadFile(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {

        long length = file.length();
        // Narrowed to int because Java arrays are indexed by int.
        int intLength = (int) length;

        byte[] bytes = new byte[intLength];

        int offset = 0;
        int numRead = 0;

        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }


        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        return bytes;
        }
    }

    //image from local source file
    public static void compressImageOrSignature(String filePath, String fileName) {
        // Stays null if the target bitmap cannot be allocated. In that case drawing and rotation
        // are skipped, but the output file is still opened and created empty.
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        // With bounds-only decoding this returns no bitmap and only fills options.outWidth and
        // outHeight. The bitmap itself is decoded later.
        Bitmap bmp = BitmapFactory.decodeFile(filePath,options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        int f = 1280; // max size of the longer side

//        by setting this field as true, the actual bitmap pixels are not loaded in the memory.
//       Just the bounds are loaded. If you want the bitmap as well,
//       set this flag to false


        float ratio = actualWidth/(float) actualHeight;

        //width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > f|| actualWidth > f)
        {
            // Portrait case: a 3000x4000 image has ratio 0.75, so the width becomes
            // (int)(1280/4000*3000) = 960 and the height 1280. Images within 1280 on both sides
            // keep their size.
            if(ratio < 1)
            {
                actualWidth = (int) (f / (float) actualHeight * actualWidth);
                actualHeight = (int) f;
            }
            else if(ratio > 1) {
                // Landscape case: a 4000x3000 image becomes 1280 wide and (int)(1280/4000*3000) =
                // 960 high.
                actualHeight = (int) (f / (float) actualWidth * actualHeight);
                actualWidth = (int) f;
            } else
            {
                // A square image larger than the limit becomes 1280x1280.
                actualHeight = (int)f;
                actualWidth = (int)f;
            }
        }

        //setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        //inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        //this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KiB scratch buffer for the decoder to use while reading.
        options.inTempStorage = new byte[16 * 1024];

        // If this decode runs out of memory, bmp keeps the null from the bounds pass. The draw
        // below then throws, and the outer catch ends the method before any file is opened.
        try{
            //load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        }
        catch(OutOfMemoryError exception){
            exception.printStackTrace();

        }
        try{
            // After the second decode, outWidth/outHeight hold the subsampled size. The target
            // bitmap has the final size, so ratioX/ratioY stretch the decoded image to fit it.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        }
        catch(OutOfMemoryError exception){
            exception.printStackTrace();
        }

        // Example: a decoded 2000x1500 bitmap with a 1280x960 target gives ratioX = ratioY = 0.64.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        // The scale is centred on the target's middle, and the source is drawn centred on that
        // same point. The scaled image therefore spans exactly 0..actualWidth by 0..actualHeight.
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        try{
            if (scaledBitmap != null) {
                Canvas canvas = new Canvas(scaledBitmap);
                canvas.setMatrix(scaleMatrix);
                // FILTER_BITMAP_FLAG smooths pixels while they are scaled.
                canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2.0f, middleY - bmp.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
            }


            //check the rotation of the image and display it properly
            ExifInterface exif;
            try {
                // Orientation is read from the original file, because the decoded pixels do not
                // apply EXIF. A missing tag gives the default 0, which means no rotation.
                exif = new ExifInterface(filePath);

                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, 0);
                Matrix matrix = new Matrix();
                // Values 6, 3 and 8 map to 90, 180 and 270 degrees. Any other value leaves the
                // matrix as identity, so the pixels are copied unrotated.
                if (orientation == 6) {
                    matrix.postRotate(90);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                }
                if (scaledBitmap != null) {
                    // For 90 and 270 degrees this swaps the dimensions, so a 960x1280 bitmap comes
                    // out 1280x960.
                    scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            // The destination path depends on the static context. Opening the stream creates the
            // file or truncates an existing one with that name.
            String filepath = getFilename(fileName);
            try (FileOutputStream out = new FileOutputStream(filepath)) {

                //write the compressed bitmap at the destination specified by filename.
                if (scaledBitmap != null) {
                    // Quality is 99 of 100, so the size reduction comes mainly from the smaller
                    // pixel dimensions.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 99, out);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch(Exception e)
        {
            // Every failure ends here after logging. The method returns normally either way.
            e.printStackTrace();
        }

    }

    /**
     * If the source is larger than the target, the sample size starts at the smaller of the
     * rounded height and width ratios. It is then raised by one while the subsampled pixel count
     * is above twice the target area. Example: a 4000x3000 source for 1280x960 gives
     * min(round(3.125), round(3.125)) = 3. Then 12,000,000/9 ≈ 1.33 million is below the cap of
     * 2,457,600, so 3 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        // Raw height and width of image

        final int height = options.outHeight;
        final int width = options.outWidth;

        // Stays 1 when the source already fits, unless the pixel-cap loop below raises it.
        int inSampleSize = 1;
        float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height;
            final int halfWidth = width;


            // Math.round can round down, e.g. a 1.4 ratio gives 1. The loop below then decides
            // whether a larger step is needed.
            inSampleSize = Math.min(Math.round(halfHeight / reqHeight), Math.round(halfWidth / reqWidth));


        }

        // Compares against the square of the sample size, because subsampling divides both width
        // and height.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Builds a path inside the app's external files directory, under a folder name joined from two
     * getStorageFolders results with a slash. The directory is created on first use.
     */
    public static String getFilename(String filename) {

        // Needs a live context from an earlier getInstance call. mContext is read several times
        // here.
        AndroidDataStorage storage =  new AndroidDataStorage().getInstance(mContext.get());
        File storage_dir = mContext.get().getExternalFilesDir(storage.getStorageFolders(mContext.get(), "Sangam Mobile CRM") + "/" + storage.getStorageFolders(mContext.get(), " Files"));
        if(!storage_dir.exists()  ){
            // mkdirs also creates any missing parent folders. Its result is not checked, so a
            // failure only shows up when the output stream is opened.
            storage_dir.mkdirs();
        }

        String uriSting =  storage_dir.getPath() + "/" + filename;
        return uriSting;

    }


    /**
     * Runs the same resize, rotate and JPEG steps as the static overload, after first turning a
     * content Uri into a file path. It has no null checks around the bitmaps and no outer catch,
     * so a failed decode raises an exception to the caller.
     */
    public void compressImageOrSignature(Uri path, String fileName){
        String filePath = getRealPathFromURI(path);
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath,options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
//        by setting this field as true, the actual bitmap pixels are not loaded in the memory.
//       Just the bounds are loaded. If you want the bitmap as well,
//       set this flag to false

        int f = 1280;

        float ratio = actualWidth/(float) actualHeight;
        // Same size limits as the static overload. An image exactly 1280 on its longer side keeps
        // its size.
        if (actualHeight > f|| actualWidth > f)
        {
            if(ratio < 1)
            {
                actualWidth = (int) (f / (float) actualHeight * actualWidth);
                actualHeight = (int) f;
            }
            else if(ratio > 1)
                {
                actualHeight = (int) (f / (float) actualWidth * actualHeight);
                actualWidth = (int) f;
            }
            else
            {
                actualHeight = (int)f;
                actualWidth = (int)f;

            }
        }
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try{
            //load the bitmap from its path

            bmp = BitmapFactory.decodeFile(filePath, options);
        }
        catch(OutOfMemoryError exception){
            exception.printStackTrace();

        }
        try{
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);

        }
        catch(OutOfMemoryError exception){
            exception.printStackTrace();
        }

        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // Here the centre offsets use integer division. For odd widths the offset differs by half
        // a pixel from the float version in the static overload.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth()/2, middleY - bmp.getHeight()/2, new Paint(Paint.FILTER_BITMAP_FLAG));


        //check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();

            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // Runs only after the EXIF read succeeds. On an IOException the unrotated bitmap is
            // written.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (IOException e) {
            e.printStackTrace();
        }


        String filepath = getFilename(fileName);
        try (FileOutputStream out = new FileOutputStream(filepath)) {

//          write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 99, out);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the content resolver for the Uri and returns the MediaStore DATA column of the first
     * row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;

        // contentUri is queried as given. If the resolver returns no cursor, its path
        // is returned as the file path.
        Uri uri = contentUri;

        Cursor cursor = mContext.get().getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            res =  uri.getPath();
        }
        else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
            cursor.close();
        }

        return res;
    }
    /**
     * Posts JSON of the form {rest_data:{module_name, id, name_value_list}} to url +
     * /api/v1/set-noteattachment. On success it clears the cache through Background.deleteCache
     * and then passes the raw response to the listener. On error the listener gets the message
     * built by VolleyErrorHelper.
     */
    public void uploadAttachment(final String url, final String parent_id, final String Module_name, final Map<String, Object> name_value_list, VolleyResponseListener listener)
    {

        final String urlPostNoteAttachment = url + "/api/v1/set-noteattachment";
        StringRequest postRequest = new StringRequest(Request.Method.POST, urlPostNoteAttachment,
                response -> {
                    Log.e("set-noteattachment", "response :" + response);
                    // The weak context may be gone by the time the response arrives. The cache
                    // step is then skipped, but the listener is still called.
                    if(mContext.get() != null) {
                        Background.deleteCache(mContext.get());
                    }
                    listener.onResponse(response);
                },
                error -> {
                    Log.e("set-noteattachment","error :"+ error);
                    listener.onError(VolleyErrorHelper.getMessage(error,mContext.get()));
                }
        ) {
            @Override
            public byte[] getBody() {
                LinkedHashMap<String, Object> body = new LinkedHashMap<>();
                body.put("module_name", Module_name);
                body.put("id", parent_id);
                body.put("name_value_list", name_value_list);
                Map<String, Object> repos_data = new LinkedHashMap<>();
                repos_data.put("rest_data", body);
                Log.e("set-noteattachment", "request :" + new JSONObject(repos_data).toString());


                // getBytes uses the platform default charset, which is UTF-8 on Android.
                return new JSONObject(repos_data).toString().getBytes();
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                // Volley reads the headers when it sends the request, so the stored token is read
                // at that moment rather than when the request was built.
                params.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String json = gson.toJson(params);
                return params;
            }
        };
        // Allows a 90-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The first send creates the queue from the current context, so mContext.get() must be
        // non-null on that call.
        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.get());
        }
        requestQueue.add(postRequest);
        // The tag is the string "TAG", not a context, so cancelRequest(context) does not cancel
        // this upload.
        postRequest.setTag("TAG");

    }
    /**
     * Posts {rest_data:{id, file_id}} to url + /api/v1/get-notedownload and passes the raw
     * response string to the listener. No file is written here.
     */
    public  void downloadAttachment(String url, String recode_id, String field_id, VolleyResponseListener listener) {
        final String urlDownloadAttachment = url + "/api/v1/get-notedownload";
        StringRequest postRequest = new StringRequest(Request.Method.POST, urlDownloadAttachment,
                response -> {
                    if(mContext.get() != null) {
                        Background.deleteCache(mContext.get());
                    }
                    Log.e("DownloadAttachment", " resp = " + response);
                    listener.onResponse(response);

                }, error -> {
            listener.onError(VolleyErrorHelper.getMessage(error,mContext.get()));

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String json = gson.toJson(params);
                return params;
            }

            @Override
            public byte[] getBody() {
                Map<String, Object> repos_data = new HashMap<>();

                Map<String, String> body = new LinkedHashMap<>();
                body.put("id", recode_id);
                body.put("file_id", field_id);

                repos_data.put("rest_data", body);
                Log.e("DownloadAttachment", " Req =  " + new JSONObject(repos_data));
                return new JSONObject(repos_data).toString().getBytes();


            }





        };



        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Unlike the upload, nothing is sent once the context has been collected. No queue is
        // created, the request is dropped and the listener is never called.
        if (requestQueue == null && mContext.get() != null) {
            requestQueue = Volley.newRequestQueue(mContext.get());
        }
        if(mContext.get() != null) {
            requestQueue.add(postRequest);
            // Tagged with the context, so cancelRequest with that same context cancels it.
            postRequest.setTag(mContext.get());
        }


    }
    /**
     * Cancels queued and in-flight requests whose tag equals the given context. A null context or
     * an unused queue makes this do nothing.
     */
    public void cancelRequest(Context context)
    {
        if(requestQueue != null && context != null)
            requestQueue.cancelAll(context);


    }
    /**
     * Volley delivers both callbacks on the main thread.
     */
    public interface VolleyResponseListener {
        void onResponse(String response);

        void onError(String message);
    }
}
