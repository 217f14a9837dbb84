package com.obreto.zhuanhuan.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.edmodo.cropper.model.AspectRatio;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.util.TimeUtils;

/**
 * Grid of the crop ratios from TimeUtils.getAspectRatios(); the chosen one (first at start) has its
 * label in the selected colour.
 */
public class CropAdapter extends BaseQuickAdapter<AspectRatio, BaseViewHolder> {

    /**
     * Called with the ratio of the tapped cell.
     */
    public interface OnRatioClickListener {
        void onRatioClick(AspectRatio ratio);
    }

    private static final int NORMAL_COLOR = Color.GRAY;

    private int selectedColor = Color.WHITE;
    /**
     * Index into the ratio list; starting at 0 shows the first ratio as chosen.
     */
    private int selectedPosition = 0;

    public CropAdapter() {
        super(R.layout.item_crop, TimeUtils.getAspectRatios());
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        // Full refresh so every label is redrawn in the new colour.
        notifyDataSetChanged();
    }

    /**
     * A tap selects the cell, then hands its ratio to the listener.
     */
    public void setOnItemClickListener(OnRatioClickListener listener) {
        // Wraps the library's item click; calling this again replaces the earlier listener.
        setOnItemClickListener((adapter, view, position) -> {
            selectedPosition = position;
            // Full refresh, since both the old and the new cell change colour.
            notifyDataSetChanged();
            listener.onRatioClick(getItem(position));
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, AspectRatio ratio) {
        holder.setImageResource(R.id.item_icon, ratio.getIcon());
        holder.setText(R.id.item_name, ratio.getName());
        // The colour follows selectedPosition, so any refresh redraws the grid with the right cell
        // marked.
        holder.setTextColor(R.id.item_name, getItemPosition(ratio) == selectedPosition ? selectedColor : NORMAL_COLOR);
    }
}
