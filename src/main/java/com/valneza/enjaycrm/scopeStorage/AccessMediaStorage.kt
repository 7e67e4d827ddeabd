/*
 * Stores, finds, deletes and captures files in a SangamMobileCRM folder in shared storage. On
 * Android 10 (Q) and later it goes through MediaStore rows and content URIs; on older versions it
 * works with plain File paths. Most methods that touch storage branch on SDK_INT themselves, so
 * callers use one API on every version. Files arrive either as Base64 text written by
 * createFolderAndFile, or through openIntentChooser, which starts a picker, the camera or
 * SignatureActivity tagged with the request-code fields. The camera path records its target in
 * CapturedImagePath, so the same instance must be kept from launching the camera until
 * ReturnCapturedImagePath is read.
 */
package com.valneza.enjaycrm.scopeStorage

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.valneza.enjaycrm.custom.ToastMsgCustom
import com.hbb20.R
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class AccessMediaStorage {
    /**
     * Request codes passed to startActivityForResult or requestPermissions; the calling Activity
     * tells results apart by these values, so they must stay distinct.
     */
    val PICK_FILE_REQUEST = 1
    val CAMERA_PIC_REQUEST = 2
    val DIGITAL_SIGNATURE = 3
    /**
     * Set by both createImageFile variants: an absolute file path below Q, but only the display
     * name on Q and later. It stays empty until a camera capture has been prepared.
     */
    var CapturedImagePath = ""

    val PERMISSION_REQUEST_CODE = 4

    lateinit var context: Context

    /**
     * Stores the context on the instance this is called on, then returns a separately constructed
     * AccessMediaStorage.
     */
    fun getInstance(mcontext: Context): AccessMediaStorage {
        context = mcontext
        return AccessMediaStorage()
    }

    /**
     * On Q and later this checks ACCESS_MEDIA_LOCATION, below Q it checks WRITE_EXTERNAL_STORAGE;
     * it is true only when that one permission is granted.
     */
    fun checkPermissionForAccessMedia(context: Context): Boolean {
        val result: Int
        result = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_MEDIA_LOCATION)
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks for the same permission that checkPermissionForAccessMedia checks. The context must be
     * an Activity or the cast throws ClassCastException; the answer arrives later in that
     * Activity's permission callback with code 4.
     */
    fun requestPermissionForAccessMedia(context: Context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(Manifest.permission.ACCESS_MEDIA_LOCATION),
                PERMISSION_REQUEST_CODE
            )
        } else {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * Decodes Base64String and writes the bytes as fileName under the SangamMobileCRM/FolderName
     * folder, returning the resulting File. Bad Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    @Throws(IOException::class)
    fun createFolderAndFile(
        context: Context, FolderName: String, fileName: String, Base64String: String
    ): File {

        // Takes the text after the first dot: "report.pdf" gives "pdf", "a.tar.gz" gives "tar",
        // and a name with no dot throws IndexOutOfBoundsException.
        val ext = fileName.split(".")[1]
        // On Q and later the file is a MediaStore row under Documents/SangamMobileCRM/FolderName/,
        // and the bytes go through the row's content URI rather than through a File.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext))
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOCUMENTS + "/SangamMobileCRM/" + FolderName + "/"
                )
            }
            // The path is read from the MediaStore row that this insert creates.
            val uri = context.contentResolver.insert(MediaStore.Files.getContentUri("external"), values)!!
            // If the row has no path, path!! throws
            // NullPointerException.
            val path = context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
            var ImageFile: File? = null
            ImageFile = File(path!!)
            FileProvider.getUriForFile(
                context,
                "com.valneza.enjaycrm.activity.provider",
                ImageFile
            )
            // Decoding happens only after the row exists, so a decode failure leaves an empty row
            // behind.
            val bytes = Base64.decode(Base64String, Base64.DEFAULT)

            // The output stream comes from the content URI; use closes it even if the write
            // throws.
            val fileOuputStream = DataOutputStream(context.contentResolver.openOutputStream(uri)!!)
            fileOuputStream.use {
                fileOuputStream.write(bytes)
                fileOuputStream.flush()
            }
            return ImageFile
        } else {
            // Below Q the folder lives at the root of external storage, and mkdirs also creates a
            // missing SangamMobileCRM parent.
            val file = File(
                Environment.getExternalStorageDirectory().toString() + "/SangamMobileCRM/" + FolderName + "/"
            )
            if (!file.exists()) {
                file.mkdirs()
            }
            val bytes = Base64.decode(Base64String, Base64.DEFAULT)

            // FileOutputStream replaces any existing file of the same name.
            val file2 = File(file, fileName)
            val fileOuputStream = DataOutputStream(FileOutputStream(file2))
            fileOuputStream.use {
                fileOuputStream.write(bytes)
                fileOuputStream.flush()
            }
            // Builds the same path as file2, so after a successful write the file exists and
            // createNewFile is skipped.
            val fs = File(
                Environment.getExternalStorageDirectory()
                    .toString() + "/SangamMobileCRM/" + FolderName + "/" + fileName
            )
            if (!fs.exists()) {
                try {
                    fs.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return fs
        }
    }

    /**
     * Returns a URI for FolderName: on Q and later the URI of a new MediaStore row (null if the
     * insert fails), below Q a FileProvider URI for the directory.
     */
    fun createFolder(context: Context, FolderName: String): Uri? {
        var newUri: Uri? = null
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                // No MIME type is put, and the relative path has no trailing slash, unlike the
                // paths built by createFolderAndFile and GetPathOfFile.
                put(MediaStore.MediaColumns.DISPLAY_NAME, FolderName)
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOCUMENTS + "/SangamMobileCRM/" + FolderName
                )
            }
            newUri =
                context.contentResolver.insert(MediaStore.Files.getContentUri("external"), values)
        } else {
            // This path is spelled "Sangam Mobile CRM" with spaces, so it is a different directory
            // from the "SangamMobileCRM" one the other methods use.
            val file = File(
                Environment.getExternalStorageDirectory().toString() + "/Sangam Mobile CRM/" + FolderName + "/"
            )
            if (!file.exists()) {
                // mkdir creates only the last level; if the parent is missing it returns false and
                // nothing is created.
                file.mkdir()
            }

            newUri = FileProvider.getUriForFile(
                context,
                "com.valneza.enjaycrm.activity.provider",
                file
            )
        }
        return newUri
    }

    /**
     * Shows a six-item list whose index picks the action. Items 0 to 3 all report back under
     * PICK_FILE_REQUEST, so the caller cannot tell picker types apart by request code.
     */
    fun openIntentChooser(context: Activity, fieldName: String) {

        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(context)
        alertDialog.setTitle("Choose Attachment Type")

        var option = arrayOf(
            "Image", "Video", "Audio", "Document", "Camera",
            "Signature"
        )
        alertDialog.setItems(option) { dialog, which ->
            when (which) {
                0 -> {
                    val takePictureIntent =
                        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    takePictureIntent.type = "*/*"
                    takePictureIntent.putExtra(
                        Intent.EXTRA_MIME_TYPES,
                        arrayOf<String>("image/*")
                    )
                    takePictureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    takePictureIntent.action = Intent.ACTION_GET_CONTENT
                    context.startActivityForResult(
                        Intent.createChooser(takePictureIntent, "Select Picture"),
                        PICK_FILE_REQUEST
                    )
                }

                // Items 1 to 3 also end up as ACTION_GET_CONTENT, each with a single selection and
                // its own MIME type.
                1 -> {
                    val takePictureIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    takePictureIntent.type = "video/*"
                    takePictureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                    takePictureIntent.action = Intent.ACTION_GET_CONTENT
                    context.startActivityForResult(
                        Intent.createChooser(takePictureIntent, "Select Video"),
                        PICK_FILE_REQUEST
                    )
                }

                2 -> {
                    val takePictureIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    takePictureIntent.type = "audio/*"
                    takePictureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                    takePictureIntent.action = Intent.ACTION_GET_CONTENT
                    context.startActivityForResult(
                        Intent.createChooser(takePictureIntent, "Select Audio"),
                        PICK_FILE_REQUEST
                    )
                }

                3 -> {
                    val takePictureIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    takePictureIntent.type = "application/*"
                    takePictureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                    takePictureIntent.action = Intent.ACTION_GET_CONTENT
                    context.startActivityForResult(
                        Intent.createChooser(takePictureIntent, "Select Document"),
                        PICK_FILE_REQUEST
                    )
                }

                // Without the permission this only sends the request; nothing here retries, so the
                // user has to choose Camera again once it is granted.
                4 -> {
                    if (checkPermissionForAccessMedia(context)) {
                        dispatchTakePictureIntent(context)
                    } else {
                        requestPermissionForAccessMedia(context)
                    }

                }

                // SignatureActivity gets the field name under "field_name", and its result returns
                // under DIGITAL_SIGNATURE.
                5 -> {
                    val i = Intent(context, SignatureActivity::class.java)

                    i.putExtra("field_name", fieldName);
                    context.startActivityForResult(i, DIGITAL_SIGNATURE);


                }
            }
        }
        val dialog = alertDialog.create()
        dialog.show()
    }

    /**
     * Creates the camera's output target first and passes it as EXTRA_OUTPUT, so the full-size
     * photo is written there. If no app handles ACTION_IMAGE_CAPTURE, nothing happens.
     */
    private fun dispatchTakePictureIntent(context: Activity) {

        var photoFile: File? = null
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(context.packageManager) != null) {

            val imageUri: Uri?
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // If the MediaStore insert returns null, neither the toast nor the camera is
                // shown.
                imageUri = createImageFile(context)
                if (imageUri != null) {
                    ToastMsgCustom.ShowSuccessMsg(context, "File Created Successfully..")
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    context.startActivityForResult(takePictureIntent, CAMERA_PIC_REQUEST)
                }
            } else {
                // An IOException from createImageFile is not caught here and passes on to the
                // dialog click handler.
                photoFile = createImageFile()
                ToastMsgCustom.ShowSuccessMsg(context, "File Created Successfully..")
                imageUri = FileProvider.getUriForFile(
                    context,
                    "com.valneza.enjaycrm.activity.provider",
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                context.startActivityForResult(takePictureIntent, CAMERA_PIC_REQUEST)
            }
        }
    }

    /**
     * Makes an empty temp file in SangamMobileCRM/" Files" (note the leading space).
     * createTempFile adds random digits between the "JPEG_Camera_<timestamp>_" prefix and ".jpg",
     * so names stay unique within one second.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_Camera_" + timeStamp + "_"

        val mediaStorageDir = File(
            Environment.getExternalStorageDirectory()
                .toString() + "/SangamMobileCRM/" + " Files/"
        )

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }

        val image = File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            mediaStorageDir /* directory */
        )
        // Camera results read this absolute path via ReturnCapturedImagePath.
        CapturedImagePath = image.getAbsolutePath()
        return image
    }

    /**
     * Inserts an image/jpeg MediaStore row on Q and later and returns its URI; below Q, or if the
     * insert fails, it returns null.
     */
    private fun createImageFile(context: Activity): Uri? {
        var uri: Uri? = null

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "JPEG_Camera_$timeStamp" + ".jpg"

            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOCUMENTS + "/SangamMobileCRM/ Files/"
                )
            }
            uri = context.contentResolver.insert(MediaStore.Files.getContentUri("external"), values)
            // Only the display name is stored. With no random suffix, two captures in the same
            // second get the same name.
            CapturedImagePath = imageFileName
            return uri
        }
        return uri
    }

    /**
     * Looks up the DATA path of the row named imageFileName in
     * Documents/SangamMobileCRM/FolderName/. Below Q, or when nothing matches, it returns null.
     */
    public fun GetPathOfFile(context: Context, imageFileName: String, FolderName: String): String? {
        var path: String = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val collection = MediaStore.Files.getContentUri("external")

            val projection = arrayOf(
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME
            )
            // Exact match on RELATIVE_PATH, so the trailing slash in the argument must match the
            // stored path. The " Files" folder name matches rows made by the Q camera path.
            val selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?"
            val selectrionArgs =
                arrayOf(Environment.DIRECTORY_DOCUMENTS + "/SangamMobileCRM/" + FolderName + "/")
            val cursor = context.contentResolver.query(
                collection,
                projection,
                selection,
                selectrionArgs,
                null
            )

            var fileName: String = ""
            if (cursor != null) cursor.use {
                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        fileName = cursor.getString(
                            cursor
                                .getColumnIndexOrThrow(
                                    MediaStore
                                        .MediaColumns
                                        .DISPLAY_NAME
                                )
                        )
                        // The first row with an equal display name wins; later duplicates are
                        // ignored.
                        if (fileName.equals(imageFileName)) {
                            path = cursor.getString(
                                cursor
                                    .getColumnIndexOrThrow(
                                        MediaStore
                                            .MediaColumns
                                            .DATA
                                    )
                            )
                            return path
                        }


                    }
                }
            }
        }
        return null
    }

    /**
     * Empty until a capture has been prepared on this same instance.
     */
    public fun ReturnCapturedImagePath(): String {
        return CapturedImagePath
    }

    /**
     * Makes a temp JPEG in the app-specific external files directory. If getExternalFilesDir
     * returns null, createTempFile falls back to the system temp directory.
     */
    @Throws(IOException::class)
    private fun createImageInAndroidData(context: Activity): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = context.getExternalFilesDir("Camera Image/")
        val image = File.createTempFile(
            "ScopeStorage_Camera_" + timeStamp + "_",  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )

        CapturedImagePath = image.getAbsolutePath()
        return image
    }

    /**
     * Gives the size in KiB: 2048 bytes gives 2.0. A missing file has length 0, so it gives 0.0.
     */
    private fun GetFileSize(selected_file_path: String): Double {
        val file = File(selected_file_path)
        val file_size = file.length().toDouble()
        return (file_size / 1024)
    }

    /**
     * Does nothing unless checkPermissionForAccessMedia passes. The folder itself is kept and only
     * its entries are removed.
     */
    fun DeleteDirAndFiles(context: Activity, FolderName: String) {
        if (checkPermissionForAccessMedia(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // Only _ID is needed, because each row is deleted through the collection URI with
                // that ID appended.
                val projection = arrayOf(MediaStore.MediaColumns._ID)

                val queryUri = MediaStore.Files.getContentUri("external")

                val selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?"
                val selectionArgs =
                    arrayOf(Environment.DIRECTORY_DOCUMENTS + "/SangamMobileCRM/" + FolderName + "/")

                val cursor =
                    context.contentResolver.query(queryUri, projection, selection, selectionArgs, null)
                if (cursor != null) {
                    if (cursor.count > 0) {
                        while (cursor.moveToNext()) {
                            val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                            val deleteUri = ContentUris.withAppendedId(queryUri, id)

                            // The number of deleted rows is ignored, so a failed delete goes
                            // unreported.
                            context.contentResolver.delete(deleteUri, null, null)
                        }
                    }
                    cursor.close()
                }

            } else {
                // Below Q the folder name comes from the app_name string of the imported R class,
                // not from a fixed "SangamMobileCRM".
                val path: File = File(
                    Environment.getExternalStorageDirectory().toString() + "/" + context.getResources().getString(R.string.app_name) + "/" + FolderName + "/"
                )

                if (path.isDirectory()) {
                    val child = path.list()
                    if (child != null) {
                        // Only direct children are deleted; File.delete returns false for a
                        // non-empty subdirectory, which is then left as it is.
                        for (children in child) {
                            File(path, children).delete()
                        }
                    }
                }
            }
        }
    }
}
