// Stand-in for the view accessors that the kotlin-android-extensions compiler plugin generates for
// layout activity_vediosizecut (the plugin cannot run with this build's Kotlin): one property per
// view that VediosizecutActivity uses.
package kotlinx.android.synthetic.main.activity_vediosizecut

import android.app.Activity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import com.edmodo.cropper.CropImageView
import com.obreto.zhuanhuan.R
import com.obreto.zhuanhuan.view.VideoCropBar
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Each access calls findViewById again; the plugin's accessors cache each view per activity.
 */
val Activity.topbar: QMUITopBarLayout get() = findViewById(R.id.topbar)
val Activity.video_cropbar: VideoCropBar get() = findViewById(R.id.video_cropbar)
val Activity.tv_startpos: TextView get() = findViewById(R.id.tv_startpos)
val Activity.tv_endpos: TextView get() = findViewById(R.id.tv_endpos)
val Activity.tv_savepath: TextView get() = findViewById(R.id.tv_savepath)
val Activity.video_view: VideoView get() = findViewById(R.id.video_view)
val Activity.ib_play: ImageButton get() = findViewById(R.id.ib_play)
val Activity.ll_ad: LinearLayout get() = findViewById(R.id.ll_ad)
val Activity.crop_view: CropImageView get() = findViewById(R.id.crop_view)
