/*
 * Converts a batch of audio files to one chosen format with FFmpeg, one file after another. init
 * takes the starting list from the launching intent, then setupViews wires the picker, the format
 * popup and the start button. The start path reaches onContinue, which asks for storage permission
 * and then calls startConversion. startConversion builds an output path from the selector's
 * current text and runs the command in a coroutine, and ConvertCallBack advances currentIndex and
 * either starts the next file or, after the last one, shows the result. currentIndex and
 * selectedMedias are the state these steps share.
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
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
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
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.ArrayList

@SuppressLint("SetTextI18n")
class YpgszhActivity : AdBaseActivity() {

    /**
     * Position in selectedMedias of the file being converted; it is reset to 0 before each batch
     * and raised once per finished or failed file, so the batch ends when it equals
     * selectedMedias.size.
     */
    private var currentIndex = 0
    private var popup: QMUIPopup? = null
    /**
     * Choices listed in the format popup; the chosen string becomes the selector's text and,
     * through startConversion, the output file extension.
     */
    private val formats = arrayListOf(
        "mp3", "wav", "mpeg", "m4a", "wma", "aac", "flac", "ape", "amr"
    )
    private val selectedMedias = ArrayList<MediaModel>()
    /**
     * Views found by id through findViewCached; only non-null results are stored, so an id that
     * finds nothing is looked up again on each call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId(): Int = R.layout.activity_ypgszh

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    override fun onContinue() {
        super.onContinue()
        val mTopBar: QMUITopBarLayout = findViewCached(ViewIds.topBar)
        // Posting to the top bar runs the permission request on a later pass of the main thread's
        // message queue.
        mTopBar.post {
            val request = XXPermissions.with(this)
            request.permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            request.request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all) {
                        showLoadingTip("转码中")
                    }
                    // currentIndex is reset whatever the value of all, so each grant restarts the
                    // batch from the first file.
                    currentIndex = 0
                    startConversion()
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {

                }
            })
        }
    }

    private fun createCallBack(outputPath: String): CommonCallBack {
        return ConvertCallBack(outputPath, this)
    }

    // Moves on to the next selected file after each conversion ends
    class ConvertCallBack(private val outputPath: String, private val act: YpgszhActivity) :
        CommonCallBack() {

        override fun onCancel() {
            Log.d("FFmpegCmd", "Cancel")
        }

        /**
         * With three files, completions raise currentIndex to 1 and then 2, each starting the next
         * file; the third raises it to 3, which equals the size and ends the batch. Only this last
         * outputPath is scanned and shown in savePath.
         */
        override fun onComplete() {
            Log.d("FFmpegCmd", "onComplete".plus(outputPath))
            act.currentIndex++
            act.runOnUiThread {
                if (act.currentIndex == act.selectedMedias.size) {
                    app.media.picker.util.MediaUtils.scanFile(act.activity, outputPath)
                    val toast = Toast.makeText(act, "转换成功", Toast.LENGTH_SHORT)
                    toast.show()
                    act.findViewCached<TextView>(ViewIds.savePath).text = "保存地址：".plus(outputPath)
                    act.findViewCached<TextView>(ViewIds.savePath).setOnClickListener {
                        App.getContext().openFile(outputPath)
                    }
                    act.dismissTipDialog()
                } else {
                    act.startConversion()
                }

            }
        }

        /**
         * A failure counts as a handled file: the index still advances so the batch goes on. If
         * the failed file was the last one, its outputPath is still passed to scanFile and the tip
         * is dismissed, but savePath is not updated.
         */
        override fun onError(errorCode: Int, errorMsg: String?) {
            Log.d("FFmpegCmd", "onError".plus(outputPath))
            act.currentIndex++
            act.runOnUiThread {
                val toast = Toast.makeText(act, "格式不支持", Toast.LENGTH_SHORT)
                toast.show()
                if (act.currentIndex == act.selectedMedias.size) {
                    app.media.picker.util.MediaUtils.scanFile(act.activity, outputPath)
                    act.dismissTipDialog()
                } else {
                    act.startConversion()
                }
            }
        }

        override fun onProgress(progress: Int, pts: Long) {}

        override fun onStart() {
            Log.d("FFmpegCmd", "onStart")
        }
    }

    private fun startConversion() {
        // The path and command are built in a GlobalScope coroutine, which is not tied to this
        // activity's lifecycle.
        GlobalScope.launch {
            // Example: if the selector shows flac, the output is the save directory, a timestamp
            // name, then .flac.
            val outputPath =
                "${App.getContext().getSaveDir()}/${FileUtils.generateTimestampName()}.${(findViewCached(ViewIds.formatSelector) as QMUIAlphaTextView).text}"
            val command =
                FFmpegUtils.transformAudio(selectedMedias[currentIndex].getPath(), outputPath)
            val callBack = createCallBack(outputPath)
            FFmpegCommand.runCmd(command, callBack)
        }
    }

    private fun setupViews() {
        val pickerAudio =
            registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult ->
                if (result.isPicker) {
                    // A confirmed pick replaces the whole list rather than appending to it, and
                    // the label shows the new count.
                    selectedMedias.clear()
                    selectedMedias.addAll(result.getData())
                    (findViewCached(ViewIds.selectAudio) as QMUIAlphaTextView).text =
                        "已选择${selectedMedias.size}个音频"
                }
            }

        (findViewCached(ViewIds.selectAudio) as QMUIAlphaTextView).setOnClickListener {
            // Allows at most 9 audio items and passes the current selection in through pickerData.
            pickerAudio.launch(
                MediaPickerParameter().statusThemeDark().audio().spanCount(1).isLight(true)
                    .pageColor(Color.parseColor("#131313")).pickerData(selectedMedias)
                    .max(9)
            )
        }

        (findViewCached(ViewIds.startConvert) as QMUIAlphaImageButton).setOnClickListener {
            // With AdConfig.adFree the conversion starts at once; otherwise only
            // showInterstitialAd is called here.
            if (AdConfig.adFree) {
                onContinue()
            } else {
                showInterstitialAd()
            }
        }

        (findViewCached(ViewIds.formatSelector) as QMUIAlphaTextView).setOnClickListener {
            popup?.show((findViewCached(ViewIds.formatSelector) as QMUIAlphaTextView))
        }

        val adapter = ArrayAdapter<String>(
            activity, R.layout.simple_list_item, formats
        )
        // Picking a row writes formats[position] into the selector, which startConversion later
        // reads as the extension.
        val itemOnClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            (findViewCached(ViewIds.formatSelector) as QMUIAlphaTextView).text = formats[position]
            popup?.dismiss()
        }

        // The popup is built with sizes of 97 dp and 300 dp, prefers to open above the selector,
        // and is shown right away at the end of this chain.
        popup = QMUIPopups.listPopup(
            activity,
            app.common.util.DisplayUtils.dp2px(activity, 97),
            app.common.util.DisplayUtils.dp2px(activity, 300),
            adapter,
            itemOnClickListener
        ).animStyle(3)
            .preferredDirection(QMUIPopup.DIRECTION_TOP)
            .shadow(true)
            .radius(app.common.util.DisplayUtils.dp2px(activity, 15))
            .skinManager(QMUISkinManager.defaultInstance(activity))
            .show((findViewCached(ViewIds.formatSelector) as QMUIAlphaTextView))
    }

    override fun init() {
        val mTopBar: QMUITopBarLayout = findViewCached(ViewIds.topBar)
        mTopBar.setTitle("音频格式转换")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        // Media handed over by the caller
        val passedMedias =
            intent.getParcelableArrayListExtra<MediaModel>("paths")
        // With no media under the key paths the screen closes, so the code below can rely on
        // selectedMedias starting non-empty.
        if (passedMedias.isNullOrEmpty()) {
            finish()
            return
        }
        selectedMedias.addAll(passedMedias)
        (findViewCached(ViewIds.selectAudio) as QMUIAlphaTextView).text =
            "已选择${selectedMedias.size}个音频"
        showBannerAd((findViewCached(ViewIds.bannerContainer) as FrameLayout))

        // setupViews runs last, after the intent list has filled selectedMedias and the selector
        // label.
        setupViews()
    }
}
