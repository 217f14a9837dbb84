/*
 * Changes a picked video's playback speed with FFmpeg and previews the source in a VideoView. init
 * reads the MediaModel from the intent, sets up the top bar and player, and shows a banner ad.
 * Saving goes through onContinue, which posts editVideo; editVideo maps the speed slider to a
 * video factor and an audio factor, builds one ffmpeg command and runs it on a coroutine. The
 * result comes back through createCallback. When the video is first prepared, the crop view is
 * sized to the video's aspect ratio and then hidden.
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
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.doris.media.picker.model.MediaModel
import com.edmodo.cropper.CropImageView
import com.obreto.zhuanhuan.App
import com.obreto.zhuanhuan.R
import com.obreto.zhuanhuan.ViewIds
import com.obreto.zhuanhuan.ads.AdBaseActivity
import com.obreto.zhuanhuan.ads.AdConfig
import com.obreto.zhuanhuan.util.FileUtils
import com.jaygoo.widget.RangeSeekBar
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.media.picker.util.MediaUtils

@SuppressLint("SetTextI18n")
class SpspeedActivity : AdBaseActivity() {

    /**
     * Set by fitCropViewToVideo so that later prepare events do not resize the crop view again.
     */
    private var sizeApplied = false      // 是否已按视频实际比例调整过裁剪区域
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Only assigned when the intent has a "model" extra, yet setupVideoView and editVideo read it,
     * so the activity depends on that extra being present.
     */
    private lateinit var mediaModel: MediaModel
    private var outputPath = ""

    // 缓存 findViewById 的结果
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Each getter casts to a non-null type, so a missing view id throws here instead of returning
     * null.
     */
    private val topBar get() = findCachedView(ViewIds.topBar) as QMUITopBarLayout
    private val cropView get() = findCachedView(ViewIds.cropView) as CropImageView
    private val videoView get() = findCachedView(ViewIds.videoView) as VideoView
    private val playButton get() = findCachedView(ViewIds.playButton) as QMUIAlphaImageButton
    private val speedSeekBar get() = findCachedView(ViewIds.speedSeekBar) as RangeSeekBar
    private val adContainer get() = findCachedView(ViewIds.adContainer) as FrameLayout
    private val savePathText get() = findCachedView(ViewIds.savePathText) as TextView

    /**
     * Only found views are stored, so an id with no view is looked up again on every call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }

    /* ========================= 生命周期 ========================= */

    override fun getLayoutId() = R.layout.activity_spspeed

    override fun onContinue() {
        super.onContinue()
        // Posting defers the edit until the UI work already queued has run.
        topBar.post {
            editVideo()
        }
    }

    /* ========================= UI 初始化 ========================= */

    override fun init() {
        // 1. Intent 参数
        intent.getParcelableExtra<MediaModel>("model")?.let {
            mediaModel = it
        }

        // 2. 顶部栏
        topBar.setTitle("视频变速")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }            // 返回
        topBar.addRightImageButton(R.mipmap.ic_btsave, R.id.top_bar_right_text).setOnClickListener {
            // When ads are on, the save flow does not call onContinue here.
            if (AdConfig.adFree) onContinue() else showFullScreenAd()
        }

        // 3. 视频播放控制
        setupVideoView()

        // 4. Banner 广告
        showBannerAd(adContainer)
    }

    /* ========================= 编辑逻辑 ========================= */

    private fun createCallback(path: String) = object : CommonCallBack() {
        override fun onCancel() {
            // Callbacks may arrive off the main thread, so every UI change goes through
            // runOnUiThread.
            runOnUiThread { Toast.makeText(this@SpspeedActivity, "用户取消", Toast.LENGTH_SHORT).show() }
            Log.d("FFmpegCmd", "Cancel")
        }

        override fun onComplete() {
            Log.d("FFmpegCmd", "onComplete")
            runOnUiThread {
                Toast.makeText(this@SpspeedActivity, "变速成功", Toast.LENGTH_SHORT).show()
                dismissTipDialog()
                // Scanning the output adds it to the media store, and the save-path text then
                // opens the file when tapped.
                MediaUtils.scanFile(activity, path)
                savePathText.text = "保存地址：$path"
                savePathText.setOnClickListener {
                    App.getContext().openFile(path)
                }
            }
        }

        override fun onError(code: Int, msg: String?) {
            Log.d("FFmpegCmd", "onError")
            runOnUiThread {
                Toast.makeText(this@SpspeedActivity, "资源不支持变速", Toast.LENGTH_SHORT).show()
                dismissTipDialog()
            }
        }

        override fun onProgress(progress: Int, out_millisecond: Long) {}
        override fun onStart() { Log.d("FFmpegCmd", "onStart") }
    }

    private fun editVideo() {
        showLoadingTip("变速中")

        // 1. 读取 SeekBar 当前进度
        val progress = (speedSeekBar.getLeftSeekBar().getProgress() + .5).toInt()
        // Just above, the slider value is rounded to the nearest integer, so 66.7 becomes 67. Any
        // value not listed below, including 100, falls to else.
        outputPath = "${App.getContext().getSaveDir()}/${FileUtils.generateTimestampName()}${FileUtils.getFileExtension(mediaModel.name)}"

        // 2. 计算 setpts & atempo
        val tempoBase = when (progress) {
            // setpts multiplies timestamps, so 0.25 plays the video four times faster and 4 plays
            // it four times slower.
            0 -> 0.25f
            17 -> 0.5f
            33 -> 0.75f
            50 -> 1f
            67 -> 2f
            83 -> 3f
            else -> 4f
        }
        // The atempo factor for the audio is 1 / tempoBase, so the sound keeps pace with the
        // picture: 0 gives 0.25 for video and 4 for audio, and 50 gives 1 for both.
        val tempo = when (progress) {
            0 -> 4f
            17 -> 2f
            33 -> 4f / 3
            50 -> 1f
            67 -> 0.5f
            83 -> "0.5,atempo=0.6666667" // 1/3: atempo takes 0.5 at least, so 0.5 and 2/3
            else -> "0.5,atempo=0.5" // 0.25: atempo takes 0.5 at least, so two of 0.5
        }

        // 3. 执行 ffmpeg
        GlobalScope.launch {
            // "-y" overwrites the output, and the video and audio are filtered separately, then
            // mapped into one file.
            val cmd = arrayOf(
                /* 命令模板 */
                "ffmpeg", "-y", "-i", mediaModel.path,
                "-filter_complex", "[0:v]setpts=$tempoBase*PTS[v];[0:a]atempo=$tempo[a]",
                "-map", "[v]", "-map", "[a]",
                outputPath
            )
            FFmpegCommand.runCmd(cmd, createCallback(outputPath))
        }
    }

    /* ========================= 裁剪框（cropView）尺寸适配 ========================= */

    private fun fitCropViewToVideo(mp: MediaPlayer) {
        videoWidth = mp.videoWidth
        videoHeight = mp.videoHeight

        val lp = cropView.layoutParams
        // 按视频宽高比缩放
        val ratio = videoWidth.toFloat() / videoHeight
        // Example: a 1920x1080 video has a ratio of about 1.78, and a 1080x1200 view has a ratio
        // of 0.9. Since 1.78 is larger, the view stays 1080 wide and becomes 607 high.
        val availW = cropView.width
        val availH = cropView.height

        if (ratio > availW.toFloat() / availH) {
            // 以横向铺满
            lp.width = availW
            lp.height = (availW / ratio).toInt()
        } else {
            lp.height = availH
            lp.width = (availH * ratio).toInt()
        }

        // 应用
        cropView.layoutParams = lp
        // A blank bitmap of the computed size is set before the view is hidden.
        cropView.setImageBitmap(Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888))
        cropView.visibility = View.GONE          // 隐藏
        sizeApplied = true
    }

    /* ========================= 视频播放 ========================= */

    private fun setupVideoView() {
        videoView.setVideoPath(mediaModel.path)

        videoView.setOnPreparedListener { mp ->
            videoView.seekTo(100)
            // The first frame is shown by seeking to 100 ms, and the crop view is fitted on the
            // first prepare only.
            if (!sizeApplied) fitCropViewToVideo(mp)
        }

        videoView.setOnCompletionListener {
            // Resets the icon when playback ends.
            playButton.setImageResource(R.mipmap.start_icon)
        }

        // A tap on the video brings back the play button, which hides itself after each toggle.
        videoView.setOnClickListener {
            playButton.visibility = View.VISIBLE
        }

        playButton.setOnClickListener {
            val playing = videoView.isPlaying
            if (playing) videoView.pause() else videoView.start()
            // The same start icon is set whether playback was paused or started.
            playButton.setImageResource(R.mipmap.start_icon)
            playButton.visibility = View.GONE
        }

        // 速度滑块初始位置
        speedSeekBar.setProgress(50f)
    }
}
