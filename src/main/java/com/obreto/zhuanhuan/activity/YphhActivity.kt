/*
 * Lets the user trim two audio files with draggable handles, preview either file, and mix the two
 * trimmed ranges into a new file with FFmpeg. init reads both models from the intent and sets up
 * one MediaPlayer that holds whichever file was last tapped. initPlayer lays out both tracks once
 * their sizes are known and turns handle drags into trimStart/trimEnd values. Confirming shows a
 * full-screen ad; when the base class calls onContinue, three FFmpeg runs follow in a fixed chain:
 * cut the first file, cut the second, then mix both cuts, each stage started from the previous
 * stage's onComplete on the UI thread. A handler loop refreshes the spectrum bar and time while
 * playing, and the lifecycle methods save, restore and finally release the player.
 */
package com.obreto.zhuanhuan.activity

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.caesar.musicspectrumbarlibrary.MusicSpectrumBar
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.doris.media.picker.model.MediaModel
import com.obreto.zhuanhuan.App
import com.obreto.zhuanhuan.R
import com.obreto.zhuanhuan.ViewIds.bannerContainer
import com.obreto.zhuanhuan.ViewIds.btnPlay
import com.obreto.zhuanhuan.ViewIds.ivLeft1
import com.obreto.zhuanhuan.ViewIds.ivLeft2
import com.obreto.zhuanhuan.ViewIds.ivRight1
import com.obreto.zhuanhuan.ViewIds.ivRight2
import com.obreto.zhuanhuan.ViewIds.ivTrack1
import com.obreto.zhuanhuan.ViewIds.ivTrack2
import com.obreto.zhuanhuan.ViewIds.layoutAudio1
import com.obreto.zhuanhuan.ViewIds.layoutAudio2
import com.obreto.zhuanhuan.ViewIds.spectrumBar
import com.obreto.zhuanhuan.ViewIds.topBar
import com.obreto.zhuanhuan.ViewIds.tvAudio1Name
import com.obreto.zhuanhuan.ViewIds.tvAudio2Name
import com.obreto.zhuanhuan.ViewIds.tvCancel
import com.obreto.zhuanhuan.ViewIds.tvConfirm
import com.obreto.zhuanhuan.ViewIds.tvCurrentName
import com.obreto.zhuanhuan.ViewIds.tvCurrentTime
import com.obreto.zhuanhuan.ViewIds.tvInfo1
import com.obreto.zhuanhuan.ViewIds.tvInfo2
import com.obreto.zhuanhuan.ViewIds.tvSavePath
import com.obreto.zhuanhuan.ViewIds.viewSelection1
import com.obreto.zhuanhuan.ViewIds.viewSelection2
import com.obreto.zhuanhuan.ViewIds.viewTrackBg1
import com.obreto.zhuanhuan.ViewIds.viewTrackBg2
import com.obreto.zhuanhuan.ads.AdBaseActivity
import com.obreto.zhuanhuan.util.FileUtils
import com.obreto.zhuanhuan.util.TimeUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.media.picker.util.MediaUtils

/**
 * The "models" extra must hold at least two MediaModel entries, because indices 0 and 1 are read
 * without checks in init, initPlayer, both row listeners and both cut stages.
 */
class YphhActivity : AdBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_yppj
    }

    /**
     * The model currently loaded in player. It starts as the first entry and changes when either
     * audio row is tapped. It decides whether a start-handle drag seeks the player, and it
     * supplies the extension of the mixed output file.
     */
    private lateinit var mediaModel: MediaModel
    /**
     * Fixed list of the two input files; index 0 drives track 1 and index 1 drives track 2
     * everywhere in this class.
     */
    private lateinit var mediaModels: ArrayList<MediaModel>
    /**
     * post queues cutFirstSegment on the main thread's message queue, so the chain starts after
     * the base class's callback has returned rather than inside it.
     */
    override fun onContinue() {
        super.onContinue()
        findViewById<QMUITopBarLayout>(topBar).post {
            cutFirstSegment()
        }
    }

    /**
     * Trim ranges are derived from handle positions in the same units as MediaModel.duration and
     * passed unchanged to FFmpegUtils.cutAudio. The ends stay 0 until the prepared listener or a
     * right-handle drag sets them.
     */
    private var trimStart1 = 0
    private var trimEnd1 = 0
    private var trimStart2 = 0
    private var trimEnd2 = 0
    /**
     * mediaModels must be read before initPlayer, since initPlayer reads mediaModel and both list
     * entries.
     */
    override fun init() {
        findViewById<QMUITopBarLayout>(topBar).setTitle("音频混合")
        findViewById<QMUITopBarLayout>(topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // If the extra is absent, the call yields null and the cast to a non-null ArrayList
        // throws, so the activity cannot open without it.
        mediaModels = intent.getParcelableArrayListExtra<MediaModel>("models") as ArrayList<MediaModel>
        mediaModel = mediaModels[0]
        initPlayer()
        findViewById<TextView>(tvCancel).setOnClickListener { finish() }
        // Confirm does not start FFmpeg itself; the work begins from onContinue.
        findViewById<TextView>(tvConfirm).setOnClickListener {
            showFullScreenAd()
        }
        // Switching rows reloads the shared player. reset returns it to the idle state, which
        // setDataSource requires. prepare is synchronous, so the player is ready to start when
        // this listener returns.
        findViewById<RelativeLayout>(layoutAudio1).setOnClickListener {
            mediaModel = mediaModels[0]
            if (player.isPlaying) player.pause()
            player.reset()
            player.setDataSource(mediaModel.path)
            player.isLooping = false
            player.prepare()
            findViewById<TextView>(tvCurrentName).text = findViewById<TextView>(tvAudio1Name).text
        }
        // Same reload as the first row, but for the second file; trim values are not touched here.
        findViewById<RelativeLayout>(layoutAudio2).setOnClickListener {
            mediaModel = mediaModels[1]
            if (player.isPlaying) player.pause()
            player.reset()
            player.setDataSource(mediaModel.path)
            player.isLooping = false
            player.prepare()
            findViewById<TextView>(tvCurrentName).text = findViewById<TextView>(tvAudio2Name).text
        }
        findViewById<TextView>(tvAudio1Name).text = mediaModels[0].name
        findViewById<TextView>(tvCurrentName).text = findViewById<TextView>(tvAudio1Name).text
        findViewById<TextView>(tvAudio2Name).text = mediaModels[1].name
        showBannerAd(findViewById<FrameLayout>(bannerContainer))
    }

    /**
     * Last known playback position in milliseconds. It is written on pause, in onPause and on
     * every tick, and onResume seeks back to it.
     */
    private var playbackPosition = 0
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    private fun initPlayer() {
        player.setDataSource(mediaModel.path)
        player.isLooping = false
        // When the player reports prepared, both ends are set to the full durations, so an
        // untouched right handle means "to the end of the file".
        player.setOnPreparedListener {
            trimEnd1 = mediaModels[0].duration.toInt()
            trimEnd2 = mediaModels[1].duration.toInt()
        }
        player.prepare()
        findViewById<TextView>(tvCurrentName).text = mediaModel.name
        findViewById<TextView>(tvInfo1).text = "${FileUtils.getFileExtension(mediaModel.name)},${mediaModel.duration}s"
        // Widths and heights are 0 before layout, so this geometry runs in a post after the first
        // layout pass.
        findViewById<ImageView>(ivLeft1).post {
            val params = findViewById<ImageView>(ivTrack1).layoutParams as RelativeLayout.LayoutParams
            // The track is inset by half a handle width on each side, so it spans from the centre
            // of the left handle to the centre of the right one.
            params.marginStart = findViewById<ImageView>(ivLeft1).width / 2
            params.marginEnd = findViewById<ImageView>(ivLeft1).width / 2
            findViewById<ImageView>(ivTrack1).layoutParams = params
            var params1 = findViewById<View>(viewTrackBg1).layoutParams as RelativeLayout.LayoutParams
            params1.height = findViewById<RelativeLayout>(layoutAudio1).height
            params1.marginStart = findViewById<ImageView>(ivLeft1).width / 2
            params1.marginEnd = findViewById<ImageView>(ivLeft1).width / 2
            findViewById<View>(viewTrackBg1).layoutParams = params1
            params1 = findViewById<View>(viewSelection1).layoutParams as RelativeLayout.LayoutParams
            params1.height = findViewById<RelativeLayout>(layoutAudio1).height
            // A negative start margin of half a handle width lines the selection up with the
            // handle centres.
            params1.marginStart = -findViewById<ImageView>(ivLeft1).width / 2
            params1.marginEnd = findViewById<ImageView>(ivLeft1).width / 2
            findViewById<View>(viewSelection1).layoutParams = params1
            // The bounds are the handles' starting positions, taken only once. Each clamp and each
            // trim formula below uses them as the ends of the track.
            leftBound1 = findViewById<ImageView>(ivLeft1).x
            rightBound1 = findViewById<ImageView>(ivRight1).x
        }
        // lastLeftX is set only on ACTION_DOWN. event.x is relative to the handle, which moves
        // with the finger, so the finger's offset inside the handle stays the reference for every
        // later move.
        var lastLeftX = 0f
        findViewById<ImageView>(ivLeft1).setOnTouchListener { v, event ->
            val x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastLeftX = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                // Example: touching at x 20 inside the handle and moving to local x 35 gives an
                // offset of 15, and the handle shifts 15 px to the right.
                val offset = x - lastLeftX
                // The left handle is clamped between leftBound1 and one handle width before the
                // right handle, so the two handles never overlap.
                if (findViewById<ImageView>(ivLeft1).x + offset < leftBound1) {
                    findViewById<ImageView>(ivLeft1).x = leftBound1
                } else if (findViewById<ImageView>(ivLeft1).x + offset > findViewById<ImageView>(ivRight1).x - findViewById<ImageView>(ivLeft1).width) {
                    findViewById<ImageView>(ivLeft1).x = findViewById<ImageView>(ivRight1).x - findViewById<ImageView>(ivLeft1).width
                } else {
                    findViewById<ImageView>(ivLeft1).x = findViewById<ImageView>(ivLeft1).x + offset
                }

                // The selection starts at the left handle's centre, and its width is the distance
                // between the two handles' x positions.
                findViewById<View>(viewSelection1).x = findViewById<ImageView>(ivLeft1).x + findViewById<ImageView>(ivLeft1).width / 2
                val params1 = findViewById<View>(viewSelection1).layoutParams as RelativeLayout.LayoutParams
                params1.width = (findViewById<ImageView>(ivRight1).x - findViewById<ImageView>(ivLeft1).x).toInt()
                findViewById<View>(viewSelection1).layoutParams = params1
                // Start equals duration × leftX / rightBound1. Example: duration 200, rightBound1
                // 400 and left x 100 give 200 × 0.25 = 50.
                trimStart1 = if (findViewById<ImageView>(ivLeft1).x == 0F) {
                    0
                } else {
                    (mediaModels.get(0).duration.toInt() * (findViewById<ImageView>(ivLeft1).x / rightBound1)).toInt()
                }
                findViewById<TextView>(tvInfo1).text = "${FileUtils.getFileExtension(mediaModels[0].name)},${
                    TimeUtils.formatRange(
                        TimeUtils.formatDuration(
                            trimStart1
                        ), TimeUtils.formatDuration(trimEnd1)
                    )
                }"
                // Moving the start handle seeks the preview to the new start while the player
                // holds this file, so playback follows the selection.
                if (mediaModel == mediaModels[0]) player.seekTo(trimStart1)
            }
            true
        }
        var lastRightX = 0f
        // The right handle uses the same drag scheme as the left one, with its own saved down
        // position.
        findViewById<ImageView>(ivRight1).setOnTouchListener { v, event ->
            val x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastRightX = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val offset = x - lastRightX
                // The right handle is clamped between one handle width after the left handle and
                // rightBound1.
                if (findViewById<ImageView>(ivRight1).x + offset > rightBound1) {
                    findViewById<ImageView>(ivRight1).x = rightBound1
                } else if (findViewById<ImageView>(ivRight1).x + offset < findViewById<ImageView>(ivLeft1).x + findViewById<ImageView>(ivLeft1).width) {
                    findViewById<ImageView>(ivRight1).x = findViewById<ImageView>(ivLeft1).x + findViewById<ImageView>(ivLeft1).width
                } else {
                    findViewById<ImageView>(ivRight1).x = findViewById<ImageView>(ivRight1).x + offset
                }

                // Only the width changes here; the selection's x stays tied to the left handle.
                val params1 = findViewById<View>(viewSelection1).layoutParams as RelativeLayout.LayoutParams
                params1.width = (findViewById<ImageView>(ivRight1).x - findViewById<ImageView>(ivLeft1).x).toInt()
                findViewById<View>(viewSelection1).layoutParams = params1
                // End equals duration minus the share cut from the right. Example: duration 200,
                // rightBound1 400 and right x 300 give 200 − (100/400 × 200) = 150. At rightBound1
                // exactly, the end is the full duration.
                trimEnd1 = if (findViewById<ImageView>(ivRight1).x == rightBound1) {
                    mediaModels.get(0).duration.toInt()
                } else {
                    mediaModels.get(0).duration.toInt() - ((rightBound1 - findViewById<ImageView>(ivRight1).x) / rightBound1 * mediaModels.get(
                        0
                    ).duration.toInt()).toInt()
                }

                findViewById<TextView>(tvInfo1).text = "${FileUtils.getFileExtension(mediaModels[0].name)},${
                    TimeUtils.formatRange(
                        TimeUtils.formatDuration(trimStart1), TimeUtils.formatDuration(trimEnd1)
                    )
                }"
            }
            true
        }

        // Mirrors the track 1 geometry for the second track and records leftBound2 and
        // rightBound2.
        findViewById<ImageView>(ivLeft2).post {
            val params = findViewById<ImageView>(ivTrack2).layoutParams as RelativeLayout.LayoutParams
            params.marginStart = findViewById<ImageView>(ivLeft2).width / 2
            params.marginEnd = findViewById<ImageView>(ivLeft2).width / 2
            findViewById<ImageView>(ivTrack2).layoutParams = params
            var params1 = findViewById<View>(viewTrackBg2).layoutParams as RelativeLayout.LayoutParams
            params1.height = findViewById<RelativeLayout>(layoutAudio2).height
            params1.marginStart = findViewById<ImageView>(ivLeft2).width / 2
            params1.marginEnd = findViewById<ImageView>(ivLeft2).width / 2
            findViewById<View>(viewTrackBg2).layoutParams = params1
            params1 = findViewById<View>(viewSelection2).layoutParams as RelativeLayout.LayoutParams
            params1.height = findViewById<RelativeLayout>(layoutAudio2).height
            params1.marginStart = -findViewById<ImageView>(ivLeft2).width / 2
            params1.marginEnd = findViewById<ImageView>(ivLeft2).width / 2
            findViewById<View>(viewSelection2).layoutParams = params1
            leftBound2 = findViewById<ImageView>(ivLeft2).x
            rightBound2 = findViewById<ImageView>(ivRight2).x
        }
        var lastLeftX2 = 0f
        // Track 2 left handle: the same clamps and start formula as track 1, using rightBound2 and
        // the duration of mediaModels[1].
        findViewById<ImageView>(ivLeft2).setOnTouchListener { v, event ->
            val x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastLeftX2 = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val offset = x - lastLeftX2
                if (findViewById<ImageView>(ivLeft2).x + offset < leftBound2) {
                    findViewById<ImageView>(ivLeft2).x = leftBound2
                } else if (findViewById<ImageView>(ivLeft2).x + offset > findViewById<ImageView>(ivRight2).x - findViewById<ImageView>(ivLeft2).width) {
                    findViewById<ImageView>(ivLeft2).x = findViewById<ImageView>(ivRight2).x - findViewById<ImageView>(ivLeft2).width
                } else {
                    findViewById<ImageView>(ivLeft2).x = findViewById<ImageView>(ivLeft2).x + offset
                }

                findViewById<View>(viewSelection2).x = findViewById<ImageView>(ivLeft2).x + findViewById<ImageView>(ivLeft2).width / 2
                val params1 = findViewById<View>(viewSelection2).layoutParams as RelativeLayout.LayoutParams
                params1.width = (findViewById<ImageView>(ivRight2).x - findViewById<ImageView>(ivLeft2).x).toInt()
                findViewById<View>(viewSelection2).layoutParams = params1
                trimStart2 = if (findViewById<ImageView>(ivLeft2).x == 0F) {
                    0
                } else {
                    (mediaModels.get(1).duration.toInt() * (findViewById<ImageView>(ivLeft2).x / rightBound2)).toInt()
                }
                findViewById<TextView>(tvInfo2).text = "${FileUtils.getFileExtension(mediaModels[1].name)},${
                    TimeUtils.formatRange(
                        TimeUtils.formatDuration(
                            trimStart2
                        ), TimeUtils.formatDuration(trimEnd2)
                    )
                }"
                // The second track's start is sought on the shared player only while it holds the
                // second file.
                if (mediaModel == mediaModels[1]) player.seekTo(trimStart2)
            }
            true
        }
        var lastRightX2 = 0f
        // Track 2 right handle: the same clamps and end formula as track 1, using rightBound2 and
        // the duration of mediaModels[1].
        findViewById<ImageView>(ivRight2).setOnTouchListener { v, event ->
            val x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastRightX2 = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val offset = x - lastRightX2
                if (findViewById<ImageView>(ivRight2).x + offset > rightBound2) {
                    findViewById<ImageView>(ivRight2).x = rightBound2
                } else if (findViewById<ImageView>(ivRight2).x + offset < findViewById<ImageView>(ivLeft2).x + findViewById<ImageView>(ivLeft2).width) {
                    findViewById<ImageView>(ivRight2).x = findViewById<ImageView>(ivLeft2).x + findViewById<ImageView>(ivLeft2).width
                } else {
                    findViewById<ImageView>(ivRight2).x = findViewById<ImageView>(ivRight2).x + offset
                }

                val params1 = findViewById<View>(viewSelection2).layoutParams as RelativeLayout.LayoutParams
                params1.width = (findViewById<ImageView>(ivRight2).x - findViewById<ImageView>(ivLeft2).x).toInt()
                findViewById<View>(viewSelection2).layoutParams = params1
                trimEnd2 = if (findViewById<ImageView>(ivRight2).x == rightBound2) {
                    mediaModels.get(1).duration.toInt()
                } else {
                    mediaModels.get(1).duration.toInt() - ((rightBound2 - findViewById<ImageView>(ivRight2).x) / rightBound2 * mediaModels.get(
                        1
                    ).duration.toInt()).toInt()
                }

                findViewById<TextView>(tvInfo2).text = "${FileUtils.getFileExtension(mediaModels[1].name)},${
                    TimeUtils.formatRange(
                        TimeUtils.formatDuration(trimStart2), TimeUtils.formatDuration(trimEnd2)
                    )
                }"
            }
            true
        }
    }

    /**
     * Handle x limits for both tracks. They stay 0 until the post blocks in initPlayer have run
     * after layout.
     */
    private var leftBound1 = 0f
    private var rightBound1 = 0f
    private var leftBound2 = 0f
    private var rightBound2 = 0f
    /**
     * Paths of the temporary cut files. They are kept as fields so that the mix stage and each
     * error path can delete them.
     */
    private var outPath1 = ""
    private var outPath2 = ""
    /**
     * Play/pause toggle for the button compared below. Starting playback also starts the tick
     * loop, and that loop stops itself once the player is no longer playing.
     */
    fun onBtnClick(v: View) {
        when (v) {
            // when compares the clicked view against the btnPlay view by equality, so clicks from
            // any other view do nothing here.
            findViewById<QMUIAlphaImageButton>(btnPlay) -> {
                if (player.isPlaying) {
                    // The position is saved before pausing, so onResume can seek back to it.
                    playbackPosition = player.currentPosition
                    player.pause()
                } else {
                    player.start()
                    progressHandler.startTicking()
                }

            }
        }
    }

    // Trims the first audio, then the second, then mixes both trimmed files
    private fun cutFirstSegment() {
        // Each cut takes its suffix from the file being cut; the mix takes the currently selected
        // model's.
        outPath1 =
            App.getContext().getSaveDir() + "/audio_hb1_" + FileUtils.generateTimestampName() + FileUtils.getFileExtension(mediaModels[0].name)
        // This tip stays up through all three stages and is dismissed only by the mix result or by
        // an error.
        showLoadingTip("混合中")
        // runCmd runs on a coroutine instead of the main thread. The callbacks switch back with
        // runOnUiThread before touching views or starting the next stage.
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.cutAudio(
                    mediaModels.get(0).path, trimStart1, trimEnd1, outPath1
                ), object : CommonCallBack() {
                    // The second cut begins only after the first has completed, so the two cuts
                    // never run at the same time.
                    override fun onComplete() {
                        runOnUiThread {
                            cutSecondSegment()
                        }
                    }

                    // Removes whatever partial output the failed cut left behind, closes the tip
                    // and shows a toast; the chain stops here.
                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        runOnUiThread {
                            MediaUtils.deleteMedia(activity, outPath1)
                            dismissTipDialog()
                            Toast.makeText(
                                this@YphhActivity, "音频1资源不支持裁剪", Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })
        }
    }

    /**
     * Second stage: cuts mediaModels[1] to trimStart2..trimEnd2 into outPath2, and on success
     * starts the mix.
     */
    private fun cutSecondSegment() {
        outPath2 =
            App.getContext().getSaveDir() + "/audio_hb2_" + FileUtils.generateTimestampName() + FileUtils.getFileExtension(mediaModels[1].name)
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.cutAudio(
                    mediaModels.get(1).path, trimStart2, trimEnd2, outPath2
                ), object : CommonCallBack() {
                    override fun onComplete() {
                        runOnUiThread {
                            mixSegments()
                        }
                    }

                    // The first cut already succeeded at this point, so both temporary files are
                    // deleted.
                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        runOnUiThread {
                            dismissTipDialog()
                            MediaUtils.deleteMedia(activity, outPath1)
                            MediaUtils.deleteMedia(activity, outPath2)
                            Toast.makeText(
                                this@YphhActivity, "音频2资源不支持裁剪", Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })
        }
    }

    /**
     * Last stage: mixes the two cut files into one output. It depends on outPath1 and outPath2
     * being set by the two earlier stages.
     */
    private fun mixSegments() {
        val outFilePath =
            App.getContext().getSaveDir() + "/audio_hb3_" + FileUtils.generateTimestampName() + FileUtils.getFileExtension(mediaModel.name)
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.mixAudio(outPath1, outPath2, outFilePath), object : CommonCallBack() {
                    @SuppressLint("SetTextI18n")
                    override fun onComplete() {
                        runOnUiThread {
                            dismissTipDialog()
                            Toast.makeText(this@YphhActivity, "混合成功", Toast.LENGTH_SHORT).show()
                            // The temporary cuts are deleted only after a successful mix; scanFile
                            // then registers the output with the media store.
                            MediaUtils.deleteMedia(activity, outPath1)
                            MediaUtils.deleteMedia(activity, outPath2)
                            MediaUtils.scanFile(activity, outFilePath)
                            findViewById<TextView>(tvSavePath).text = "保存地址：${outFilePath}"
                            // Tapping the shown save path opens the mixed file.
                            findViewById<TextView>(tvSavePath).setOnClickListener {
                                App.getContext().openFile(outFilePath)
                            }
                        }
                    }

                    // On failure, all three files are deleted, so a failed run leaves no output
                    // behind.
                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        runOnUiThread {
                            dismissTipDialog()
                            MediaUtils.deleteMedia(activity, outPath1)
                            MediaUtils.deleteMedia(activity, outPath2)
                            MediaUtils.deleteMedia(activity, outFilePath)
                            Toast.makeText(this@YphhActivity, "资源不支持混合", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
        }
    }

    /**
     * One player serves both tracks and is reloaded whenever the user switches rows. It is
     * released in onDestroy.
     */
    private val player = MediaPlayer()

    // Updates the spectrum bar and current time every 50 ms while playing
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        // The runnable re-enters through startTicking, so each tick sends a new message that
        // handleMessage processes.
        private val tickRunnable = Runnable { startTicking() }
        override fun handleMessage(msg: Message) {
            // Returning without reposting ends the loop, so a pause or the end of playback stops
            // the updates with no explicit cancel.
            if (!player.isPlaying) return
            playbackPosition = player.currentPosition
            findViewById<MusicSpectrumBar>(spectrumBar).setCurrent((playbackPosition.toDouble() / player.duration * 100).toInt())
            findViewById<TextView>(tvCurrentTime).text = TimeUtils.formatDuration(playbackPosition)
            postDelayed(tickRunnable, 50L)
        }

        // Sends message 0, which runs one tick immediately; every later tick follows 50 ms after
        // the one before.
        fun startTicking() {
            sendEmptyMessage(0)
        }
    }

    /**
     * The position is read before pausing, so the value restored in onResume is where playback
     * stopped.
     */
    override fun onPause() {
        playbackPosition = player.currentPosition
        if (player.isPlaying) player.pause()
        super.onPause()
    }

    /**
     * The player is moved back to the saved position but not restarted; the user resumes playback
     * with the play button.
     */
    override fun onResume() {
        super.onResume()
        player.seekTo(playbackPosition)
    }

    override fun onDestroy() {
        // Stop the tick loop first: a tick after release would read a released player.
        progressHandler.removeCallbacksAndMessages(null)
        player.release()
        super.onDestroy()
    }
}
