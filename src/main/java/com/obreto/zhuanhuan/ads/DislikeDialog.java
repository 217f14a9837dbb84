/*
 * Custom dislike dialog for a banner ad. The constructor flattens the SDK's nested filter words
 * into one list. On create, that list is bound through the inner adapter to the list view whose id
 * this class gives the superclass. Tapping an item dismisses the dialog and passes the chosen word
 * to the listener, if one is set.
 */
package com.obreto.zhuanhuan.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.obreto.zhuanhuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲广告不喜欢弹窗
 * 用户选择筛选项后关闭弹窗并通知监听器
 */
public class DislikeDialog extends TTDislikeDialogAbstract {
    /** 筛选词列表（已展开二级选项） */
    final List<FilterWord> filterWords;
    /** 个性化提示 */
    final PersonalizationPrompt personalizationPrompt;
    /** 原始不喜欢信息 */
    final DislikeInfo dislikeInfo;
    /**
     * Optional; if none is set, a tap only dismisses the dialog.
     */
    private OnFilterSelectedListener listener;

    /**
     * 构造函数
     *
     * @param context      上下文
     * @param dislikeInfo  穿山甲返回的不喜欢信息
     */
    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        // dislikeInfo must be non-null, because it is read here with no check.
        filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * 递归展开二级筛选词，将所有叶子节点收集到列表中
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> filterWords) {
        // Example: [A, B{B1, B2}, C] becomes [A, B1, B2, C]. Parents that have second options are
        // left out, and a null list gives an empty result.
        List<FilterWord> result = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord filterWord : filterWords) {
                if (filterWord.hasSecondOptions()) {
                    result.addAll(flattenFilterWords(filterWord.getOptions()));
                } else {
                    result.add(filterWord);
                }
            }
        }
        return result;
    }

    private void onFilterItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed first, so it closes even if the listener throws.
        dismiss();
        if (listener != null) {
            FilterWord filterWord = null;
            // If the lookup or cast fails, the listener is still called, with a null word.
            try {
                filterWord = (FilterWord) parent.getAdapter().getItem(position);
            } catch (Throwable ignored) {
            }
            listener.onFilterSelected(filterWord);
        }
    }

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_dialog_dislike;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // Tells the superclass which view in the layout is the dislike list.
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView dislikeListView = findViewById(R.id.lv_dislike_custom);
        // The adapter reads the flattened filterWords, so every row is a leaf option.
        dislikeListView.setAdapter(new FilterWordAdapter());
        dislikeListView.setOnItemClickListener(this::onFilterItemClick);
    }

    /**
     * 不喜欢筛选项的适配器
     */
    class FilterWordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // flattenFilterWords always returns a list, so after construction this is its size.
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(position);
            // A new TextView is built for each row instead of reusing convertView, with 40 px
            // padding on every side.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());
            return textView;
        }
    }

    /**
     * 筛选词选中监听器
     */
    public interface OnFilterSelectedListener {
        /**
         * filterWord is null when the item lookup in onFilterItemClick failed.
         */
        void onFilterSelected(FilterWord filterWord);
    }
}
