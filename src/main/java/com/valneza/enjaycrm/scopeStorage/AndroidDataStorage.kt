/*
 * Keeps attachment files in app-specific external storage, where every folder path is built as
 * getExternalFilesDir("<first name>/<second name>") from names that getStorageFolders maps from
 * fixed keys. Files come in from Base64 text, camera temp files, copied content URIs or signature
 * and audio activities, and go out as Base64 text, size values or viewer intents.
 * openIntentChooser and dispatchTakePictureIntent start activities with the request-code fields,
 * so the calling Activity must match those codes in onActivityResult. capturedImagePath is shared
 * per instance: the image-creating methods set it and returnCapturedImagePath reads it, so both
 * calls must use one instance.
 */
package com.valneza.enjaycrm.scopeStorage

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Base64
import android.util.Log

import androidx.core.content.FileProvider

import com.valneza.enjaycrm.activity.others.AudioRecordActivity
import com.valneza.enjaycrm.custom.ToastMsgCustom
import com.valneza.enjaycrm.singleton.AskPermission
import com.valneza.enjaycrm.singleton.Constant
import com.valneza.enjaycrm.webservices.NoteAttachment
import com.hbb20.R

import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.min

class AndroidDataStorage {

    /**
     * Empty until createImageInAndroidData or createImageForAttendanceInAndroidData runs on this
     * instance; each later call overwrites it with the newest temp file's absolute path.
     */
    private var capturedImagePath: String = ""
    /**
     * The four request codes are distinct, so the caller's onActivityResult can tell which
     * launched activity is returning.
     */
    val PICK_FILE_REQUEST = 111
    val CAMERA_PIC_REQUEST = 222
    val DIGITAL_SIGNATURE = 333
    val RECORD_AUDIO_REQUEST = 444

    /**
     * Reading this before a getInstance call on the same object throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context:Context
    /**
     * Stores mcontext in the receiver's context field, then returns a newly constructed instance
     * whose own context field has not been set.
     */
    fun getInstance(mcontext:Context):AndroidDataStorage {
        context=mcontext
        return AndroidDataStorage()
    }
    fun createFolderAndFile(
        activity: Context,
        FolderName: String,
        fileName: String,
        Base64String: String
    ): File {
        // The parent resolves to "<app_name>/<mapped FolderName>", so FolderName "Quotation" gives
        // "<app_name>/Quotation" and an unmapped key gives "<app_name>/<app_name>";
        // getExternalFilesDir can return null when external storage is unavailable.
        var oFolder = File(activity.getExternalFilesDir(getStorageFolders(activity,"Sangam Mobile CRM") + "/" + getStorageFolders(activity, FolderName)), fileName)

        // Decoding happens before any stream is opened, so Base64 input that cannot be decoded
        // throws without touching the target file.
        val data: ByteArray = Base64.decode(Base64String, Base64.DEFAULT)
        // FileOutputStream truncates an existing file of the same name, so repeated calls replace
        // earlier content rather than append.
        val dos = DataOutputStream(FileOutputStream(oFolder))
        try {
            dos.write(data)
            dos.flush()
        } finally {
            // Closing in finally releases the file handle even when the write throws, though the
            // partly written file stays on disk.
            dos.close()
        }

        return oFolder
    }


    @Throws(IOException::class)
    fun createFile(
        activity: Context,
        FolderName: String,
        fileName: String
    ): Uri {
        var oFolder = File(activity.getExternalFilesDir(getStorageFolders(activity,"Sangam Mobile CRM") + "/" + getStorageFolders(activity, FolderName)), fileName)
        // An existing file is reused with its content intact; only a missing file is created
        // empty.
        if (!oFolder.exists()) {
            oFolder.createNewFile()
        }
        // The authority string must equal a FileProvider declared in the manifest, and the file
        // must sit under one of that provider's configured paths or getUriForFile throws.
        return FileProvider.getUriForFile(activity, "com.valneza.enjaycrm.activity.provider", oFolder)
    }

    fun openIntentChooser(activity: Activity, fieldName: String) {

        var permission = AskPermission.getInstance()

        // The option order fixes the indexes checked below: 0 is camera, 1 is the document picker,
        // 2 is the signature screen.
        val optionArray_:kotlin.Array<CharSequence> = arrayOf("Camera","File Manager","Signature")
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Choose Attachment Type")
        builder.setItems(optionArray_) { dialog, which ->

            when (which) {
                0 -> {
                    // When the permission is missing, the code only requests it and does not retry
                    // the choice, so the user must pick the option again after granting it.
                    if (permission.CheckPermission(activity,Constant.PERMISSION_CAMERA)) { //Camera Permission
                        dispatchTakePictureIntent(activity)
                    } else {
                        permission.TakePermission(activity, Constant.PERMISSION_CAMERA)
                    }
                }
                1 -> {
                    if (permission.CheckPermission(activity,Constant.PERMISSION_STORAGE)){
                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                        intent.type = "*/*"
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        intent.putExtra(
                            DocumentsContract.EXTRA_SHOW_ADVANCED,
                            true
                        )
                        // With multiple selection allowed, several picks arrive in the result
                        // intent's clipData rather than its data URI, so the result handler has to
                        // check both.
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                        activity.startActivityForResult(
                            Intent.createChooser(intent, "Choose a file"),
                            PICK_FILE_REQUEST
                        )
                    } else{
                        permission.TakePermission(activity, Constant.PERMISSION_STORAGE)
                    }
                }
                2 -> {

                        // The signature screen starts without a permission check; field_name is
                        // passed so the result can be tied to the form field that asked for it.
                        val intent = Intent(activity, SignatureActivity::class.java)
                        intent.putExtra("field_name", fieldName)
                        activity.startActivityForResult(intent, DIGITAL_SIGNATURE)

                }
                3 -> {

                    if (permission.CheckPermission(activity,Constant.PERMISSION_RECORD_AUDIO)) {
                        var intent = Intent(activity, AudioRecordActivity::class.java)
                        intent.putExtra("field_name", fieldName)
                        activity.startActivityForResult(intent, RECORD_AUDIO_REQUEST)
                    } else {
                        permission.TakePermission(activity, Constant.PERMISSION_RECORD_AUDIO)
                    }
                }
            }

        }

        var dialog2: AlertDialog = builder.create()
        dialog2!!.show()

    }

    private fun dispatchTakePictureIntent(activity: Activity){
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { cameraIntent ->
            val photoFile = createImageInAndroidData(activity)
            photoFile.also {
                val photoURI = FileProvider.getUriForFile(activity, "com.valneza.enjaycrm.activity.provider", it)
                // With EXTRA_OUTPUT set the camera writes the full image to this URI, so the
                // caller reads the picture through returnCapturedImagePath rather than the result
                // intent.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                activity.startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST)
            }
        }
    }

    //create one method that return image path

    fun returnCapturedImagePath():String{
        return capturedImagePath
    }
    fun createImageInAndroidData(activity: Context): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // Resolves to "<app_name>/<app_name> Files"; the leading space in the key is needed for
        // getStorageFolders to match the " Files" branch.
        val storageDir = activity.getExternalFilesDir(getStorageFolders(activity,"Sangam Mobile CRM") + "/" + getStorageFolders(activity, " Files"))
        // createTempFile inserts random digits between prefix and suffix, giving names like
        // "Camera_<yyyyMMdd_HHmmss>_<digits>.jpg", so two captures in the same second still get
        // distinct files.
        return File.createTempFile("Camera_${timeStamp}_", ".jpg", storageDir).apply {
            capturedImagePath = absolutePath
        }
    }

    //Fetch image for attendence
    fun createImageForAttendanceInAndroidData(activity: Context,Clock_status: String): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = activity.getExternalFilesDir(getStorageFolders(activity,"Sangam Mobile CRM") + "/" + getStorageFolders(activity, " Files"))
        // An empty Clock_status gives the CLOCKIN prefix, and any non-empty value, whatever its
        // content, gives CLOCKOUT; both files go to the same " Files" folder.
        return File.createTempFile(if (Clock_status.isNotEmpty()) "CLOCKOUT_${timeStamp}" else "CLOCKIN_${timeStamp}", ".jpg", storageDir).apply {
            capturedImagePath = absolutePath
        }
    }

    @Throws(IOException::class)
    fun encodeImageToBase64String(activity: Context,filePath: String): String? {

        // Only the last path segment is kept, so the file is always looked up in the " Files"
        // folder whatever directory filePath names; for example "/x/y/Camera_a.jpg" reads "<Files
        // folder>/Camera_a.jpg".
        val shortImagePath: String = filePath.substringAfterLast('/')
        val storageDir = activity.getExternalFilesDir(getStorageFolders(activity,"Sangam Mobile CRM") + "/" + getStorageFolders(activity, " Files"))

        var file = File(storageDir, shortImagePath)
        // android.util.Base64 with DEFAULT inserts a line break after every 76 output characters,
        // so the returned text is wrapped.
        var image = Base64.encodeToString(NoteAttachment.loadFile(file), Base64.DEFAULT)
        if(file.exists()) {
            // The source image is deleted once encoded, so a second call with the same path finds
            // no file.
            file.delete()
        }

        return image
    }

    fun getFileSize(selected_file_path:String):Double{
        var fileLength=0L
        var file=File(selected_file_path)
        // File.length returns 0 for a missing file, so a bad path yields 0.0 instead of an error.
        fileLength = file.length()
        // Divides bytes by 1024.0 to give kilobytes as a fraction: 1536 bytes becomes 1.5.
        var size=fileLength/1024.0  //in KB

        return size
    }

    fun getFileNotAttachedError(activity: Activity,FileName:String){
        // An empty name falls back to the generic message so the toast never shows a blank file
        // name.
        if (FileName.length == 0){
            ToastMsgCustom.ShowWarningMsg(activity,"You can't attach this file, because this file is not valid.")
        }else{
            ToastMsgCustom.ShowWarningMsg(
                activity,
                "You can't attach this file $FileName because this file is not valid."
            )
        }
    }

    /**
     * Copies the content behind uri into the app's internal filesDir under its display name and
     * returns that copy's path, or an empty string when uri is null, the query returns no cursor
     * or the copy fails.
     */
    fun getFilePathForN(activity:Context,uri: Uri?): String {
        var filePath=""
        if(uri!=null && !uri.equals("")) {
            val returnCursor = activity.contentResolver.query(uri, null, null, null, null)
            if (returnCursor != null) {
                val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                returnCursor.moveToFirst()

                // Wrapping the display name in File(...).name keeps only its last segment, so a
                // name with separators cannot place the copy outside filesDir; a second pick with
                // the same name overwrites the earlier copy.
                val name = File(returnCursor.getString(nameIndex)).name
                val file = File(activity.filesDir, name)
                try {
                    val inputStream = activity.contentResolver.openInputStream(uri)
                    val outputStream = FileOutputStream(file)
                    try {
                        var read: Int
                        val maxBufferSize = 1 * 1024 * 1024
                        // The non-null assertion throws NullPointerException when the resolver
                        // gives no stream, and the catch below handles that like any other copy
                        // failure.
                        val bytesAvailable: Int = inputStream?.available()!!

                        // The buffer is the stream's reported available size capped at 1 MiB: 300
                        // KB available gives a 300 KB buffer, 5 MB gives 1 MiB, and 0 gives 1 MiB.
                        val bufferSize = if (bytesAvailable > 0) min(bytesAvailable, maxBufferSize) else maxBufferSize
                        val buffers = ByteArray(bufferSize)
                        // Reads until -1 so the whole stream is copied even when it is larger than
                        // the buffer; only the bytes actually read are written each turn.
                        while (inputStream.read(buffers).also { read = it } != -1) {
                            outputStream.write(buffers, 0, read)
                        }
                        // filePath is set only after the loop ends, so it stays empty whenever the
                        // copy stops partway.
                        filePath=file.path
                    } finally {
                        outputStream.close()
                        inputStream?.close()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    // An empty filePath marks an unfinished copy, so the partial file is removed
                    // and the method returns "".
                    if (filePath.isEmpty()) file.delete()
                } finally {
                    // The cursor is closed in this outer finally, whether the copy succeeds or
                    // throws.
                    returnCursor.close()
                }
            }
        }
        return filePath
    }


    fun deleteDirAndFiles(activity: Activity, FolderName: String) {
        val dir: File? = activity.getExternalFilesDir(getStorageFolders(activity,"Sangam Mobile CRM") + "/" + getStorageFolders(activity, FolderName))
        // A null directory (storage unavailable) or a path that is not a directory ends the call
        // without deleting anything.
        if (dir == null || !dir.isDirectory) return
        for (child in dir.list() ?: return) {
            // Only direct children are deleted, and the folder itself stays; File.delete fails
            // silently on a subfolder that still has contents.
            File(dir, child).delete()
        }
    }

    fun openFileViaSupportApp(activity: Activity, url: File?) {
        Log.e("Alex==>"," url = "+url)

        if(url!=null && !url.equals("")) {

            val intent = Intent(Intent.ACTION_VIEW)
            var uriVal: Uri = Uri.EMPTY

            // From Android N on, the file is shared through a content URI with read and write
            // grants, while older versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                uriVal = FileProvider.getUriForFile(activity, activity.packageName+".provider", url)

                // setFlags replaces any earlier flags; FLAG_ACTIVITY_NEW_TASK is added further
                // down with addFlags, so all four flags end up set.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {

                uriVal = Uri.fromFile(url)
            }

            try {

                // The checks run against the whole path string, some with endsWith and some with
                // contains, and the first match wins, so order matters: "deck.pptx" hits the
                // ".pptx" check before the later ".ppt" check, and ".jpg" is tested before
                // ".jpeg".
                if (url.toString().endsWith(".doc")) {
                    // Word document
                    intent.setDataAndType(uriVal,"application/msword")
                } else if(url.toString().endsWith(".dot")){
                    // Word document
                    intent.setDataAndType(uriVal,"application/msword")
                }
                else if (url.toString().contains(".pdf")) {
                    // PDF file
                    intent.setDataAndType(uriVal,"application/pdf")
                } else if (url.toString().contains(".xlsx")) {
                    // Excel file
                    intent.setDataAndType(uriVal,"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                } else if (url.toString().endsWith(".xls")) {
                    // Excel file
                    intent.setDataAndType(uriVal,"application/vnd.ms-excel")
                }else if (url.toString().endsWith(".xlt")) {
                    // Excel file
                    intent.setDataAndType(uriVal,"application/vnd.ms-excel")
                }
                else if (url.toString().endsWith(".xla")) {
                    // Excel file
                    intent.setDataAndType(uriVal,"application/vnd.ms-excel")
                }
                else if(url.toString().contains(".pptx")) {
                    intent.setDataAndType(uriVal,"application/vnd.openxmlformats-officedocument.presentationml.presentation")
                } else if(url.toString().contains(".potx")) {
                    intent.setDataAndType(uriVal,"application/vnd.openxmlformats-officedocument.presentationml.template")
                } else if(url.toString().contains(".ppsx")) {
                    intent.setDataAndType(uriVal,"application/vnd.openxmlformats-officedocument.presentationml.slideshow")
                }else if(url.toString().contains(".ppam")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-powerpoint.addin.macroEnabled.12")
                }
                else if(url.toString().contains(".pptm")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-powerpoint.presentation.macroEnabled.12")
                }
                else if(url.toString().contains(".potm")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-powerpoint.template.macroEnabled.12")
                }
                else if(url.toString().contains(".ppsm")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-powerpoint.slideshow.macroEnabled.12")
                }
                else if(url.toString().contains(".ppt")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-powerpoint")
                }
                else if(url.toString().contains(".pot")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-powerpoint")
                }
                else if(url.toString().contains(".pps")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-powerpoint")
                }
                else if(url.toString().contains(".ppa")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-powerpoint")
                }
                else if(url.toString().contains(".docx")) {
                    intent.setDataAndType(uriVal,"application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                } else if(url.toString().contains(".dotx")) {
                    intent.setDataAndType(uriVal,"application/vnd.openxmlformats-officedocument.wordprocessingml.template")
                } else if(url.toString().contains(".docm")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-word.document.macroEnabled.12")
                }else if(url.toString().contains(".dotm")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-word.template.macroEnabled.12")
                } else if(url.toString().contains(".xltx")) {
                    intent.setDataAndType(uriVal,"application/vnd.openxmlformats-officedocument.spreadsheetml.template")
                } else if(url.toString().contains(".xlsm")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-excel.sheet.macroEnabled.12")
                } else if(url.toString().contains(".xltm")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-excel.template.macroEnabled.12")
                }else if(url.toString().contains(".xlam")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-excel.addin.macroEnabled.12")
                }
                else if(url.toString().contains(".xlsb")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-excel.sheet.binary.macroEnabled.12")
                }
                else if(url.toString().contains(".mdb")) {
                    intent.setDataAndType(uriVal,"application/vnd.ms-access")
                }else if (url.toString().contains(".csv")) {
                    // CSV file
                    intent.setDataAndType(uriVal,"text/comma-separated-values")
                }else if (url.toString().contains(".jpg")) {
                    // JPG file
                    intent.setDataAndType(uriVal,"image/jpeg")
                } else if (url.toString().contains(".jpeg")) {
                    // JPEG file
                    intent.setDataAndType(uriVal,"image/jpeg")
                }else if (url.toString().contains(".png")) {
                    // PNG file
                    intent.setDataAndType(uriVal,"image/png")
                } else if (url.toString().contains(".txt")) {
                    // Text file
                    intent.setDataAndType(uriVal,"text/plain")
                } else if (url.toString().contains(".3gp")) {
                    // 3GP mobile video file
                    intent.setDataAndType(uriVal,"video/*")
                } else if (url.toString().contains(".mpg")) {
                    // MPG video file
                    intent.setDataAndType(uriVal,"video/*")
                } else if (url.toString().contains(".mpeg")) {
                    // MPEG video file
                    intent.setDataAndType(uriVal,"video/*")
                } else if (url.toString().contains(".mpe")) {
                    // MPE video file
                    intent.setDataAndType(uriVal,"video/*")
                } else if (url.toString().contains(".mp4")) {
                    // MP4 video file
                    intent.setDataAndType(uriVal,"video/*")
                } else if (url.toString().contains(".avi")) {
                    // AVI video file
                    intent.setDataAndType(uriVal,"video/*")
                } else if (url.toString().contains(".apk")) {
                    // Android package
                    intent.setDataAndType(uriVal,"application/vnd.android.package-archive")
                }
                else if (url.toString().contains(".odt")) {
                    // OpenDocument text
                    intent.setDataAndType(uriVal,"application/vnd.oasis.opendocument.text")
                }
                else if (url.toString().contains(".odp")) {
                    // OpenDocument presentation
                    intent.setDataAndType(uriVal,"application/vnd.oasis.opendocument.presentation")
                }
                else if (url.toString().contains(".ods")) {
                    // OpenDocument spreadsheet
                    intent.setDataAndType(uriVal,"application/vnd.oasis.opendocument.spreadsheet")
                }
                else if (url.toString().contains(".zip")) {
                    // ZIP file
                    intent.setDataAndType(uriVal,"application/zip")
                } else if (url.toString().contains(".rar")) {
                    // RAR file
                    intent.setDataAndType(uriVal,"application/x-rar-compressed")
                } else if (url.toString().contains(".rtf")) {
                    // RTF file
                    intent.setDataAndType(uriVal,"application/rtf")
                } else if (url.toString().contains(".wav")) {
                    // WAV audio file
                    intent.setDataAndType(uriVal,"audio/x-wav")
                } else if (url.toString().contains(".mp3")) {
                    // MP3 audio file
                    intent.setDataAndType(uriVal,"audio/mpeg")
                } else if (url.toString().contains(".gif")) {
                    // GIF file
                    intent.setDataAndType(uriVal,"image/gif")
                }
                else { // Any other type of file
                    // Unknown extensions get a wildcard type, which leaves it to the chooser to
                    // offer any app that accepts the URI.
                    intent.setDataAndType(uriVal,"*/*")
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // type, which the catch reports as a toast.
                activity.startActivity(intent)
            } catch (e: Exception) {

                ToastMsgCustom.ShowErrorMsg(activity,"No Application available to open this File...")
                e.printStackTrace()
            }
        }
        else{
            ToastMsgCustom.ShowErrorMsg(activity,"Invalid  File Path...")
        }
    }


    fun isFileExistOrNot(activity: Activity?, filename: String?): File? {
        if(activity!=null && filename!=null && !filename.isEmpty()) {
            // Trimming drops leading and trailing characters up to and including space, so " a.pdf
            // " matches a stored "a.pdf".
            val trimmedName = filename.trim { it <= ' ' }
            val dir = File(
                activity.getExternalFilesDir(getStorageFolders(activity,"Sangam Mobile CRM") + "/" + getStorageFolders(activity, " Files"))
                    .toString()
            )
            // list() returns null when the folder is missing; orEmpty turns that into no
            // iterations, so the method returns null.
            for (file in dir.list().orEmpty()) {
                // Only exact, case-sensitive name matches count; there is no extension or prefix
                // matching.
                if (file == trimmedName) {

                    val dir = File(
                        activity.getExternalFilesDir(getStorageFolders(activity,"Sangam Mobile CRM") + "/" + getStorageFolders(activity, " Files") + "/" + filename)
                            .toString()
                    )
                    return dir
                }
            }
        }

        return null
    }

    fun isLogFileExistOrNot(activity: Activity?, filename: String): File? {
        if(activity!=null && !filename.isEmpty()) {
            val trimmedName = filename.trim { it <= ' ' }
            val dir = File(
                activity.getExternalFilesDir(getStorageFolders(activity,"Sangam Mobile CRM") + "/" + getStorageFolders(activity, " Log"))
                    .toString()
            )
            // Same scan as isFileExistOrNot, but over the " Log" folder.
            for (file in dir.list().orEmpty()) {
                if (file == trimmedName) {

                    val dir = File(
                        activity.getExternalFilesDir(getStorageFolders(activity,"Sangam Mobile CRM") + "/" + getStorageFolders(activity, " Log") + "/" + filename)
                            .toString()
                    )
                    return dir
                }
            }
        }

        // When no match is found the method falls through to create the file, so it returns a File
        // object instead of null even if the name was never there.
        val logDir = if (activity == null) null else activity.getExternalFilesDir(getStorageFolders(activity,"Sangam Mobile CRM") + "/" + getStorageFolders(activity, " Log"))
        val oFolder=File(logDir, filename)
        if(!oFolder.exists()) {
            // createNewFile only creates a missing file and leaves an existing one untouched, so
            // the caller can append to it.
            oFolder.createNewFile()
        }
        return oFolder
    }




    /**
     * Maps a folder key to a directory name built from the app_name string resource; "Quotation"
     * is the only key returned unchanged, and any other unknown key or null falls back to the bare
     * app_name.
     */
    fun getStorageFolders(context: Context,constant:String?):String{
        var folderDir=""
        when (constant) {
            "Sangam Mobile CRM" -> {
                folderDir = context.resources.getString(R.string.app_name)
            }
            " Files" -> {
                // The key and the result both keep the leading space, so " Files" maps to
                // "<app_name> Files" and the folder path becomes "<app_name>/<app_name> Files".
                folderDir = context.resources.getString(R.string.app_name)+" Files"
            }
            " Log" -> {
                folderDir = context.resources.getString(R.string.app_name)+" Log"
            }
            " Log.txt" -> {
                folderDir = context.resources.getString(R.string.app_name)+" Log.txt"
            }
            "Quotation" -> {
                folderDir = "Quotation"
            }
            else -> {
                folderDir = context.resources.getString(R.string.app_name)
            }
        }
        return folderDir
    }



     /**
      * This overload takes a byte count the caller already has, so 1048576.0 bytes gives 1024.0 KB
      * without touching any file.
      */
     fun getFileSize(fileLength:Double):Double{
        return fileLength/1024.0 //in KB

    }



}
