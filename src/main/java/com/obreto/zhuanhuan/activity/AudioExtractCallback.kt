/*
 * Receives the result of an FFmpeg audio-extraction run for SpyptqActivity and updates that
 * screen. On success it hides the progress tip, shows a toast, passes the output file to
 * MediaUtils.scanFile and shows the save path as text that opens the file when tapped. On error it
 * deletes the output path instead.
 */
package com.obreto.zhuanhuan.activity

import android.widget.TextView
import android.widget.Toast
import com.coder.ffmpeg.call.CommonCallBack
import com.obreto.zhuanhuan.App
import com.obreto.zhuanhuan.R
import app.media.picker.util.MediaUtils

class AudioExtractCallback(private val activity: SpyptqActivity) : CommonCallBack() {

    override fun onComplete() {
        // The run is started from a GlobalScope coroutine, so UI work is posted with
        // runOnUiThread.
        activity.runOnUiThread {
            activity.hideProgress()
            Toast.makeText(activity, "音频提取成功", Toast.LENGTH_SHORT).show()
            MediaUtils.scanFile(activity.getPresenterActivity(), activity.outputPath)
            activity.findViewById<TextView>(R.id.savePathText).text =
                "保存地址：" + activity.outputPath
            activity.findViewById<TextView>(R.id.savePathText).setOnClickListener {
                App.getContext().openFile(activity.outputPath)
            }
        }
    }

    override fun onError(errorCode: Int, errorMsg: String) {
        super.onError(errorCode, errorMsg)
        activity.runOnUiThread {
            // The failed run may have left a file at outputPath; it is removed before the error
            // toast.
            MediaUtils.deleteMedia(activity.getPresenterActivity(), activity.outputPath)
            activity.hideProgress()
            Toast.makeText(activity, "音频资源不支持提取", Toast.LENGTH_SHORT).show()
        }
    }

}
