/*
 * Binds each media item to a grid cell and keeps the selection in step with taps. convert() draws
 * an image or, for type 3, an audio icon, plus the duration, the selection number and the check
 * state. It then wires taps according to needPreview and showNum: with preview, the image opens a
 * preview and the number oval or check area toggles selection; without it, tapping the image
 * toggles selection. The three click handlers change the list from selectedItems() in place, cap
 * it at parameter.max and call notifyItemChanged, so rebound rows read the new order back in
 * convert().
 */
package app.media.picker.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common.util.DisplayUtils
import app.media.picker.ItemLayouts
import app.media.picker.PickerConstants
import app.media.picker.PickerDrawables
import app.media.picker.PickerIds
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2

/**
 * 媒体选择 的 adapter
 */
class MediaPickerAdapter(parameter: MediaPickerParameter, listener: MediaPickerListener) :
    BaseMediaAdapter(parameter, listener, ItemLayouts.mediaItem) {

    /**
     * 图片点击预览
     */
    private fun onImageClick(ivImage: QMUIRadiusImageView2, media: MediaModel, view: View) {
        // Only the image view and the item reach the listener; the clicked view is unused.
        listener.onPreview(ivImage, media)
    }

    /**
     * 序号点击监听
     */
    private fun onNumberClick(media: MediaModel, tvNum: TextView, view: View) {
        // A row's number is its index in this list plus one, so removing an item renumbers every
        // item after it.
        val selectedItems = selectedItems()

        val startListPosition: Int
        if (selectedItems.contains(media)) {
            // 取消选中
            startListPosition = selectedItems.indexOf(media)
            selectedItems.removeAt(startListPosition)

            // 刷新
            for (i in startListPosition until selectedItems.size) {
                // Example: with selection [A, B, C, D], tapping B removes index 1 and leaves [A,
                // C, D]; i runs over 1 and 2, so C and D are rebound and now show 2 and 3 instead
                // of 3 and 4. The tapped row is not refreshed here; its text is cleared below.
                val startAdapterPosition = position(selectedItems[i])
                notifyItemChanged(startAdapterPosition)
            }

        } else {
            // 没选中
            startListPosition = -1  // -1 表示不是取消勾选，而是勾选
            if (selectedItems.size < parameter.max) {
                // 可继续选择
                selectedItems.add(media)
            } else {
                // 达到最大选择数
                if (parameter.max == 1) {
                    // 单选模式只替换
                    val startAdapterPosition = position(selectedItems[0])
                    // The old item's position is read before clear(), while it can still be found;
                    // refreshing that row lets convert() redraw it as unselected.
                    selectedItems.clear()
                    selectedItems.add(media)
                    // 刷新
                    notifyItemChanged(startAdapterPosition)
                } else {
                    // When max is above one and the cap is reached, nothing changes and the tapped
                    // view is left untouched.
                    listener.onMaxReached()
                    return
                }
            }
        }

        // 刷新序号 UI
        val num = if (startListPosition < 0) selectedItems.size.toString() else ""
        // Selecting shows the new list size, so a third pick shows 3; deselecting leaves a
        // position of 0 or more and clears the text.
        tvNum.text = num
    }

    /**
     * 勾选区域点击监听
     */
    private fun onCheckClick(media: MediaModel, cbCheck: CheckBox, view: View) {
        // Same selection rules as onNumberClick; only the feedback differs, setting the check box
        // instead of a number.
        val selectedItems = selectedItems()

        val startListPosition: Int
        if (selectedItems.contains(media)) {
            // 取消选中
            startListPosition = selectedItems.indexOf(media)
            selectedItems.removeAt(startListPosition)

            // 刷新
            for (i in startListPosition until selectedItems.size) {
                val startAdapterPosition = position(selectedItems[i])
                notifyItemChanged(startAdapterPosition)
            }

        } else {
            // 没选中
            startListPosition = -1  // -1 表示不是取消勾选，而是勾选
            if (selectedItems.size < parameter.max) {
                // 可继续选择
                selectedItems.add(media)
            } else {
                // 达到最大选择数
                if (parameter.max == 1) {
                    // 单选模式只替换
                    val startAdapterPosition = position(selectedItems[0])
                    selectedItems.clear()
                    selectedItems.add(media)
                    // 刷新
                    notifyItemChanged(startAdapterPosition)
                } else {
                    listener.onMaxReached()
                    return
                }
            }
        }

        // 刷新勾选状态
        cbCheck.isChecked = startListPosition < 0
    }

    /**
     * 图片点击选择
     */
    private fun onSelectClick(media: MediaModel, cbCheck: CheckBox, tvNum: TextView, view: View) {
        // Used when there is no preview, so a tap on the image toggles selection and updates both
        // the check box and the number text directly.
        val selectedItems = selectedItems()
        if (selectedItems.contains(media)) {
            // 取消选择
            var startListPosition = selectedItems.indexOf(media)
            selectedItems.removeAt(startListPosition)

            // 刷新
            for (i in startListPosition until selectedItems.size) {
                val startAdapterPosition = position(selectedItems[i])
                notifyItemChanged(startAdapterPosition)
            }
            cbCheck.isChecked = false
            // Hiding the number on deselect matches convert(), which shows tvNumText only for
            // selected items in number mode.
            tvNum.visibility = View.GONE
        } else {
            // 选择
            if (selectedItems().size < parameter.max) {
                // 继续添加
                selectedItems().add(media)
                cbCheck.isChecked = true
                tvNum.text = selectedItems().size.toString()

                // In check mode the number text is set but stays hidden.
                if (parameter.showNum) tvNum.visibility = View.VISIBLE

            } else {
                // 不能继续添加
                if (parameter.max == 1) {
                    // 单选模式
                    val startAdapterPosition = position(selectedItems[0])
                    selectedItems.clear()
                    selectedItems.add(media)

                    // 刷新
                    notifyItemChanged(startAdapterPosition)
                    cbCheck.isChecked = true
                    tvNum.text = selectedItems().size.toString()
                    if (parameter.showNum) tvNum.visibility = View.VISIBLE
                } else {
                    listener.onMaxReached()
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: MediaModel) {
        // Compared with selectedPosition() below to pick the selected or unselected audio icon.
        val adapterPosition = position(item)

        // 图片
        val ivImage = helper.getView<QMUIRadiusImageView2>(PickerIds.image)
        // Type 3 items get no Glide load; the icon is tinted only when audioIconColorRes differs
        // from the default constant.
        if (item.type == 3) {
            // 音乐
            if (parameter.audioIconColorRes != PickerConstants.defaultAudioIconColor) ivImage.setColorFilter(ContextCompat.getColor(context, parameter.audioIconColorRes))
        } else {
            // 图片、视频
            Glide.with(context).load(item.path).into(ivImage)
        }

        // 时长
        if (item.type == 2 || item.type == 3) {
            // Only types 2 and 3 show a duration; other items get an empty string, so a reused row
            // does not keep an old value.
            helper.setText(PickerIds.duration, item.durationTransform)
        } else {
            helper.setText(PickerIds.duration, "")
        }

        val cbCheck = helper.getView<CheckBox>(PickerIds.checkBox)
        val viewCheckArea = helper.getView<View>(PickerIds.checkArea)
        val tvNumText = helper.getView<TextView>(PickerIds.numText)
        val tvNumOval = helper.getView<TextView>(PickerIds.numOval)
        val ivSelect = helper.getView<ImageView>(PickerIds.audioIcon)

        // 默认隐藏选择框
        cbCheck.visibility = View.GONE
        // All selection views are hidden first, and only those for the current mode are shown
        // below, so a reused row does not keep another mode's state.
        viewCheckArea.visibility = View.GONE

        // 刷新选择框
        cbCheck.isChecked = selectedItems().contains(item)

        // 序号
        tvNumText.visibility = View.GONE
        tvNumOval.visibility = View.GONE
        // Both number views get index + 1, or empty text when the item is not selected; the first
        // selected item shows 1.
        val index = selectedItems().indexOf(item).apply {
            tvNumText.text = if (this < 0) "" else (this + 1).toString()
            tvNumOval.text = if (this < 0) "" else (this + 1).toString()
        }

        // 序号特殊处理
        val bgNum = tvNumText.background as GradientDrawable
        bgNum.apply {
            // The number background must be a GradientDrawable or the cast throws; its 1 dp border
            // in numBorderColorRes is set again on every bind.
            setStroke(DisplayUtils.dp2px(context, 1), ContextCompat.getColor(context, parameter.numBorderColorRes))
        }
        tvNumText.background = bgNum

        // 音乐，图标
        if (item.type == 3) {
            ivSelect.visibility = View.VISIBLE
            ivSelect.setImageResource(
                if (selectedPosition() == adapterPosition) PickerDrawables.audioSelected
                else PickerDrawables.audioUnselected
            )
        }

        // needPreview decides what an image tap does: open a preview, or toggle selection through
        // onSelectClick.
        if (parameter.needPreview) {
            // 需要预览
            ivImage.setOnClickListener { onImageClick(ivImage, item, it) }

            if (parameter.showNum) {
                // 序号模式
                tvNumOval.visibility = View.VISIBLE
                tvNumOval.setOnClickListener { onNumberClick(item, tvNumOval, it) }
            } else {
                // 勾选模式
                cbCheck.visibility = View.VISIBLE
                viewCheckArea.visibility = View.VISIBLE
                viewCheckArea.setOnClickListener { onCheckClick(item, cbCheck, it) }
            }

        } else {
            // 不需要预览
            if (parameter.showNum) {
                // 序号模式
                if (selectedItems().contains(item)) {
                    // 选中
                    tvNumText.visibility = View.VISIBLE
                } else {
                    // 未选中
                    tvNumText.visibility = View.GONE
                }
            } else {
                // 勾选模式
                cbCheck.visibility = View.VISIBLE
            }
            // In this mode the check box has no listener of its own; selection goes only through
            // the image tap.
            ivImage.setOnClickListener { onSelectClick(item, cbCheck, tvNumText, it) }
        }
    }
}
