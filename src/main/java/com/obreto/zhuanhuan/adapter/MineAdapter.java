package com.obreto.zhuanhuan.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obreto.zhuanhuan.R;

import java.util.List;

/**
 * Rows of the settings screen; each row is one icon image (the image carries the row's label).
 */
public class MineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * Each Integer is an image resource id; rows appear in list order.
     */
    public MineAdapter(List<Integer> icons) {
        super(R.layout.item_mine, icons);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer icon) {
        holder.setImageResource(R.id.item_icon, icon);
    }
}
