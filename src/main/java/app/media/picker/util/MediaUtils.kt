/*
 * Static helpers that read, delete and format device media through MediaStore. The three loaders
 * run one query on a new thread and skip rows whose file is missing, lies outside the requested
 * folder, or has a size or duration out of range. Each kept row becomes a MediaModel with
 * formatted size and duration, and the list is posted to the main looper for the callback.
 * deleteMedia removes a file and then its MediaStore row, and scanFile asks the media scanner to
 * index a path and then broadcasts the result. formatFileSize and formatDuration produce the
 * display strings that the loaders store on each model.
 */
package app.media.picker.util

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.media.ExifInterface
import com.doris.media.picker.model.MediaMimeType
import com.doris.media.picker.model.MediaModel
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import kotlin.concurrent.thread

object MediaUtils {

    @JvmStatic
    fun deleteMedia(context: Context?, path: String?) {
        // Deletes the file, then its row: type 3 makes this delete from the audio table, matching
        // rows whose DATA column equals path.
        if (path != null && path.length > 0) File(path).delete()
        // With a null context the file is still deleted, but the MediaStore row is left in place.
        delete(3, context, path)
    }

    /**
     * 获取图片的宽高，按旋转方向校正
     */
    @JvmStatic
    fun getImageSize(path: String): Size {
        // Both values stay 0 if ExifInterface throws, so a failure returns Size(0, 0).
        var width = 0
        var height = 0
        try {
            val options = BitmapFactory.Options()
            // Only the header is read: decodeFile returns no bitmap and just fills outWidth and
            // outHeight.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            val exifReader = ExifInterface(path)
            val orientation: Int = exifReader.getAttributeInt("Orientation", 1)

            // 旋转一下
            width = options.outWidth
            height = options.outHeight
            // EXIF orientations 6 and 8 are quarter turns, so the stored width and height are
            // swapped; a 4000x3000 file with orientation 6 reports 3000x4000.
            when (orientation) {
                6, 8 -> {
                    width = options.outHeight
                    height = options.outWidth
                }
                else -> {}
            }
            return Size(width, height)
        } catch (e: Exception) {
            logError("获取图片大小异常")
        }
        return Size(width, height)
    }

    /**
     * 拼接媒体类型条件
     *
     * @param mimes mimeType类型集合
     * @return like "mime_type=? or mime_type=?"
     */
    private fun buildMimeSelection(mimes: ArrayList<String>): String {
        // Makes one placeholder per MIME type so the count matches the selection args the loaders
        // pass; three types give mime_type=? or mime_type=? or mime_type=?. The loop runs size - 1
        // times, and the final =? closes the last term.
        val buffer = StringBuffer(MediaStore.MediaColumns.MIME_TYPE)
        for (i in 0 until mimes.size - 1) {
            buffer.append("=? or ")
                .append(MediaStore.MediaColumns.MIME_TYPE)
        }
        buffer.append("=?")
        return buffer.toString()
    }

    private fun delete(mediaType: Int, context: Context?, path: String?) {
        if (context == null || path == null || path.length == 0) return
        var uri: Uri? = null
        // Type 2 maps to the video table, 3 to audio and anything else to images; rows match when
        // DATA equals path.
        when (mediaType) {
            2 -> uri =
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            3 -> uri =
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> uri =
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        context.contentResolver.delete(
            uri!!,
            MediaStore.MediaColumns.DATA + "=?",
            arrayOf(path)
        )
    }

    @JvmStatic
    fun loadAudios(
        context: Context?,
        mimeType: ArrayList<String>,
        minSize: Int,
        maxSize: Int,
        folder: String,
        callback: (ArrayList<MediaModel>) -> Unit
    ) {
        // With a null context the callback is never called.
        if (context == null) return

        // 默认类型
        if (mimeType.isEmpty()) mimeType.addAll(MediaMimeType.AUDIO_DEFAULT)

        // An empty mimeType list is filled with defaults, which also changes the caller's list.
        // The query runs on a new thread, and the result is posted to the main looper so the
        // callback runs on the UI thread.
        thread {
            val list = arrayListOf<MediaModel>()
            val projection = arrayOf(
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.DURATION
            )
            var selection: String? = null
            if (mimeType.isNotEmpty()) selection = buildMimeSelection(mimeType)
            // Sorted by date_modified descending so the newest files come first; the MIME types
            // fill the placeholders one for one.
            val cursor = context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                mimeType.toTypedArray(),
                MediaStore.Images.Media.DATE_MODIFIED + " desc"
            )
            // A null cursor ends the thread without calling the callback.
            cursor ?: return@thread
            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))

                // 文件不存在跳过
                val file = File(path)
                // Rows whose file is gone are skipped; a non-empty folder must equal the file's
                // parent directory exactly.
                if (!file.exists()) continue
                // 文件夹的不是所需要的也跳过
                if (folder.isNotEmpty() && folder != file.parent) continue

                // 文件大小不符合要求也跳过
                val fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
                if (fileSize < minSize) continue
                // Size must be at least minSize, and maxSize -1 means no upper limit; with minSize
                // 0 and maxSize 1048576, a 500 KB file is kept and a 2 MB one dropped.
                if (maxSize != -1 && fileSize > maxSize) continue

                // 读取音频长度
                val duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION))
                // 小于一秒不要
                if (duration <= 1000L) continue

                // Only clips longer than one second get here: 1000 ms is dropped, 1001 ms kept.
                val audio = MediaModel()
                audio.path = path
                audio.name = file.name
                audio.size = fileSize
                audio.sizeTransform = formatFileSize(fileSize)
                audio.duration = duration
                audio.durationTransform = formatDuration(duration)
                audio.lastModifed = file.lastModified()
                // Type 3 is what convert() in the adapter checks to skip Glide loading and show
                // the audio icon.
                audio.type = 3

                list.add(audio)
            }
            cursor.close()

            // 回调结果
            Handler(Looper.getMainLooper()).post { callback(list) }
        }
    }

    @JvmStatic
    fun loadImages(
        context: Context?,
        mimeType: ArrayList<String>,
        minSize: Int,
        maxSize: Int,
        folder: String,
        callback: (ArrayList<MediaModel>) -> Unit
    ) {
        // Same flow as loadAudios but over the image table, with no duration filter.
        if (context == null) return

        // 默认类型
        if (mimeType.isEmpty()) mimeType.addAll(MediaMimeType.IMAGE_DEFAULT)

        thread {
            val list = arrayListOf<MediaModel>()
            val orderBy = MediaStore.Images.Media.DATE_MODIFIED
            val projection = arrayOf(
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT
            )
            var selection: String? = null
            if (mimeType.isNotEmpty()) selection = buildMimeSelection(mimeType)
            val cursor = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                mimeType.toTypedArray(),
                "$orderBy desc"
            )
            cursor ?: return@thread
            while (cursor.moveToNext()) {
                val path =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))

                // 文件不存在跳过
                val file = File(path)
                if (!file.exists()) continue
                // 文件夹的不是所需要的也跳过
                if (folder.isNotEmpty() && folder != file.parent) continue
                // 图片大小不在范围内也跳过
                val pictureSize =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE))
                if (pictureSize < minSize) continue
                if (maxSize != -1 && pictureSize > maxSize) continue

                val image = MediaModel()
                image.path = path
                image.name = file.name
                image.size = pictureSize
                image.sizeTransform = formatFileSize(pictureSize)
                // 查询结果没有宽高时从文件读取
                var width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH))
                var height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT))
                // When MediaStore reports 0 for either side, the fallback reads the file header
                // and applies the EXIF swap; cursor values are used as stored.
                if (width == 0 || height == 0) {
                    val size = getImageSize(path)
                    width = size.width
                    height = size.height
                }
                image.width = width
                image.height = height
                image.lastModifed = file.lastModified()
                list.add(image)
            }
            cursor.close()

            // 回调结果
            Handler(Looper.getMainLooper()).post { callback(list) }
        }
    }

    @JvmStatic
    fun loadVideos(
        context: Context?,
        mimeType: ArrayList<String>,
        minSize: Int,
        maxSize: Int,
        folder: String,
        callback: (ArrayList<MediaModel>) -> Unit
    ) {
        // Same flow as loadAudios over the video table; width and height come from the cursor with
        // no fallback, and the type is set to 2.
        if (context == null) return

        // 默认类型
        if (mimeType.isEmpty()) mimeType.addAll(MediaMimeType.VIDEO_DEFAULT)

        thread {
            val list = arrayListOf<MediaModel>()
            val projection = arrayOf(
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.WIDTH,
                MediaStore.Video.VideoColumns.HEIGHT,
                MediaStore.Video.VideoColumns.DURATION
            )
            var selection: String? = null
            if (mimeType.isNotEmpty()) selection = buildMimeSelection(mimeType)
            val cursor = context.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                mimeType.toTypedArray(),
                MediaStore.Images.Media.DATE_MODIFIED + " desc" // 由大到小
            )
            cursor ?: return@thread
            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                val file = File(path)

                if (!file.exists()) continue
                if (folder.isNotEmpty() && folder != file.parent) continue

                val fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
                if (fileSize < minSize) continue
                if (maxSize != -1 && fileSize > maxSize) continue

                val duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION))
                // Videos of one second or less are dropped, as for audio.
                if (duration <= 1000L) continue

                val video = MediaModel()
                video.path = path
                video.name = file.name
                video.size = fileSize
                video.sizeTransform = formatFileSize(fileSize)
                video.duration = duration
                video.durationTransform = formatDuration(duration)
                video.width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH))
                video.height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT))
                video.lastModifed = file.lastModified()
                video.type = 2
                list.add(video)
            }

            cursor.close()

            // 回调结果
            Handler(Looper.getMainLooper()).post { callback(list) }
        }

    }

    private fun logError(msg: String) {
        Log.d("MediaUtils", msg)
    }

    /**
     * 最新多媒体信息
     */
    @JvmStatic
    fun scanFile(context: Context?, path: String?) {
        if (context == null || path == null || path.length == 0) return
        // Null MIME types let the scanner work out the type; after the scan, the callback
        // broadcasts the returned uri, which can be null if the scan failed.
        MediaScannerConnection.scanFile(
            context,
            arrayOf(path),
            null
        ) { scannedPath, uri -> sendScanBroadcast(context, scannedPath, uri) }
    }

    private fun sendScanBroadcast(context: Context, path: String?, uri: Uri?) {
        // 通知相册扫描文件
        val mediaScanIntent =
            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScanIntent.data = uri
        context.sendBroadcast(mediaScanIntent)
    }

    /**
     * 转换文件大小
     */
    @JvmStatic
    fun formatFileSize(fileSize: Long): String {
        // Zero or negative sizes show as 0B.
        if (fileSize <= 0L) {
            return "0B"
        }
        // Units step by 1024, and values are rounded half-up to two decimals, then printed as a
        // Double, so trailing zeros drop: 1023 gives 1023B, 1536 gives 1.5KB, 2048 gives 2.0KB and
        // 5,347,737 gives 5.1MB.
        return when {
            fileSize < 1024 -> "${fileSize}B"
            fileSize < 1024 * 1024 -> "${BigDecimal(fileSize / 1024f.toDouble()).setScale(2, RoundingMode.HALF_UP).toDouble()}KB"
            fileSize < 1024 * 1024 * 1024 -> "${BigDecimal(fileSize / (1024f * 1024f).toDouble()).setScale(2, RoundingMode.HALF_UP).toDouble()}MB"
            else -> "${BigDecimal(fileSize / (1024f * 1024f * 1024f).toDouble()).setScale(2, RoundingMode.HALF_UP).toDouble()}GB"
        }
    }

    /**
     * 转换视频、音频的长度
     *
     * @param duration 时长
     * @return 时长 00:00 or 00:00:00
     */
    @JvmStatic
    fun formatDuration(duration: Long): String {
        // Integer division truncates: 125,900 ms gives 125 s and 2 min, shown as 02:05.
        val seconds = duration / 1000
        val minutes = seconds / 60
        val hours = minutes / 60
        // Durations over an hour add an hours field, so 3,725,000 ms gives 01:02:05; the fixed
        // locale keeps the output the same on every device setting.
        return if (duration > 3600000) {
            String.format(
                Locale.CHINA, "%02d:%02d:%02d", hours, minutes % 60,
                seconds % 60
            )
        } else String.format(Locale.CHINA, "%02d:%02d", minutes, seconds % 60)

    }


}
