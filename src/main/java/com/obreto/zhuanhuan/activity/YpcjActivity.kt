/*
 * Trims an audio file: it plays the media passed in the intent, lets the user drag two handles
 * over a spectrum view to pick a start and end time, and runs an ffmpeg cut command for that
 * range. init reads the MediaModel and calls prepareMedia, which prepares the shared MediaPlayer
 * and wires the handle touch listeners. Handle drags turn x positions into millisecond values in
 * startPos and endPos, which cutAudio later formats for ffmpeg. The save button shows an
 * interstitial ad, and the base-class hook onContinue posts cutAudio, whose callback updates the
 * UI and handles the output file. While playing, a main-looper handler polls the player every 50
 * ms to move the spectrum bar, and the lifecycle methods pause, seek back and finally release the
 * player.
 */
package com.obreto.zhuanhuan.activity

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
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
import com.obreto.zhuanhuan.ads.AdBaseActivity
import com.obreto.zhuanhuan.util.FileUtils
import com.obreto.zhuanhuan.util.TimeUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import app.media.picker.util.MediaUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@SuppressLint("SetTextI18n")
class YpcjActivity : AdBaseActivity() {
    /**
     * Assigned in init before prepareMedia runs, so every later use relies on init having found a
     * model.
     */
    private lateinit var mediaModel: MediaModel;

    /**
     * Start of the cut in milliseconds; 0 means the beginning of the file.
     */
    private var startPos: Int = 0;
    /**
     * End of the cut in milliseconds; stays 0 until the player's prepared listener sets it to the
     * full duration.
     */
    private var endPos: Int = 0;

    /**
     * One player for the whole activity life; onDestroy releases it.
     */
    private val player = MediaPlayer();
    /**
     * Handle x positions captured after the first layout; they clamp dragging, and rightBound is
     * also the scale for mapping x to time.
     */
    private var leftBound: Float = 0f;
    private var rightBound: Float = 0f;

    /**
     * Last playback position in milliseconds, saved on pause and used by onResume to seek back.
     */
    private var position: Int = 0;

    override fun getLayoutId(): Int {
        return R.layout.activity_ypcj
    }

    /**
     * 准备
     */
    override fun init() {
        find<QMUITopBarLayout>(R.id.topBar).setTitle("音频裁剪")
        find<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() } //返回按钮
        // Saving does not cut directly; the cut starts from onContinue.
        find<QMUITopBarLayout>(R.id.topBar).addRightImageButton(R.mipmap.ic_btsave, R.id.top_bar_right_text).setOnClickListener {
            showInterstitialAd()
        } //保存按钮

        // Without a "model" extra the activity finishes before any player or view setup.
        val mediaModel: MediaModel? = intent.getParcelableExtra("model");
        if(mediaModel == null) {
            finish();
            return;
        }
        this.mediaModel = mediaModel;
        prepareMedia();

        showBannerAd(find<FrameLayout>(R.id.banner));
    }

    /**
     * 继续进行操作
     */
    override fun onContinue() {
        super.onContinue()
        // Posting to the top bar's view queue runs cutAudio on the main thread after the current
        // work finishes.
        find<QMUITopBarLayout>(R.id.topBar).post { cutAudio(); }
    }

    /**
     * 构建回调
     */
    private fun buildCallback(path: String): CommonCallBack {
        // runCmd is launched on GlobalScope's default dispatcher, so each callback that touches
        // views goes through runOnUiThread.
        return object : CommonCallBack() {
            override fun onStart() {
                runOnUiThread {
                    showLoadingTip("转码中");
                }
            }

            /**
             * Progress is ignored; the loading tip stays until cancel, error or completion
             * dismisses it.
             */
            override fun onProgress(progress: Int, pts: Long) {
            }

            /**
             * A cancelled run deletes the partial output file at path.
             */
            override fun onCancel() {
                runOnUiThread {
                    dismissTipDialog();
                    val toast = Toast.makeText(this@YpcjActivity, "用户取消", Toast.LENGTH_SHORT)
                    toast.show()
                    FileUtils.deleteFile(path);
                }
            }

            /**
             * The message is logged only when non-null; the output is removed through MediaUtils
             * rather than FileUtils.
             */
            override fun onError(code: Int, msg: String?) {
                if (msg != null) {
                    Log.d("FFmpegCmd", msg)
                }
                runOnUiThread {
                    dismissTipDialog();
                    MediaUtils.deleteMedia(activity, path);
                    val toast = Toast.makeText(this@YpcjActivity, "资源不支持裁剪", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }

            override fun onComplete() {
                runOnUiThread {
                    dismissTipDialog();
                    val toast = Toast.makeText(this@YpcjActivity, "裁剪成功", Toast.LENGTH_SHORT)
                    toast.show()
                    // Scanning makes the new file visible to the media library before its path is
                    // shown and made clickable.
                    MediaUtils.scanFile(activity, path);
                    //显示保存地址
                    find<TextView>(R.id.text_save).text = "保存地址：$path";
                    //点击文本打开文件
                    find<TextView>(R.id.text_save).setOnClickListener { App.getContext().openFile(path) }
                }
            }
        }
    }

    /**
     * 裁剪音频
     */
    private fun cutAudio() {
        // The output name combines the save directory, a timestamp and the media name, whose
        // extension tells ffmpeg the output format.
        val outputPath = App.getContext().getSaveDir() + "/audio_hb_" + FileUtils.generateTimestampName() + mediaModel.name;
        // The same outputPath is given to the callback so it can delete or scan exactly the file
        // ffmpeg writes.
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.cutAudio(
                    mediaModel.path,
                    TimeUtils.formatDuration(startPos),
                    TimeUtils.formatDuration(endPos),
                    outputPath
                ), buildCallback(outputPath)
            )
        }
    }

    /**
     * 准备真正的媒体音频
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun prepareMedia() {
        player.setDataSource(mediaModel.path); // 设置媒体文件路径
        player.isLooping = false;
        player.setOnPreparedListener {
            endPos = player.duration;
        };
        // prepare() is synchronous, so it blocks the main thread until the file is ready and
        // throws if the path cannot be read.
        player.prepare();
        //预先设置文件名
        find<TextView>(R.id.text_name).text = mediaModel.name;
        // The first label uses the model's own duration in seconds; drags later replace it with a
        // formatted range.
        find<TextView>(R.id.text_time).text =
            FileUtils.removeExtension(mediaModel.name) + "," + mediaModel.duration + "s";

        //选择控件
        find<ImageView>(R.id.image_left).post {
            //动态调整开始结束选择模块的大小和位置
            val layoutParams =
                find<ImageView>(R.id.image_center).layoutParams as RelativeLayout.LayoutParams
            // Runs in post so handle widths are measured; each side is inset by half a handle
            // width, e.g. width 40 gives margins of 20, so the bar spans between handle centres.
            layoutParams.marginStart = find<ImageView>(R.id.image_left).width / 2;
            layoutParams.marginEnd = find<ImageView>(R.id.image_left).width / 2;
            find<ImageView>(R.id.image_center).layoutParams = layoutParams;

            val lp: RelativeLayout.LayoutParams =
                find<View>(R.id.image_select).layoutParams as RelativeLayout.LayoutParams
            // The selection and range overlays take the spectrum layout's height so they cover it
            // fully.
            lp.height = find<RelativeLayout>(R.id.music_spectrum_layout).height;
            lp.marginStart = find<ImageView>(R.id.image_left).width / 2;
            lp.marginEnd = find<ImageView>(R.id.image_left).width / 2;
            find<View>(R.id.image_select).layoutParams = lp;

            val lp2: RelativeLayout.LayoutParams =
                find<View>(R.id.image_range).layoutParams as RelativeLayout.LayoutParams
            lp2.height = find<RelativeLayout>(R.id.music_spectrum_layout).height;
            // The negative start margin pulls the range overlay back by half a handle width.
            lp2.marginStart = -find<ImageView>(R.id.image_left).width / 2;
            lp2.marginEnd = find<ImageView>(R.id.image_left).width / 2;
            find<View>(R.id.image_range).layoutParams = lp2;

            // Bounds are recorded only here, so they stay 0 until this post has run.
            leftBound = find<ImageView>(R.id.image_left).x;
            rightBound = find<ImageView>(R.id.image_right).x;
        };

        //左图设置移动事件
        find<ImageView>(R.id.image_left).setOnTouchListener(object : View.OnTouchListener {
            // Finger x inside the handle at ACTION_DOWN; since event.x is relative to the moving
            // handle, x - last is the finger's offset from the grab point.
            private var last = 0f;

            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val x = event.x;
                var move = 0f;
                if (event.action == MotionEvent.ACTION_DOWN) {
                    last = event.x;
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    move = x - last;
                    // The left handle may not go below leftBound nor closer than one handle width
                    // to the right one, e.g. right at 300 and width 40 limit it to 260.
                    if (find<ImageView>(R.id.image_left).x + move < leftBound) {
                        //小于边界，设置为边界
                        find<ImageView>(R.id.image_left).x = leftBound;
                    } else if (find<ImageView>(R.id.image_left).x + move > find<ImageView>(R.id.image_right).x - find<ImageView>(R.id.image_left).width) {
                        //超过边界，设置为边界
                        find<ImageView>(R.id.image_left).x =
                            find<ImageView>(R.id.image_right).x - find<ImageView>(R.id.image_left).width;
                    } else {
                        find<ImageView>(R.id.image_left).x += move;
                    }
                    //选择模块跟着移动
                    find<View>(R.id.image_range).x =
                        find<ImageView>(R.id.image_left).x + find<ImageView>(R.id.image_left).width / 2;

                    // 计算宽度
                    val layoutParams =
                        find<View>(R.id.image_range).layoutParams as RelativeLayout.LayoutParams
                    // The range overlay spans from the left handle's x to the right handle's x.
                    layoutParams.width =
                        (find<ImageView>(R.id.image_right).x - find<ImageView>(R.id.image_left).x).toInt();
                    find<View>(R.id.image_range).layoutParams = layoutParams;

                    // 计算长度位置
                    if (find<ImageView>(R.id.image_left).x == 0f) {
                        // Otherwise startPos = x / rightBound * duration, e.g. x 150, rightBound
                        // 600, duration 60000 gives 15000 ms.
                        startPos = 0;
                    } else {
                        startPos =
                            (find<ImageView>(R.id.image_left).x / rightBound * player.duration).toInt();
                    }
                    find<TextView>(R.id.text_time).text = FileUtils.removeExtension(mediaModel.name) + "," + TimeUtils.formatRange(
                        TimeUtils.formatDuration(
                            startPos
                        ), TimeUtils.formatDuration(endPos)
                    );

                    // Seeking makes playback start from the new start point; the right handle does
                    // not seek.
                    player.seekTo(startPos);
                }
                return true;
            }
        })

        //右图设置移动事件
        find<ImageView>(R.id.image_right).setOnTouchListener(object : View.OnTouchListener {
            private var last = 0f;

            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val x = event.x;
                var move = 0f;
                if (event.action == MotionEvent.ACTION_DOWN) {
                    last = event.x;
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    move = x - last;
                    // Mirror of the left clamp: the right handle stays at or below rightBound and
                    // at least one handle width right of the left handle.
                    if (find<ImageView>(R.id.image_right).x + move > rightBound) {
                        //大于边界，设置为边界
                        find<ImageView>(R.id.image_right).x = rightBound;
                    } else if (find<ImageView>(R.id.image_right).x + move < find<ImageView>(R.id.image_left).x + find<ImageView>(R.id.image_left).width
                    ) {
                        //小于边界，设置为边界
                        find<ImageView>(R.id.image_right).x =
                            find<ImageView>(R.id.image_left).x + find<ImageView>(R.id.image_left).width;
                    } else {
                        find<ImageView>(R.id.image_right).x += move;
                    }

                    // 计算宽度
                    val params =
                        find<View>(R.id.image_range).layoutParams as RelativeLayout.LayoutParams
                    params.width =
                        (find<ImageView>(R.id.image_right).x - find<ImageView>(R.id.image_left).x).toInt();
                    find<View>(R.id.image_range).layoutParams = params;

                    // 计算长度位置
                    if (find<ImageView>(R.id.image_right).x == rightBound) {
                        // Otherwise endPos = duration - (rightBound - x) / rightBound * duration,
                        // e.g. rightBound 600, x 450, duration 60000 gives 45000 ms.
                        endPos = player.duration;
                    } else {
                        endPos =
                            player.duration - ((rightBound - find<ImageView>(R.id.image_right).x) / rightBound * player.duration).toInt();
                    }
                    find<TextView>(R.id.text_time).text = FileUtils.removeExtension(mediaModel.name) + "," + TimeUtils.formatRange(
                        TimeUtils.formatDuration(
                            startPos
                        ), TimeUtils.formatDuration(endPos)
                    );
                }
                return true;
            }
        })
    }

    /**
     * 按钮点击
     */
    fun onBtnClick(v: View) {
        // Toggles playback; pausing saves the position, starting kicks off the tick loop.
        if (v == find<QMUIAlphaImageButton>(R.id.btn_play)) {
            if (player.isPlaying) {
                position = player.currentPosition
                player.pause();
            } else {
                player.start();
                handler.sendTick();
            }
        }
    }

    private val handler = PlaybackHandler();

    /**
     * Bound to the main looper so handleMessage can update views directly.
     */
    private inner class PlaybackHandler : Handler(Looper.getMainLooper()) {
        fun sendTick() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            // The loop ends once playback stops; the next start restarts it through sendTick.
            if (!player.isPlaying) {
                return;
            }
            position = player.currentPosition // 得到当前播放位置
            // Percent of the track played, e.g. 15000 of 60000 ms gives 25.
            val percent = (position.toDouble() / player.duration * 100).toInt();
            find<MusicSpectrumBar>(R.id.music_spectrum_bar).setCurrent(percent)
            find<TextView>(R.id.text_time).text =
                FileUtils.removeExtension(mediaModel.name) + "," + TimeUtils.formatDuration(position);
            // Reschedules itself every 50 ms via tickRunnable, which sends message 0 again.
            postDelayed(tickRunnable, 50)
        }

        private val tickRunnable = object : Runnable {
            override fun run() {
                sendTick()
            }
        }
    }

    /**
     * Caches views by id so repeated find calls in touch and tick handlers avoid findViewById.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * 按 id 查找控件并缓存
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(id: Int): T {
        // Only non-null lookups are cached, so a missing id is searched again on each call; the
        // cast to T is unchecked.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    override fun onPause() {
        // The position is saved before pausing so onResume can restore it.
        position = player.currentPosition;
        if (player.isPlaying) {
            player.pause();
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Only seeks back; playback is not restarted until the play button is pressed.
        player.seekTo(position);
    }

    override fun onDestroy() {
        // Stop the tick loop first: a tick after release would read a released player.
        handler.removeCallbacksAndMessages(null)
        player.release()
        super.onDestroy()
    }
}
