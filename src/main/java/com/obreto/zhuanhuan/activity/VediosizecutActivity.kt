/*
 * Lets the user pick a time range of a video on a crop bar and then either turn that range into a
 * GIF or cut it into a new video file with FFmpeg. init wires up the crop bar, the player and the
 * top bar. The confirm button stores the range in startSecond and endSecond, then calls onContinue
 * directly when AdConfig.adFree is set, or shows a full-screen ad otherwise. onContinue runs
 * editVideo, which picks the branch from isToGif, writes the output path into a field and starts
 * the command on a coroutine. The callbacks switch back to the UI thread to dismiss the loading
 * tip and show the saved path.
 */
package com.obreto.zhuanhuan.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.doris.media.picker.model.MediaModel
import com.obreto.zhuanhuan.App
import com.obreto.zhuanhuan.R
import com.obreto.zhuanhuan.ads.AdBaseActivity
import com.obreto.zhuanhuan.ads.AdConfig
import com.obreto.zhuanhuan.util.FileUtils
import com.obreto.zhuanhuan.util.TimeUtils
import app.media.picker.util.MediaUtils
import kotlinx.android.synthetic.main.activity_vediosizecut.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

//裁剪页面
@SuppressLint("SetTextI18n")
class VediosizecutActivity : AdBaseActivity() {

    /**
     * Set from the "model" extra. If the extra is missing, the first read of this lateinit field
     * in init throws.
     */
    private lateinit var mediaModel: MediaModel
    private var videoWidth = 0
    private var videoHeight = 0
    private var isToGif = false
    /**
     * Whole seconds, taken from the crop bar when the confirm button is pressed and read later by
     * onContinue.
     */
    private var startSecond = 0
    private var endSecond = 0
    /**
     * Stays false until adjustCropView has run once, so later prepare events do not resize the
     * crop view again.
     */
    private var isReady = false
    /**
     * Set by editVideo before the command starts, and read by CutCallback when the command
     * finishes.
     */
    private var cutPath = ""
    private var gifPath = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_vediosizecut
    }

    /**
     * Posting to topbar queues the edit on the UI thread's message queue instead of running it
     * inside the current call.
     */
    override fun onContinue() {
        super.onContinue()
        topbar.post {
            editVideo(startSecond, endSecond)
        }
    }

    override fun init() {
        val model = intent.getParcelableExtra<MediaModel>("model")
        isToGif = intent.getBooleanExtra("istogif", false)
        val title = intent.getStringExtra("title")

        model?.let {
            mediaModel = it
        }
        //获取start，end
        video_cropbar.setVideoUri(Uri.parse(mediaModel.path))
        video_cropbar.setCropMaxInterval(mediaModel.duration)
        video_cropbar.setOnSectionChange { left, right ->
            val leftSec = video_cropbar.getLeftSlideSecond()
            val rightSec = video_cropbar.getRightSlideSecond()
            // The time labels change only when the left value is below the duration and 0 < right
            // <= duration. Otherwise they keep their last text.
            if (leftSec < mediaModel.duration && rightSec > 0) {
                if (rightSec <= mediaModel.duration) {
                    tv_startpos.text = TimeUtils.formatDuration(leftSec.toInt())
                    tv_endpos.text = TimeUtils.formatDuration(rightSec.toInt())
                }
            }
        }
        //头部返回键
        topbar.setTitle(title)
        topbar.addLeftBackImageButton().setOnClickListener { finish() }
        //确认键
        topbar.addRightImageButton(R.mipmap.ic_btsave, R.id.top_bar_right_text).setOnClickListener {
            // The slider values are divided by 1000 like milliseconds, and toInt truncates. For
            // example, 12750 becomes 12.75 and then 12, so both ends round down to whole seconds.
            startSecond = (video_cropbar.getLeftSlideSecond() / 1000).toInt()
            endSecond = (video_cropbar.getRightSlideSecond() / 1000).toInt()
            if (AdConfig.adFree) {
                //没广告才播
                onContinue()
            } else {
                showFullScreenAd()
            }
        }
        //播放控制
        video_view.setVideoPath(mediaModel.path)
        video_view.setOnPreparedListener {
            // seekTo takes milliseconds, so the player moves to 100 ms each time it is prepared.
            video_view.seekTo(100)
            if (!isReady) {
                adjustCropView(it)
            }
        }
        video_view.setOnCompletionListener {
            ib_play.setImageResource(R.mipmap.start_icon)
        }
        video_view.setOnClickListener {
            ib_play.visibility = View.VISIBLE
        }
        // 开始暂停
        ib_play.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
            } else {
                video_view.start()
            }
            // Both the pause and play branches set the same icon and hide the button. Tapping the
            // video shows the button again.
            ib_play.setImageResource(R.mipmap.start_icon)
            ib_play.visibility = View.GONE
        }
        //显示广告
        showBannerAd(ll_ad)
    }

    /**
     * Fits the video's aspect ratio inside crop_view's current bounds. For example, a 1920x1080
     * video (ratio 1.78) in a 1080x1500 view (ratio 0.72) is the wider of the two, so the width
     * stays 1080 and the height becomes 1080 / 1.78 = 606.
     */
    private fun adjustCropView(mp: MediaPlayer) {
        videoWidth = mp.videoWidth
        videoHeight = mp.videoHeight
        val mLayoutParam = crop_view.getLayoutParams()
        val videoProportion = videoWidth.toFloat() / videoHeight.toFloat()
        val screenWidth = crop_view.getWidth()
        val screenHeight = crop_view.getHeight()
        val screenProportion = screenWidth.toFloat() / screenHeight.toFloat()
        if (videoProportion > screenProportion) {
            mLayoutParam.width = screenWidth
            mLayoutParam.height = (screenWidth.toFloat() / videoProportion).toInt()
        } else {
            mLayoutParam.width = (videoProportion * screenHeight.toFloat()).toInt()
            mLayoutParam.height = screenHeight
        }
        crop_view.layoutParams = mLayoutParam
        // Gives the view an empty ARGB_8888 bitmap of the fitted size; the view is then hidden.
        crop_view.setImageBitmap(
            Bitmap.createBitmap(
                mLayoutParam.width,
                mLayoutParam.height,
                Bitmap.Config.ARGB_8888
            )
        )
        crop_view.visibility = View.GONE
        isReady = true
    }

    //自定义callback，实现按钮改变
    private fun createCallback(path: String): CommonCallBack {
        // Captures path so that onComplete can open GifviewActivity and show that same path. All
        // UI work is wrapped in runOnUiThread because these methods are called from the command
        // run started on a coroutine.
        return object : CommonCallBack() {
            override fun onStart() {
                Log.d("FFmpegCmd", "onStart")
            }

            override fun onProgress(progress: Int, time: Long) {
            }

            override fun onCancel() {
                runOnUiThread {
                    Toast.makeText(this@VediosizecutActivity, "用户取消", Toast.LENGTH_SHORT).show()
                }
                Log.d("FFmpegCmd", "Cancel")
            }

            override fun onError(code: Int, msg: String?) {
                runOnUiThread {
                    Toast.makeText(this@VediosizecutActivity, "视频资源不支持转Gif", Toast.LENGTH_SHORT).show()
                    dismissTipDialog()
                }
            }

            override fun onComplete() {
                //完成了开始gif播放，显示路径，修改"保存成GIF"按钮
                Log.d("FFmpegCmd", "onComplete")
                runOnUiThread {
                    Toast.makeText(this@VediosizecutActivity, "视频转Gif成功", Toast.LENGTH_SHORT).show()
                    this@VediosizecutActivity.startActivity<GifviewActivity>("gifpath" to path)
                    tv_savepath.setText("保存地址：" + path)
                    tv_savepath.setOnClickListener {
                        App.getContext().openFile(path)
                    }
                    dismissTipDialog()
                }
            }

        }
    }

    /**
     * Both branches show a loading tip, build a timestamped file name under the app's save
     * directory and store it in a field. Then they run the FFmpeg command inside
     * GlobalScope.launch, whose default dispatcher keeps the command off the main thread.
     */
    private fun editVideo(start: Int, end: Int) {
        if (isToGif) {
            showLoadingTip("转Gif中")
            gifPath = App.getContext().getSaveDir() + "/" + FileUtils.generateTimestampName() + ".gif"
            GlobalScope.launch {
                val cmdStr = FFmpegUtils.video2Gif(mediaModel.path, start, end, gifPath)
                FFmpegCommand.runCmd(cmdStr, createCallback(gifPath))
            }
        } else {
            showLoadingTip("裁剪中")
            // The cut file's name is "videopath_", then a timestamp, then the extension taken from
            // the source file's name.
            cutPath = App.getContext().getSaveDir() + "/videopath_" + FileUtils.generateTimestampName() + FileUtils.getFileExtension(mediaModel.name)
            GlobalScope.launch {
                val cmdStr = FFmpegUtils.cutVideo(mediaModel.path, start, end, cutPath)
                FFmpegCommand.runCmd(cmdStr, CutCallback(this@VediosizecutActivity))
            }
        }

    }

    /**
     * A nested class with an explicit activity reference. It can still reach the activity's
     * private cutPath and tv_savepath because it is declared inside the activity.
     */
    private class CutCallback(private val activity: VediosizecutActivity) : CommonCallBack() {

        override fun onError(code: Int, msg: String?) {
            // Runs the base class handling first, then switches to the UI thread to report the
            // failure.
            super.onError(code, msg)
            activity.runOnUiThread {
                showCutFailure(activity)
            }
        }

        override fun onComplete() {
            activity.runOnUiThread {
                showCutSuccess(activity)
            }
        }

        companion object {

            private fun showCutFailure(activity: VediosizecutActivity) {
                // On failure the partly written cut file at cutPath is deleted.
                MediaUtils.deleteMedia(activity, activity.cutPath)
                activity.dismissTipDialog()
                Toast.makeText(activity, "视频资源不支持裁剪", Toast.LENGTH_SHORT).show()
            }

            /**
             * Dismisses the tip and shows cutPath. Tapping the label afterwards opens the cut
             * file.
             */
            private fun showCutSuccess(activity: VediosizecutActivity) {
                activity.dismissTipDialog()
                Toast.makeText(activity, "裁剪成功", Toast.LENGTH_SHORT).show()
                activity.tv_savepath.setText("保存地址：" + activity.cutPath)
                activity.tv_savepath.setOnClickListener {
                    App.getContext().openFile(activity.cutPath)
                }
                activity.dismissTipDialog()
            }
        }
    }
}
