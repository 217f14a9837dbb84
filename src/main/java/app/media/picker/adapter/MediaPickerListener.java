package app.media.picker.adapter;

import com.doris.media.picker.model.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

/**
 * What a media list tells its screen.
 */
public interface MediaPickerListener {

    /** the item's image was tapped while the list shows previews */
    void onPreview(QMUIRadiusImageView2 imageView, MediaModel media);

    /** a pick was refused because the parameter's max is already picked */
    void onMaxReached();
}
