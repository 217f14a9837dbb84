/*
 * Converts one or more chosen videos to the container format picked in a popup, running FFmpeg on
 * one file at a time. init fills mList from the "paths" extra, wires the picker, the format popup
 * and the start button. The start button calls onContinue directly when ad-free and otherwise
 * shows a full-screen ad; onContinue asks for storage permission, and a grant resets currentIndex
 * to 0 and calls runTransform. Each conversion's callback advances currentIndex, which is shared
 * with the callback thread, and either starts the next file or reports success once the whole list
 * is done.
 */
package com.obreto.zhuanhuan.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.obreto.zhuanhuan.App
import com.obreto.zhuanhuan.R
import com.obreto.zhuanhuan.ViewIds
import com.obreto.zhuanhuan.ads.AdBaseActivity
import com.obreto.zhuanhuan.ads.AdConfig
import com.obreto.zhuanhuan.util.FileUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.media.picker.util.MediaUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.skin.QMUISkinManager
import app.common.util.DisplayUtils

//视频格式转换
@SuppressLint("SetTextI18n")
class SpgszhActivity : AdBaseActivity() {

    /**
     * These labels fill the popup, and the chosen label becomes the output file extension through
     * formatView's text in runTransform.
     */
    private val formats = arrayListOf( "MP4", "M4V", "MOV", "MKV", "MPEG", "AVI", "FLV")

    private var popup: QMUIPopup? = null
    private val mList = ArrayList<MediaModel>()
    /**
     * Index into mList of the video being converted: set to 0 when permission is granted and
     * raised by one on each completion or error.
     */
    private var currentIndex: Int = 0

    /**
     * position indexes formats, the list that backs the adapter, so the position and the label
     * always match.
     */
    private fun onFormatSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        findViewById<QMUIAlphaTextView>(ViewIds.formatView).text = formats[position]
        popup?.dismiss()
    }

    private fun onFormatClick(view: View?) {
        // The popup is null until init builds it, so a click before then shows nothing.
        popup?.show(findViewById(ViewIds.formatView))
    }

    private fun onToggleClick(view: View?) {
        // Ad-free users skip the full-screen ad and go straight to onContinue.
        if (AdConfig.adFree) {
            onContinue()
            return
        }
        showFullScreenAd()
    }

    private fun launchPicker(
        mActivityResultLauncher: ActivityResultLauncher<MediaPickerParameter>,
        view: View?
    ) {
        // The picker opens with the current mList preselected and allows at most 9 videos in a
        // single column.
        val parameter = MediaPickerParameter()
            .statusThemeDark()
            .video()
            .spanCount(1)
            .isLight(true)
            .pageColor(Color.parseColor("#131313"))
            .pickerData(mList)
            .max(9)
        mActivityResultLauncher.launch(parameter)
    }

    private fun onPickResult(result: MediaPickerResult) {
        // A result without isPicker leaves the earlier selection as it was; picking 3 videos sets
        // the label to "已选择3个视频".
        if (result.isPicker) {
            mList.clear()
            mList.addAll(result.data)
            findViewById<QMUIAlphaTextView>(ViewIds.pickerView).text = "已选择${mList.size}个视频"
        }
    }

    private fun requestStoragePermission() {
        XXPermissions.with(this).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                // The loading tip appears only when every requested permission is granted, but
                // conversion restarts from the first video in both cases.
                if (all) {
                    showLoadingTip("转码中")
                }
                currentIndex = 0
                runTransform()
            }

            // A denial starts no conversion and shows nothing.
            override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
            }

        })

    }

    /**
     * path is this one conversion's output file, so each queued file gets its own callback.
     */
    private fun createCallback(path: String): CommonCallBack {
        return object : CommonCallBack() {
            override fun onProgress(progress: Int, pts: Long) {

            }

            override fun onStart() {
                Log.d("FFmpegCmd", "onStart")

            }

            override fun onComplete() {
                Log.d("FFmpegCmd", "onComplete")
                // The index is raised on FFmpeg's callback thread before moving to the UI thread,
                // so onAllComplete sees the new count.
                currentIndex++
                runOnUiThread({
                    onAllComplete(path)
                })
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                runOnUiThread({
                    showUnsupported()
                })
                Log.d("FFmpegCmd", "onError")
            }

            override fun onCancel() {
                Log.d("FFmpegCmd", "Cancel")
            }


            /**
             * With 3 videos, completions raise currentIndex to 1, 2 and then 3. The first two
             * start the next runTransform, and the third equals mList.size, so success is shown
             * with the last output path.
             */
            private fun onAllComplete(path: String) {
                // files are converted one after another until the whole list is done
                if (currentIndex == mList.size) {
                    // Only the last output path is scanned here.
                    MediaUtils.scanFile(activity, path)

                    Toast.makeText(this@SpgszhActivity, "转换成功", Toast.LENGTH_SHORT).show()
                    dismissTipDialog()
                    val tvSavePath = findViewById<TextView>(ViewIds.savePathView)
                    tvSavePath.text = "保存地址：${path}"
                    tvSavePath.setOnClickListener {
                        App.getContext().openFile(path)
                    }
                    return
                }
                runTransform()
            }


            /**
             * The tip is dismissed and the index advanced, but no further runTransform is started
             * from here, so the batch stops at the failing file.
             */
            private fun showUnsupported() {
                Toast.makeText(this@SpgszhActivity, "格式不支持", Toast.LENGTH_SHORT)
                    .show()
                dismissTipDialog()
                currentIndex += 1
            }
        }
    }

    private fun runTransform() {
        // The work runs in a GlobalScope coroutine, which is not tied to this activity's
        // lifecycle.
        GlobalScope.launch {
            // With MKV selected, this gives "<save dir>/<timestamp name>.MKV".
            val path = "${App.getContext().getSaveDir()}/${FileUtils.generateTimestampName()}.${
                findViewById<QMUIAlphaTextView>(ViewIds.formatView).text
            }"
            val callback: CommonCallBack = createCallback(path)
            // currentIndex must be below mList.size here. onGranted sets it to 0 on a list that
            // init ensured was non-empty, and onAllComplete calls this only while the index
            // differs from the size.
            FFmpegCommand.runCmd(FFmpegUtils.transformVideo(mList[currentIndex].path, path), callback)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_spgszh
    }

    override fun onContinue() {
        super.onContinue()
        // Posting to the top bar's queue runs the permission request on a later main-thread turn
        // rather than inside super.onContinue.
        findViewById<QMUITopBarLayout>(ViewIds.topBar).post {
            requestStoragePermission()
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("视频格式转换")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // With no videos passed in, there is nothing to convert, so the screen closes at once.
        val mediaList = intent.getParcelableArrayListExtra<MediaModel>("paths")
        if (mediaList.isNullOrEmpty()) {
            finish()
            return
        }
        mList.addAll(mediaList)
        findViewById<QMUIAlphaTextView>(ViewIds.pickerView).text =
            "已选择${mList.size}个视频"
        showBannerAd(findViewById<FrameLayout>(ViewIds.bannerContainer))

        // The launcher is created once here, and every later picker click reuses it.
        val mActivityResultLauncher =
            registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult ->
                onPickResult(result)
            }

        findViewById<QMUIAlphaTextView>(ViewIds.pickerView).setOnClickListener {
            launchPicker(mActivityResultLauncher, it)
        }

        findViewById<QMUIAlphaImageButton>(ViewIds.startButton).setOnClickListener {
            onToggleClick(it)
        }

        findViewById<QMUIAlphaTextView>(ViewIds.formatView).setOnClickListener {
            onFormatClick(it)
        }

        // The adapter is backed by formats itself, so a list position maps straight to its label
        // in onFormatSelected.
        val arrayAdapter = ArrayAdapter<String>(activity, R.layout.simple_list_item, formats)
        val onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            onFormatSelected(parent, view, position, id)
        }
        val builder = QMUIPopups.listPopup(
            activity,
            DisplayUtils.dp2px(activity, 97),
            DisplayUtils.dp2px(activity, 300),
            arrayAdapter,
            onItemClickListener
        )
        builder.animStyle(3)
        builder.preferredDirection(QMUIPopup.DIRECTION_TOP)
        builder.shadow(true)
        builder.radius(DisplayUtils.dp2px(activity, 15))
        builder.skinManager(QMUISkinManager.defaultInstance(activity))
        // show anchors the popup to the format view right away and keeps the instance, so
        // onFormatClick and onFormatSelected can later show and dismiss it.
        popup = builder.show(findViewById(ViewIds.formatView))
    }
}
