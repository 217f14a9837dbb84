/*
 * Plays a video passed in through the intent and, after the save button, extracts its audio track
 * to a timestamped .aac file with FFmpeg. init reads the MediaModel, builds the top bar, the video
 * controls and the banner ad. The save button leads to onContinue, either directly when ad-free or
 * through showFullScreenAd. onContinue sets outputPath and starts the command, and
 * AudioExtractCallback then reads outputPath and calls getPresenterActivity and hideProgress on
 * the UI thread.
 */
package com.obreto.zhuanhuan.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.view.View
import android.widget.FrameLayout
import android.widget.VideoView
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.doris.media.picker.model.MediaModel
import com.edmodo.cropper.CropImageView
import com.obreto.zhuanhuan.App
import com.obreto.zhuanhuan.R
import com.obreto.zhuanhuan.ads.AdBaseActivity
import com.obreto.zhuanhuan.ads.AdConfig
import com.obreto.zhuanhuan.base.BaseActivity
import com.obreto.zhuanhuan.util.FileUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SpyptqActivity : AdBaseActivity() {
    private var videoWidth = 0
    private var videoHeight = 0
    private lateinit var mediaModel: MediaModel
    /**
     * Set once the first prepare has sized the crop view, so later prepares skip adjustVideoSize.
     */
    private var cropDone = false
    /**
     * Empty until extractAudio sets it; the callback reads it after the run ends.
     */
    internal var outputPath = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_spyptq
    }

    override fun onContinue() {
        super.onContinue()
        // post queues extraction on the main thread instead of running it inside the onContinue
        // call.
        findViewById<QMUITopBarLayout>(R.id.topBar).post { extractAudio() }
    }

    @SuppressLint("SetTextI18n")
    private fun extractAudio() {
        showLoadingTip("音频提取中")
        // Assigned before the coroutine starts so the command and the callback share one path.
        outputPath = App.getContext().getSaveDir() + "/" + FileUtils.generateTimestampName() + ".aac"
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.extractAudio(mediaModel.path, outputPath), AudioExtractCallback(this@SpyptqActivity)
            )
        }
    }

    private fun adjustVideoSize(player: MediaPlayer) {
        videoWidth = player.videoWidth
        videoHeight = player.videoHeight
        val cropView = findViewById<CropImageView>(R.id.crop_view)
        val layoutParams = cropView.layoutParams
        // Example: a 1920x1080 video (1.78) in a 1000x1000 view (1.0) is wider, giving 1000x562; a
        // 1080x1920 video (0.56) takes the else branch, giving 562x1000.
        val videoRatio = videoWidth.toFloat() / videoHeight
        val viewRatio = (cropView.width.toFloat()) / cropView.height
        if (videoRatio > viewRatio) {
            layoutParams.width = cropView.width
            layoutParams.height = (cropView.width / videoRatio).toInt()
        } else {
            layoutParams.width = (videoRatio * cropView.height).toInt()
            layoutParams.height = cropView.height
        }
        cropView.layoutParams = layoutParams
        // A blank ARGB_8888 bitmap of the fitted size fills the crop view.
        cropView.setImageBitmap(
            Bitmap.createBitmap(
                layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888
            )
        )
        cropView.visibility = View.GONE
        cropDone = true
    }

    private fun setupVideoView() {
        val videoView = findViewById<VideoView>(R.id.videoView)
        videoView.setVideoPath(mediaModel.path)
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { player: MediaPlayer ->
            findViewById<VideoView>(R.id.videoView).seekTo(100)
            if (!cropDone) adjustVideoSize(player)
        }
        findViewById<VideoView>(R.id.videoView).setOnCompletionListener { mp: MediaPlayer? ->
            findViewById<QMUIAlphaImageButton>(R.id.ib_play).setImageResource(R.mipmap.start_icon)
        }
        // Tapping the video shows the play button again after the button has hidden itself.
        findViewById<VideoView>(R.id.videoView).setOnClickListener {
            findViewById<QMUIAlphaImageButton>(R.id.ib_play).visibility =
                View.VISIBLE
        }
        findViewById<QMUIAlphaImageButton>(R.id.ib_play).setOnClickListener {
            if (findViewById<VideoView>(R.id.videoView).isPlaying) {
                findViewById<VideoView>(R.id.videoView).pause()
            } else {
                findViewById<VideoView>(R.id.videoView).start()
            }
            findViewById<QMUIAlphaImageButton>(R.id.ib_play).setImageResource(R.mipmap.start_icon)
            // The play button hides after each tap, whether it paused or started.
            findViewById<QMUIAlphaImageButton>(R.id.ib_play).visibility = View.GONE
        }
    }

    override fun init() {
        // The intent must carry a MediaModel under "model"; otherwise mediaModel stays
        // uninitialized and setupVideoView fails when it reads the path.
        intent.getParcelableExtra<MediaModel>("model")?.let { mediaModel = it }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("音频提取")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(
            R.mipmap.ic_btsave,
            R.id.top_bar_right_text
        ).setOnClickListener {
            if (AdConfig.adFree) {
                onContinue()
            } else {
                showFullScreenAd()
            }
        }
        setupVideoView()
        showBannerAd(findViewById<FrameLayout>(R.id.adContainer))
    }

    // Gives AudioExtractCallback access to the base class's protected members
    internal fun getPresenterActivity(): BaseActivity = activity

    /**
     * Closes the tip dialog opened by showLoadingTip in extractAudio.
     */
    internal fun hideProgress() = dismissTipDialog()
}
