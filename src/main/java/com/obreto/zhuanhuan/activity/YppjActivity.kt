/*
 * Trims two audio files and joins the trimmed parts with ffmpeg. init reads the two MediaModel
 * entries from the intent, fills the row names and prepares one shared MediaPlayer on the first
 * clip; tapping either row reloads that player with that row's file. Drag handles on each row set
 * the clip start and end values, which the touch listeners compute from handle x positions against
 * limits captured after layout. When onContinue runs, the cut, cut, concat chain reads those four
 * values, passing the temporary paths along through fields.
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
import com.obreto.zhuanhuan.ViewIds
import com.obreto.zhuanhuan.ads.AdBaseActivity
import com.obreto.zhuanhuan.util.FileUtils
import com.obreto.zhuanhuan.util.TimeUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import app.media.picker.util.MediaUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class YppjActivity : AdBaseActivity() {

    /**
     * Start and end of each clip, in the units of MediaModel.duration. The starts begin at 0, and
     * the ends are set to the full durations each time the player prepares.
     */
    private var clip1Start = 0

    private var clip1End = 0

    private var clip2Start = 0

    private var clip2End = 0

    /**
     * The clip currently loaded in player. It also decides which clip's start drag seeks the
     * player.
     */
    private lateinit var mediaModel: MediaModel

    /**
     * Always indexed as 0 for the first clip and 1 for the second.
     */
    private lateinit var mediaModels: ArrayList<MediaModel>

    /**
     * Handle x bounds, read once after the first layout. The left limit is the start handle's
     * initial x and the right limit is the end handle's initial x. Drags clamp to them, and the
     * time mapping divides by the right limit.
     */
    private var firstLeftLimit = 0f

    private var firstRightLimit = 0f

    private var secondLeftLimit = 0f

    private var secondRightLimit = 0f

    /**
     * Paths of the two trimmed temporaries. The cut steps write them, and startConcat and every
     * cleanup path read them.
     */
    private var outputPath1 = ""

    private var outputPath2 = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_yppj
    }

    /**
     * Posting on the top bar queues the chain on the main thread, so showLoadingTip and the first
     * launch happen there.
     */
    override fun onContinue() {
        super.onContinue()

        findViewCached<QMUITopBarLayout>(ViewIds.topBar).post() {
            startFirstCut()
        }

    }

    /**
     * The three ffmpeg steps are chained through onComplete. Cut 1 starts cut 2, and cut 2 starts
     * the concat, so each step only runs after the file it reads exists. Every failure path
     * deletes through MediaUtils.deleteMedia the intermediate files created so far.
     */
    private fun startFirstCut() {
        // Each cut keeps its own clip's extension. The joined file takes mediaModel.name's, and
        // mediaModel follows whichever clip was last tapped.
        outputPath1 = App.getContext().getSaveDir() + "/audio_hb1_" + FileUtils.generateTimestampName() + FileUtils.getFileExtension(mediaModels[0].name)
        // The loading tip stays up through all three steps. Only the final success or an error
        // path dismisses it.
        showLoadingTip("拼接中")
        // GlobalScope.launch without a dispatcher runs runCmd off the main thread. Each callback
        // switches back with runOnUiThread before touching views or starting the next step.
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.cutAudio(mediaModels[0].path, clip1Start, clip1End, outputPath1),
                object : CommonCallBack() {
                    override fun onComplete() {
                        runOnUiThread {
                            startSecondCut()
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        runOnUiThread {
                            // Only the first temporary can exist at this point, so it is the only
                            // file removed.
                            MediaUtils.deleteMedia(activity,outputPath1)
                            dismissTipDialog()
                            Toast.makeText(this@YppjActivity,"音频1资源不支持裁剪",Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            )

        }
    }

    private fun startSecondCut() {
        // Stored in a field so startConcat and the later error handlers can reach the same path.
        outputPath2 = App.getContext().getSaveDir() + "/audio_hb2_" + FileUtils.generateTimestampName() + FileUtils.getFileExtension(mediaModels[1].name)
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.cutAudio(mediaModels[1].path, clip2Start, clip2End, outputPath2),
                object : CommonCallBack() {
                    override fun onComplete() {
                        runOnUiThread {
                            startConcat()
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        runOnUiThread {
                            dismissTipDialog()
                            MediaUtils.deleteMedia(activity,outputPath1)
                            MediaUtils.deleteMedia(activity,outputPath2)
                            Toast.makeText(this@YppjActivity,"音频2资源不支持裁剪",Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            )
        }
    }

    /**
     * Only the two trimmed temporary files are joined, never the source files. On success the
     * temporaries are deleted and finalPath is passed to MediaUtils.scanFile. On failure all three
     * files are deleted.
     */
    private fun startConcat() {
        val finalPath =App.getContext().getSaveDir() +"/audio_hb3_"+ FileUtils.generateTimestampName()+FileUtils.getFileExtension(mediaModel.name)
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.concatAudio(outputPath1, outputPath2, finalPath),
                object : CommonCallBack() {
                    @SuppressLint("SetTextI18n")
                    override fun onComplete() {
                        runOnUiThread {
                            dismissTipDialog()
                            Toast.makeText(this@YppjActivity, "拼接成功", Toast.LENGTH_SHORT).show()
                            MediaUtils.deleteMedia(activity,outputPath1)
                            MediaUtils.deleteMedia(activity,outputPath2)
                            MediaUtils.scanFile(activity,finalPath)
                            // The save-path label becomes a tap target that opens the result. Each
                            // successful join replaces both the previous text and the previous
                            // listener.
                            findViewCached<TextView>(ViewIds.tvSavePath).text = "保存地址：$finalPath"
                            findViewCached<TextView>(ViewIds.tvSavePath).setOnClickListener() {
                                App.getContext().openFile(finalPath)
                            }

                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        runOnUiThread {
                            dismissTipDialog()
                            MediaUtils.deleteMedia(activity,outputPath1)
                            MediaUtils.deleteMedia(activity,outputPath2)
                            MediaUtils.deleteMedia(activity,finalPath)
                            Toast.makeText(this@YppjActivity, "资源不支持拼接", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            )
        }
    }

    /**
     * mediaModels and mediaModel must be assigned before setupPlayer, because it reads mediaModel
     * and both list entries.
     */
    override fun init() {

        findViewCached<QMUITopBarLayout>(ViewIds.topBar).setTitle("音频拼接")
        findViewCached<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener() {
            finish()
        }
        // The !! throws if the extra is absent, and the mediaModels[1] reads below throw if the
        // list holds fewer than two entries.
        mediaModels = intent.getParcelableArrayListExtra("models")!!
        mediaModel = mediaModels[0]

        // 初始化播放器
        setupPlayer()

        findViewCached<TextView>(ViewIds.tvCancel).setOnClickListener() {
            finish()
        }
        // Confirm only shows the full-screen ad. The join itself starts from onContinue.
        findViewCached<TextView>(ViewIds.tvConfirm).setOnClickListener() {
            showFullScreenAd()
        }

        // Switching rows reloads the shared player with reset, setDataSource and a synchronous
        // prepare. The old position is not carried over, and playback stays stopped until play is
        // pressed.
        findViewCached<RelativeLayout>(ViewIds.layoutAudio1).setOnClickListener() {
            mediaModel = mediaModels[0]
            if (player.isPlaying) {
                player.pause()
            }
            player.reset()
            player.setDataSource(mediaModel.path)
            player.isLooping = false
            player.prepare()
            findViewCached<TextView>(ViewIds.tvPlayingName).text = findViewCached<TextView>(ViewIds.tvName1).text
        }

        findViewCached<RelativeLayout>(ViewIds.layoutAudio2).setOnClickListener() {
            mediaModel = mediaModels[1]
            if (player.isPlaying) {
                player.pause()
            }
            player.reset()
            player.setDataSource(mediaModel.path)
            player.isLooping = false
            player.prepare()
            findViewCached<TextView>(ViewIds.tvPlayingName).text = findViewCached<TextView>(ViewIds.tvName2).text
        }
        // The names are filled after the listeners are set. The playing name starts on clip 1,
        // matching the model that setupPlayer loaded.
        findViewCached<TextView>(ViewIds.tvName1).text = mediaModels[0].name
        findViewCached<TextView>(ViewIds.tvPlayingName).text = findViewCached<TextView>(ViewIds.tvName1).text
        findViewCached<TextView>(ViewIds.tvName2).text = mediaModels[1].name

        showBannerAd(findViewCached<FrameLayout>(ViewIds.bannerContainer))
    }

    /**
     * Last known player position, saved by onPause and onBtnClick and restored with seekTo in
     * onResume.
     */
    private var playbackPosition = 0

    private val player = MediaPlayer()

    /**
     * 进度刷新
     */
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        // Each tick sends message 0, and handleMessage re-posts tick after 50 ms. One loop
        // therefore keeps running while the player plays and ends at the first message after
        // playback stops.
        fun tick() {
            sendEmptyMessage(0)
        }

        private val progressTick = Runnable{tick()}

        override fun handleMessage(msg: Message) {
            if (!player.isPlaying) {
                return
            }

            playbackPosition = player.currentPosition

            // Position as a whole percent of duration, truncated by toInt: 30000 of 60000 gives
            // 50, and 29999 of 60000 gives 49.
            val percent = (playbackPosition.toDouble()/player.duration*100).toInt()
            findViewCached<MusicSpectrumBar>(ViewIds.spectrumBar).setCurrent(percent)
            findViewCached<TextView>(ViewIds.tvPlayTime).text = TimeUtils.formatDuration(playbackPosition)


            postDelayed(progressTick,50)
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    private fun setupPlayer() {
        // Starts on mediaModel, which init has just set to the first clip.
        player.setDataSource(mediaModel.path)
        player.isLooping = false
        // This listener is registered before prepare(), so the first prepare already sets both
        // ends to the full durations; it fires again on later prepares, such as a clip switch.
        player.setOnPreparedListener {
            clip1End = mediaModels[0].duration.toInt()
            clip2End = mediaModels[1].duration.toInt()
        }
        player.prepare()



        findViewCached<TextView>(ViewIds.tvPlayingName).text = mediaModel.name
        // Only the first row's info is filled here. tvInfo2 is first written when a clip 2 handle
        // moves.
        findViewCached<TextView>(ViewIds.tvInfo1).text =
            FileUtils.getFileExtension(mediaModel.name) + ',' + mediaModel.duration + 's'


        // ------------------------------------------------------------------------------
        // 以下是拼接区域设置
        // ------------------------------------------------------------------------------

        // 音频1
        val ivPlaySeekButton = findViewCached<ImageView>(ViewIds.ivSeekStart1)
        // Runs after layout, so handle widths and x positions are real values. The limits read at
        // the end stay fixed from this first layout.
        ivPlaySeekButton.post() {

            // 边距对齐拖动按钮中心
            findViewCached<ImageView>(ViewIds.ivTrack1).let { track ->
                val rp = track.layoutParams as RelativeLayout.LayoutParams
                // Half a handle width on each side makes the track span from the start handle's
                // centre to the end handle's centre. For example, a 40 px handle gives 20 px
                // margins.
                rp.marginStart = ivPlaySeekButton.width / 2
                rp.marginEnd = ivPlaySeekButton.width / 2
                track.layoutParams = rp
            }
            val rp = findViewCached<View>(ViewIds.viewTrack1).layoutParams as RelativeLayout.LayoutParams

            rp.height = findViewCached<RelativeLayout>(ViewIds.layoutAudio1).height
            rp.marginStart = ivPlaySeekButton.width / 2
            rp.marginEnd = ivPlaySeekButton.width / 2
            findViewCached<View>(ViewIds.viewTrack1).layoutParams = rp


            findViewCached<View>(ViewIds.viewRange1).let {
                it.layoutParams = (it.layoutParams as RelativeLayout.LayoutParams).also { l ->
                    l.height = findViewCached<RelativeLayout>(ViewIds.layoutAudio1).height
                    // The negative start margin pulls the range back by half a handle. Later drags
                    // set its x directly to the start handle's centre.
                    l.marginStart = -ivPlaySeekButton.width / 2
                    l.marginEnd = ivPlaySeekButton.width / 2
                }

            }

            firstLeftLimit = ivPlaySeekButton.x
            firstRightLimit = findViewCached<ImageView>(ViewIds.ivSeekEnd1).x


        }

        // 播放音频1左拖动
        var preX = 0f
        // event.x is relative to the handle, and the handle moves with the finger. preX therefore
        // keeps the grip point from DOWN, and event.x - preX is how far the handle must shift on
        // each MOVE.
        ivPlaySeekButton.setOnTouchListener { _, event ->
            val ivPlaySeekEnd = findViewCached<ImageView>(ViewIds.ivSeekEnd1)

            val x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                preX = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val diff = x - preX
                // The start stays at or right of firstLeftLimit, and its right edge never passes
                // the end handle's x. With the end at 600 and a width of 40, x stops at 560.
                ivPlaySeekButton.x =
                    when {
                        ivPlaySeekButton.x + diff < firstLeftLimit -> firstLeftLimit
                        ivPlaySeekButton.x + diff > ivPlaySeekEnd.x - ivPlaySeekButton.width ->
                            ivPlaySeekEnd.x - ivPlaySeekButton.width

                        else -> ivPlaySeekButton.x + diff
                    }

                findViewCached<View>(ViewIds.viewRange1).also {
                    // The highlighted range begins at the start handle's centre. Its width is the
                    // gap between the two handles' x values.
                    it.x = ivPlaySeekButton.x + ivPlaySeekButton.width / 2
                    it.layoutParams = (it.layoutParams as RelativeLayout.LayoutParams).also { l ->
                        l.width = (ivPlaySeekEnd.x - ivPlaySeekButton.x).toInt()
                    }
                }

                // Maps x linearly onto the clip. With firstRightLimit 800 and duration 60000, x
                // 200 gives 15000. An x of exactly 0 yields 0 directly.
                clip1Start = when {
                    (ivPlaySeekButton.x == 0f) -> 0
                    else -> (ivPlaySeekButton.x / firstRightLimit * (mediaModels[0].duration.toInt())).toInt()
                }
                findViewCached<TextView>(ViewIds.tvInfo1).text = FileUtils.getFileExtension(mediaModels[0].name) + ',' +
                        TimeUtils.formatRange(
                            TimeUtils.formatDuration(clip1Start),
                            TimeUtils.formatDuration(clip1End)
                        )

                // Playback jumps to the new start on every move while the player holds this clip.
                if (mediaModel == mediaModels[0]) player.seekTo(clip1Start)
            }
            // Returning true consumes every event, so the following MOVE events keep coming to
            // this listener.
            true
        }

        // 播放音频1右拖动
        var endPreX = 0f
        val ivPlaySeekEnd = findViewCached<ImageView>(ViewIds.ivSeekEnd1)
        ivPlaySeekEnd.setOnTouchListener { _, event ->

            val x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                endPreX = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val diff = x - endPreX
                ivPlaySeekEnd.x =
                    when {
                        // Mirror of the start clamp: the end is at most firstRightLimit and never
                        // left of the start handle's right edge.
                        ivPlaySeekEnd.x + diff > firstRightLimit -> firstRightLimit
                        ivPlaySeekEnd.x + diff < (ivPlaySeekButton.x + ivPlaySeekButton.width) ->
                            ivPlaySeekButton.x + ivPlaySeekButton.width

                        else -> ivPlaySeekEnd.x + diff
                    }

                findViewCached<View>(ViewIds.viewRange1).also {
                    it.layoutParams = (it.layoutParams as RelativeLayout.LayoutParams).also { l ->
                        l.width = (ivPlaySeekEnd.x - ivPlaySeekButton.x).toInt()
                    }
                }

                // Measured back from the right end. With firstRightLimit 800, x 600 and duration
                // 60000, the end is 60000 − 15000 = 45000. At the limit it is the full duration
                // exactly. Unlike the start drag, moving the end does not seek the player.
                clip1End = when {
                    (ivPlaySeekEnd.x == firstRightLimit) -> (mediaModels[0].duration.toInt())
                    else -> {
                        (mediaModels[0].duration.toInt()) -
                                ((firstRightLimit - ivPlaySeekEnd.x) / firstRightLimit * (mediaModels[0].duration.toInt())).toInt()
                    }
                }
                findViewCached<TextView>(ViewIds.tvInfo1).text = FileUtils.getFileExtension(mediaModels[0].name) + ',' +
                        TimeUtils.formatRange(
                            TimeUtils.formatDuration(clip1Start),
                            TimeUtils.formatDuration(clip1End)
                        )
            }
            true
        }


        // ------------------------------------------------------------------------------
        // 音频2
        // ------------------------------------------------------------------------------
        val ivSecondPlaySeekStart = findViewCached<ImageView>(ViewIds.ivSeekStart2)
        val ivSecondPlaySeekEnd = findViewCached<ImageView>(ViewIds.ivSeekEnd2)
        // Same layout setup as clip 1, applied to the second row's track, background and range
        // views. It also captures secondLeftLimit and secondRightLimit.
        ivSecondPlaySeekStart.post {

            // 边距对齐拖动按钮中心
            findViewCached<ImageView>(ViewIds.ivTrack2).let { track ->
                val rq = track.layoutParams as RelativeLayout.LayoutParams
                rq.marginStart = ivSecondPlaySeekStart.width / 2
                rq.marginEnd = ivSecondPlaySeekStart.width / 2
                track.layoutParams = rq
            }

            findViewCached<View>(ViewIds.viewTrack2).let { trackBg ->

                val rq1 = trackBg.layoutParams as RelativeLayout.LayoutParams

                rq1.height = findViewCached<RelativeLayout>(ViewIds.layoutAudio2).height
                rq1.marginStart = ivSecondPlaySeekStart.width / 2
                rq1.marginEnd = ivSecondPlaySeekStart.width / 2
                trackBg.layoutParams = rq1
            }

            findViewCached<View>(ViewIds.viewRange2).let { it ->

                val rq1 = it.layoutParams as RelativeLayout.LayoutParams

                rq1.height = findViewCached<RelativeLayout>(ViewIds.layoutAudio2).height
                rq1.marginStart = -ivSecondPlaySeekStart.width / 2
                rq1.marginEnd = ivSecondPlaySeekStart.width / 2
                it.layoutParams = rq1


            }

            secondLeftLimit = ivSecondPlaySeekStart.x
            secondRightLimit = ivSecondPlaySeekEnd.x
        }

        // 播放音频2左拖动
        var secondPreX = 0f
        // Same drag logic as the first start handle, using secondLeftLimit and the second end
        // handle. The seek to clip2Start happens only while the player holds clip 2.
        ivSecondPlaySeekStart.setOnTouchListener { _, event ->
            val x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                secondPreX = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val diff = x - secondPreX
                ivSecondPlaySeekStart.x =
                    when {
                        ivSecondPlaySeekStart.x + diff < secondLeftLimit ->
                            secondLeftLimit

                        ivSecondPlaySeekStart.x + diff > ivSecondPlaySeekEnd.x - ivSecondPlaySeekStart.width ->
                            ivSecondPlaySeekEnd.x - ivSecondPlaySeekStart.width

                        else -> ivSecondPlaySeekStart.x + diff
                    }

                findViewCached<View>(ViewIds.viewRange2).x =
                    ivSecondPlaySeekStart.x + ivSecondPlaySeekStart.width / 2
                findViewCached<View>(ViewIds.viewRange2).layoutParams =
                    (findViewCached<View>(ViewIds.viewRange2).layoutParams as RelativeLayout.LayoutParams).also { l ->
                        l.width = (ivSecondPlaySeekEnd.x - ivSecondPlaySeekStart.x).toInt()
                    }


                clip2Start = when {
                    (ivSecondPlaySeekStart.x == 0f) -> 0
                    else -> (ivSecondPlaySeekStart.x / secondRightLimit * (mediaModels[1].duration.toInt())).toInt()
                }
                findViewCached<TextView>(ViewIds.tvInfo2).text = FileUtils.getFileExtension(mediaModels[1].name) + ',' +
                        TimeUtils.formatRange(
                            TimeUtils.formatDuration(clip2Start),
                            TimeUtils.formatDuration(clip2End)
                        )

                if (mediaModel == mediaModels[1]) player.seekTo(clip2Start)


            }
            true
        }


        // 播放音频2右拖动
        var endSecondPreX = 0f
        // Mirror of the first end handle, using secondRightLimit and clip 2's duration. With a
        // limit of 800, x 400 and duration 30000, clip2End becomes 15000.
        ivSecondPlaySeekEnd.setOnTouchListener { _, event ->

            val x = event.x
            if (event.action == MotionEvent.ACTION_DOWN) {
                endSecondPreX = event.x
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val diff = x - endSecondPreX
                ivSecondPlaySeekEnd.x =
                    when {
                        ivSecondPlaySeekEnd.x + diff > secondRightLimit -> secondRightLimit
                        ivSecondPlaySeekEnd.x + diff < (ivSecondPlaySeekStart.x + ivSecondPlaySeekStart.width) ->
                            ivSecondPlaySeekStart.x + ivSecondPlaySeekStart.width

                        else -> ivSecondPlaySeekEnd.x + diff
                    }

                findViewCached<View>(ViewIds.viewRange2).layoutParams =
                    (findViewCached<View>(ViewIds.viewRange2).layoutParams as RelativeLayout.LayoutParams).also { l ->
                        l.width = (ivSecondPlaySeekEnd.x - ivSecondPlaySeekStart.x).toInt()
                    }

                clip2End = when {
                    (ivSecondPlaySeekEnd.x == secondRightLimit) -> (mediaModels[1].duration.toInt())
                    else -> {
                        (mediaModels[1].duration.toInt()) -
                                ((secondRightLimit - ivSecondPlaySeekEnd.x) / secondRightLimit * (mediaModels[1].duration.toInt())).toInt()
                    }
                }
                findViewCached<TextView>(ViewIds.tvInfo2).text = FileUtils.getFileExtension(mediaModels[1].name) + ',' +
                        TimeUtils.formatRange(
                            TimeUtils.formatDuration(clip2Start),
                            TimeUtils.formatDuration(clip2End)
                        )
            }
            true
        }
    }

    /**
     * Acts only when v is the play button, toggling between pause and start. Starting also kicks
     * the progress loop, which stops itself once playback stops.
     */
    fun onBtnClick(v: View) {


        if (v == findViewCached<QMUIAlphaImageButton>(ViewIds.btnPlay)) {
            if (player.isPlaying) {
                // Saved before pausing, so onResume returns to the same spot.
                playbackPosition = player.currentPosition
                player.pause()
            } else {
                player.start()
                progressHandler.tick()
            }
        }
    }

    override fun onPause() {
        // currentPosition is read before pausing. onResume seeks back to it but does not restart
        // playback.
        playbackPosition = player.currentPosition
        if (player.isPlaying) {
            player.pause()
        }
        super.onPause()
    }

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

    /**
     * Each id's view is cached after its first findViewById, and a null lookup is not cached. The
     * cast to T is unchecked, so the caller's type must match the real view.
     */
    private val viewCache = mutableMapOf<Int, View>()
    fun <T: View>findViewCached(id: Int): T =
        (viewCache[id] ?: findViewById<T>(id)?.also { viewCache[id] = it }) as T

}
