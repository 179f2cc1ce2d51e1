/*
 * Wraps the PictureSelector library behind static entry points for taking a picture with the
 * camera and picking media from the gallery, plus helpers that turn results into paths and copy a
 * content Uri into the cache. Callers get a (success, list) callback: true with the selected
 * media, or false with null on cancel. The camera path first asks for the camera permission
 * through PermissionRequest and opens the camera only from CameraPermissionCallback. The gallery
 * paths instead install an interceptor that reports every permission as held, then filter results
 * by MIME type and cut them to the selection limit.
 */
package picture.select

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.fragment.app.Fragment
import app.util.Logger
import app.util.ToastUtil
import com.luck.picture.lib.entity.LocalMedia
import crop.CropImageEngine
import crop.CropLauncher
import permission.PermissionCallback
import permission.PermissionRequest
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener
import com.luck.picture.lib.interfaces.OnRequestPermissionListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import paths.PathUtils
import preview.PreviewFragment
import com.luck.picture.lib.config.SelectMimeType
import java.io.File
import java.util.ArrayList

object PictureSelectorHelper {
    @JvmStatic
    fun getImagePath(localMedia: LocalMedia?): String {
        if (localMedia == null) return ""
        return localMedia.availablePath
    }

    @JvmStatic
    fun getImagePaths(list: List<LocalMedia?>?): List<String> {
        val paths = mutableListOf<String>()
        list?.forEach {
            it?.let {
                paths.add(getImagePath(it))
            }
        }
        return paths
    }

    @JvmStatic
    fun copyUriToCache(context: Context, uri: Uri): File? {
        val resolver = context.contentResolver
        // Keep only the last path segment so the copy stays inside the cache directory
        val cacheFile = File(context.cacheDir, File(getFileName(uri, resolver)).name)

        return try {
            // use closes both streams even if copyTo throws; when the resolver yields no stream
            // the copy is skipped and cacheFile is still returned.
            resolver.openInputStream(uri)?.use { input ->
                cacheFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            cacheFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Opens the camera for all MIME types and routes its result to PictureResultCallback. The crop
     * engine is attached only when isCrop is true, and the sizes reach CropLauncher unchanged, so
     * openCamera's call passes maxSize as 0.
     */
    private fun openPictureChooser(
        activity: Activity,
        function: (Boolean, List<LocalMedia>?) -> Unit,
        isCrop: Boolean = true,
        cropWidth: Int = 0,
        cropHeight: Int = 0,
        maxSize: Int = 0
    ) {
        val model = PictureSelector.create(activity)
            .openCamera(SelectMimeType.ofAll())
        if(isCrop) model.setCropEngine(CropLauncher(cropWidth, cropHeight, maxSize))
        model.forResult(PictureResultCallback(function))
    }


    /**
     * A null activity returns without invoking function. The camera opens only from
     * CameraPermissionCallback.onGranted, and a denial shows a toast without invoking function.
     */
    fun openCamera(
        activity: Activity?,
        function: (Boolean, List<LocalMedia>?) -> Unit,
        isCrop: Boolean = true,
        cropWidth: Int = 0,
        cropHeight: Int = 0
    ) {
        if(activity==null)return

        // The cast throws ClassCastException if the activity is not a FragmentActivity.
        PermissionRequest.with(activity as androidx.fragment.app.FragmentActivity)
            .permission(arrayOf(arrayOf(Manifest.permission.CAMERA)))
            .request(CameraPermissionCallback(activity, function, isCrop, cropWidth, cropHeight))
    }

    /**
     * Opens a gallery over all MIME types, and its result keeps only items whose mimeType does not
     * contain "video/". The crop engine and output directories are set only when isCrop is true
     * and maxSelectNum is exactly 1.
     */
    @JvmStatic
    private fun openVideoPicker(
        activity: Activity,
        maxSelectNum:Int,
        isCrop:Boolean,
        singleCropMode:Boolean,
        unifyCropWidth:Int,
        unifyCropHeight:Int,
        movingLimit:Int,
        isShowCamera:Boolean,
        function: (Boolean, List<LocalMedia>?) -> Unit
    ) {
        val model = PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofAll())
            .setImageEngine(CropImageEngine())
            .setPreviewInterceptListener(PreviewFragment.Opener)
        if(isCrop&&maxSelectNum==1){
            model.setCropEngine(CropLauncher(unifyCropWidth, unifyCropHeight, movingLimit))
                 .setOutputCameraDir(PathUtils.getOutputDir()).setOutputAudioDir(PathUtils.getCacheDir())
        }
        // Every permission is reported as held, and any request is answered as granted through
        // launcher.onCall.
        model.setPermissionsInterceptListener(object : OnPermissionsInterceptListener {
            override fun hasPermissions(fragment: Fragment?, permissions: Array<String>?): Boolean {
                return true
            }

            override fun requestPermission(
                fragment: Fragment?,
                deniedPermissions: Array<String>?,
                launcher: OnRequestPermissionListener?
            ) {
                if(launcher!=null){
                    launcher.onCall(arrayOf(""), true)
                }
            }
        }).forResult(object : OnResultCallbackListener<LocalMedia> {
            @Suppress("UNCHECKED_CAST")
            override fun onResult(list: ArrayList<LocalMedia?>?) {
                val builder = StringBuffer()
                val newList = mutableListOf<LocalMedia?>()
                // An item with a null mimeType, or a null item, counts as not video and is kept.
                // Every item, kept or not, is logged.
                list?.forEach {
                    val isVideo = it?.mimeType?.contains("video/")?:false
                    if (!isVideo) newList.add(it)
                    builder.append("Path = ${it?.availablePath}, mimeType=${it?.mimeType}\t")
                }
                Logger.info("openImageEnter: $builder")
                // Keeps the first maxSelectNum items: with 5 kept items and maxSelectNum 3, items
                // 0 to 2 pass. subList is a view of newList, and the unchecked cast does not
                // remove nulls.
                function.invoke(
                    true,
                    (if (newList.size > maxSelectNum) newList.subList(0, maxSelectNum) else newList) as List<LocalMedia>
                )
            }

            override fun onCancel() {
                function.invoke(
                    false,
                    null
                )
            }
        })
    }

    /**
     * When isOnlyImage is true, only the limit, camera flag and callback go to openImagePicker, so
     * crop settings stop here. Otherwise every setting goes to openVideoPicker.
     */
    @JvmStatic
    fun openPicker(
        activity: Activity,
        maxSelectNum:Int,
        isCrop:Boolean,
        isOnlyImage:Boolean,
        singleCropMode:Boolean,
        isShowCamera:Boolean,
        unifyCropWidth:Int,
        unifyCropHeight:Int,
        movingLimit:Int,
        function: (Boolean, List<LocalMedia>?) -> Unit
    ) {
        if (isOnlyImage) {
            openImagePicker(activity, maxSelectNum, isShowCamera, function = function)
        } else openVideoPicker(activity, maxSelectNum, isCrop, singleCropMode, unifyCropWidth, unifyCropHeight, movingLimit, isShowCamera, function)

    }

    /**
     * chooseMode sets both the gallery type and the filter. With SelectMimeType.ofVideo() an
     * item's mimeType must contain "video/", and with any other mode it must contain "image/".
     */
    @JvmStatic
    fun openImagePicker(
        activity: Activity,
        maxSelectNum: Int,
        isShowCamera: Boolean,
        chooseMode: Int = SelectMimeType.ofImage(),
        function: (Boolean, List<LocalMedia>?) -> Unit
    ) {
        PictureSelector.create(activity)
            .openGallery(chooseMode)
            .setImageEngine(CropImageEngine())
            .setPreviewInterceptListener(PreviewFragment.Opener)
            .setPermissionsInterceptListener(object : OnPermissionsInterceptListener {
                override fun hasPermissions(fragment: Fragment?, permissions: Array<String>?): Boolean {
                    return true
                }

                override fun requestPermission(
                    fragment: Fragment?,
                    deniedPermissions: Array<String>?,
                    launcher: OnRequestPermissionListener?
                ) {
                    if(launcher!=null){
                        launcher.onCall(arrayOf(""), true)
                    }
                }
            }).forResult(object : OnResultCallbackListener<LocalMedia> {
                @Suppress("UNCHECKED_CAST")
                override fun onResult(list: ArrayList<LocalMedia?>?) {
                    val builder = StringBuffer()
                    val newList = mutableListOf<LocalMedia?>()
                    list?.forEach {
                        // Null items and null mimeTypes evaluate to false and are dropped.
                        val isImage = it?.mimeType?.contains(if (chooseMode == SelectMimeType.ofVideo()) "video/" else "image/")?:false
                        if (isImage) newList.add(it)
                        builder.append("Path = ${it?.availablePath}, mimeType=${it?.mimeType}\t")
                    }
                    Logger.info("openImageEnter: $builder")
                    // Same front truncation to maxSelectNum as in openVideoPicker.
                    function.invoke(
                        true,
                        (if (newList.size > maxSelectNum) newList.subList(0, maxSelectNum) else newList) as List<LocalMedia>
                    )
                }

                override fun onCancel() {
                    function.invoke(
                        false,
                        null
                    )
                }
            })
    }

    /**
     * A null activity returns without invoking function. The call always goes to openVideoPicker
     * because isOnlyImage is passed as false.
     */
    @JvmStatic
    fun openSelector(
        activity: Activity?,
        function: (Boolean, List<LocalMedia>?) -> Unit,
        maxSelectNum: Int=1,
        isCrop: Boolean = true,
        singleCropMode:Boolean=false,
        isShowCamera: Boolean = true,
        unifyCropWidth:Int=0,
        unifyCropHeight:Int=0,
        movingLimit:Int=0,
    ) {
        if(activity==null)return
        openPicker(activity, maxSelectNum, isCrop, false, singleCropMode, isShowCamera, unifyCropWidth, unifyCropHeight, movingLimit, function)
    }

    /**
     * A null activity returns silently. Otherwise openImagePicker runs with ofImage, so the crop
     * width and height given here go no further than openPicker.
     */
    @JvmStatic
    fun openImageSelector(
        activity: Activity?,
        function: (Boolean, List<LocalMedia>?) -> Unit,
        maxSelectNum: Int=1,
        unifyCropWidth:Int=0,
        unifyCropHeight:Int=0,
    ) {
        if(activity==null)return
        openPicker(activity, maxSelectNum, false, true, false, true, unifyCropWidth, unifyCropHeight, 0, function)
    }

    /**
     * Takes DISPLAY_NAME from the first row and falls back to "temp_file" when the query returns
     * null, there are no rows or the column is absent. use closes the cursor.
     */
    fun getFileName(uri: Uri, contentResolver: ContentResolver): String {
        var name = "temp_file"
        contentResolver.query(uri, null, null, null, null)?.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0) {
                    name = it.getString(index)
                }
            }
        }
        return name
    }

    /**
     * Both storage permissions map to one shared label and the camera permission to another. Any
     * other permission maps to an empty string.
     */
    private fun getPermissionDescription(permission: String): String {
        return when (permission) {
            Manifest.permission.READ_EXTERNAL_STORAGE -> "存储"
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> "存储"
            Manifest.permission.CAMERA -> "相机"
            else -> ""
        }
    }

    private fun buildPermissionTip(permissions: List<String>): String {
        val sb = StringBuffer()
        sb.append("为保证该功能的正常使用，请开启")
        permissions.forEachIndexed { index, permission ->
            val desc = getPermissionDescription(permission)
            // A label already in the buffer is skipped, so both storage permissions produce a
            // single label.
            if (!sb.contains(desc)) {
                sb.append(desc)
                if (index < permissions.size - 1) {
                    sb.append(",")
                }
            }
        }
        // For [READ, WRITE], the READ label is appended with a comma since index 0 < 1, and
        // WRITE's label is skipped. That leaves a dangling comma, which is removed here.
        if (sb.endsWith(",")) sb.deleteCharAt(sb.length - 1)
        sb.append("权限")
        return sb.toString()
    }

    private fun showPermissionToast(activity: Activity, permissions: List<String>) {
        ToastUtil.show(buildPermissionTip(permissions))
    }

    /**
     * Holds the camera settings until the permission outcome arrives. A denial shows the tip for
     * the denied permissions, and any onGranted call opens the camera without checking allGranted.
     */
    class CameraPermissionCallback(
        private val activity: Activity,
        private val function: (Boolean, List<LocalMedia>?) -> Unit,
        private val isCrop: Boolean,
        private val cropWidth: Int,
        private val cropHeight: Int
    ) : PermissionCallback {
        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
            showPermissionToast(activity, permissions)
        }

        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
            openPictureChooser(activity, function, isCrop, cropWidth, cropHeight)
        }


    }

    /**
     * Adapts the library's listener to the (success, list) callback: the result list is passed on
     * as received with true, and cancel sends false with null.
     */
    class PictureResultCallback(
        private val function: (Boolean, List<LocalMedia>?) -> Unit
    ) : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: ArrayList<LocalMedia>) {
            val builder = StringBuffer()
            // Logs each item's toString before the list is delivered.
            result.forEach { localMedia ->
                builder.append("Path = $localMedia\t")
            }
            Logger.info("openImageEnter: $builder")
            function.invoke(true, result)
        }

        override fun onCancel() {
            function.invoke(false, null)
        }
    }
}
