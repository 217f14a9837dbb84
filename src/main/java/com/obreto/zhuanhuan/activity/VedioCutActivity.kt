/*
 * Lets the user drag a rectangle over a video preview and crops the video to that rectangle with
 * FFmpeg. init reads the MediaModel and sets up the top bar, the aspect-ratio grid and the video
 * view. When the player is prepared, sizeCropViewToVideo shapes the crop view to the video's
 * aspect and records the video's pixel size. The save button shows an interstitial; the base
 * class's onContinue hook posts cropVideo, which maps the crop edges from view pixels to video
 * pixels and runs FFmpeg off the main thread. The callback then reports back on the UI thread.
 */
package com.obreto.zhuanhuan.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.doris.media.picker.model.MediaModel
import com.edmodo.cropper.CropImageView
import com.edmodo.cropper.cropwindow.edge.Edge
import com.obreto.zhuanhuan.App
import com.obreto.zhuanhuan.R
import com.obreto.zhuanhuan.ads.AdBaseActivity
import com.obreto.zhuanhuan.adapter.CropAdapter
import com.obreto.zhuanhuan.util.FileUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.media.picker.util.MediaUtils

class VedioCutActivity : AdBaseActivity() {
    private lateinit var mediaModel: MediaModel
    /**
     * Set once the crop view has been sized, so a later prepare of the player does not resize it
     * again.
     */
    private var cropViewSized = false
    /**
     * Video size in pixels, read from the MediaPlayer; both stay 0 until the player is prepared,
     * so an earlier crop would scale every edge to 0.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Crop rectangle in video pixels, recomputed on each cropVideo run and written into the FFmpeg
     * crop filter.
     */
    private var cropWidth = 0f
    private var cropHeight = 0f
    private var cropLeft = 0f
    private var cropTop = 0f
    private var outputPath = ""

    override fun getLayoutId(): Int =  R.layout.activity_vedio_cut

    override fun onContinue() {
        super.onContinue()
        // Posting defers the crop until the top bar's queued UI work has run, rather than starting
        // it inside the callback.
        findViewById<QMUITopBarLayout>(R.id.top_bar).post { cropVideo() }
    }

    override fun init() {
        // The intent must carry a MediaModel under "model"; without it mediaModel stays
        // uninitialised, and the first read in initVideoView throws.
        intent.getParcelableExtra<MediaModel>("model")?.let { mediaModel = it }
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("视频裁剪")
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.top_bar).addRightImageButton(
            R.mipmap.ic_btsave, R.id.top_bar_right_text
        ).setOnClickListener { showInterstitialAd() }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(activity, 5)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = CropAdapter().apply {
            setSelectedColor(ContextCompat.getColor(activity, R.color.colorzi))
            setOnItemClickListener { cropRatio ->
                findViewById<CropImageView>(R.id.crop_view).apply {
                    // A free ratio only unlocks the aspect; only a fixed ratio makes the hidden
                    // crop view visible.
                    setFixedAspectRatio(cropRatio.isFixed())
                    if (cropRatio.isFixed()) {
                        visibility = View.VISIBLE
                        setAspectRatio(cropRatio.getAspectRatioX(), cropRatio.getAspectRatioY())
                    }
                }
            }
        }
        initVideoView()
        showBannerAd(findViewById<FrameLayout>(R.id.banner_view))
    }

    private fun cropVideo() {
        showLoadingTip("裁剪中")
        // The output keeps the source's extension, so the container format matches the input.
        outputPath = App.getContext().getSaveDir() + "/videopath_" + FileUtils.generateTimestampName() + FileUtils.getFileExtension(mediaModel.name)
        GlobalScope.launch {
            // Edge coordinates are in the crop view's pixel space and are scaled by video size
            // over view size; e.g. a 1920 px wide video in a 960 px view with the left edge at 240
            // gives cropLeft 480.
            cropLeft =
                videoWidth * Edge.LEFT.getCoordinate() / findViewById<CropImageView>(
                    R.id.crop_view
                ).width
            cropTop =
                videoHeight * Edge.TOP.getCoordinate() / findViewById<CropImageView>(R.id.crop_view).height
            // Width is the scaled right edge minus cropLeft; with the right edge at 720 in the
            // example above, 1920*720/960 = 1440, minus 480 gives 960.
            cropWidth =
                videoWidth * Edge.RIGHT.getCoordinate() / findViewById<CropImageView>(
                    R.id.crop_view
                ).width - cropLeft
            cropHeight =
                videoHeight * Edge.BOTTOM.getCoordinate() / findViewById<CropImageView>(
                    R.id.crop_view
                ).height - cropTop
            // Each argument stays whole, so paths with spaces are not split apart
            val cmd = arrayOf(
                "ffmpeg", "-i", mediaModel.path, "-strict", "-2",
                "-vf", "crop=" + cropWidth + ":" + cropHeight + ":" + cropLeft + ":" + cropTop, outputPath
            )
            // Results arrive only through the callback, which closes the loading tip shown by
            // cropVideo.
            FFmpegCommand.runCmd(cmd, createCropCallback(outputPath))
        }
    }

    private fun createCropCallback(outputPath: String): CommonCallBack {
        return object : CommonCallBack() {
            override fun onStart() {
                Log.d("FFmpegCmd", "onStart")
            }

            @SuppressLint("SetTextI18n")
            override fun onComplete() {
                Log.d("FFmpegCmd", "onComplete")
                runOnUiThread {
                    Toast.makeText(this@VedioCutActivity, "裁剪成功", Toast.LENGTH_SHORT).show()
                    dismissTipDialog()
                    // Scanning the new file makes it visible to other apps that read the media
                    // store.
                    MediaUtils.scanFile(activity, this@VedioCutActivity.outputPath)
                    findViewById<TextView>(R.id.tv_save_path).setText("保存地址：" + outputPath)
                    findViewById<TextView>(R.id.tv_save_path).setOnClickListener { App.getContext().openFile(outputPath) }
                }
            }

            /**
             * The error code and message are ignored; the user sees the same Toast for any
             * failure.
             */
            override fun onError(errCode: Int, content: String?) {
                Log.d("FFmpegCmd", "onError")
                runOnUiThread {
                    Toast.makeText(this@VedioCutActivity, "资源不支持裁剪", Toast.LENGTH_SHORT)
                        .show()
                    dismissTipDialog()
                }
            }

            override fun onProgress(progress: Int, pts: Long) {}
            override fun onCancel() {
                runOnUiThread {
                    Toast.makeText(this@VedioCutActivity, "用户取消", Toast.LENGTH_SHORT).show()
                }
                Log.d("FFmpegCmd", "Cancel")
            }
        }
    }

    private fun initVideoView() {
        findViewById<VideoView>(R.id.video_view).setVideoPath(mediaModel.path)
        findViewById<VideoView>(R.id.video_view).setOnPreparedListener { mp ->
            findViewById<VideoView>(R.id.video_view).seekTo(100)
            if (!cropViewSized) {
                sizeCropViewToVideo(mp)
            }
        }
        findViewById<VideoView>(R.id.video_view).setOnCompletionListener { mp ->
            findViewById<QMUIAlphaImageButton>(R.id.ib_play).setImageResource(R.mipmap.start_icon)
        }
        findViewById<VideoView>(R.id.video_view).setOnClickListener {
            findViewById<QMUIAlphaImageButton>(R.id.ib_play).visibility = View.VISIBLE
        }
        findViewById<QMUIAlphaImageButton>(R.id.ib_play).setOnClickListener {
            with(findViewById<VideoView>(R.id.video_view)) {
                // One button both starts and pauses, depending on the current state; it then hides
                // until the video is tapped.
                if (isPlaying) pause()
                else start()
            }
            findViewById<QMUIAlphaImageButton>(R.id.ib_play).setImageResource(R.mipmap.start_icon)
            findViewById<QMUIAlphaImageButton>(R.id.ib_play).visibility = View.GONE
        }
    }

    private fun sizeCropViewToVideo(player: MediaPlayer) {
        videoWidth = player.videoWidth
        videoHeight = player.videoHeight
        val params = findViewById<CropImageView>(R.id.crop_view).layoutParams
        // e.g. a 1920x1080 video has a ratio of about 1.78; in a 1000x1000 view that is wider than
        // 1.0, so the first branch gives 1000x562.
        val videoRatio = videoWidth.toFloat() / videoHeight
        // Fitting on the tighter side keeps the whole crop view inside its original bounds while
        // matching the video's aspect.
        if (videoRatio > findViewById<CropImageView>(R.id.crop_view).width.toFloat() / findViewById<CropImageView>(R.id.crop_view).height) {
            params.width = findViewById<CropImageView>(R.id.crop_view).width
            params.height =
                (findViewById<CropImageView>(R.id.crop_view).width / videoRatio).toInt()
        } else {
            params.width =
                (videoRatio * findViewById<CropImageView>(R.id.crop_view).height).toInt()
            params.height = findViewById<CropImageView>(R.id.crop_view).height
        }
        findViewById<CropImageView>(R.id.crop_view).layoutParams = params
        // A blank bitmap of the new size gives the CropImageView an image to bound its crop
        // window, since the video itself is drawn by the VideoView beneath.
        findViewById<CropImageView>(R.id.crop_view).setImageBitmap(
            Bitmap.createBitmap(
                params.width,
                params.height,
                Bitmap.Config.ARGB_8888
            )
        )
        findViewById<CropImageView>(R.id.crop_view).visibility = View.INVISIBLE // still laid out, so the first ratio chosen fits the image, not an empty rect
        cropViewSized = true
    }

}
