/*
 * Hosts the home screen's eleven tool buttons. Each button launches the shared media picker with
 * an audio or video setup and a request code from 1001 to 1011, and the picker's result is routed
 * by that code to a matching activity, with the picked media as extras. init registers the picker
 * launcher before bindClickListeners, since every click handler calls it. init also sets up the
 * top bar and shows a banner ad. Views are looked up through findCachedViewById, which keeps found
 * views in viewCache.
 */
package com.obreto.zhuanhuan.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;

import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ViewIds;
import com.obreto.zhuanhuan.ads.AdBaseActivity;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MainActivity extends AdBaseActivity {

    /**
     * Assigned in init; it stays null until then, so click handlers must not run before
     * registration.
     */
    private ActivityResultLauncher<MediaPickerParameter> mediaPickerLauncher;
    /**
     * Maps view ids to views already found; only non-null lookups are stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Audio tools pass true and video tools pass false. Format conversion allows up to 9 files,
     * joining and mixing need exactly 2 (min and max both 2), and the other tools set no count
     * here.
     */
    private final void bindClickListeners() {
        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.btnAudioFormat)).setOnClickListener(view -> {
            mediaPickerLauncher.launch(createPickerParameter(1001, true).max(9));
        });
        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.btnVideoFormat)).setOnClickListener(view -> {
            mediaPickerLauncher.launch(createPickerParameter(1002, false).max(9));
        });
        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.btnAudioCut)).setOnClickListener(view -> {
            mediaPickerLauncher.launch(createPickerParameter(1003, true));
        });
        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.btnAudioJoin)).setOnClickListener(view -> {
            mediaPickerLauncher.launch(createPickerParameter(1004, true).min(2).max(2));
        });
        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.btnAudioMix)).setOnClickListener(view -> {
            mediaPickerLauncher.launch(createPickerParameter(1005, true).min(2).max(2));
        });
        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.btnAudioSpeed)).setOnClickListener(view -> {
            mediaPickerLauncher.launch(createPickerParameter(1006, true));
        });
        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.btnVideoCrop)).setOnClickListener(view -> {
            mediaPickerLauncher.launch(createPickerParameter(1007, false));
        });
        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.btnVideoCut)).setOnClickListener(view -> {
            mediaPickerLauncher.launch(createPickerParameter(1008, false));
        });
        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.btnVideoSpeed)).setOnClickListener(view -> {
            mediaPickerLauncher.launch(createPickerParameter(1009, false));
        });
        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.btnVideoToGif)).setOnClickListener(view -> {
            mediaPickerLauncher.launch(createPickerParameter(1010, false));
        });
        ((QMUIAlphaImageButton) findCachedViewById(ViewIds.btnExtractAudio)).setOnClickListener(view -> {
            mediaPickerLauncher.launch(createPickerParameter(1011, false));
        });
    }

    /**
     * Every picker uses a dark status bar, one column, light mode and a #131313 page. Calls differ
     * only in audio or video media and in the request code, which comes back in the result for
     * routing.
     */
    private final MediaPickerParameter createPickerParameter(int requestCode, boolean audio) {
        return (audio ? new MediaPickerParameter().statusThemeDark().audio() : new MediaPickerParameter().statusThemeDark().video()).spanCount(1).isLight(true).pageColor(Color.parseColor("#131313")).requestCode(requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Returns the view from viewCache, or looks it up with findViewById and caches it. A missing
     * view returns null and is not cached, so it is looked up again on the next call. Example: the
     * first call for topBar goes to findViewById, and the second is served from the map.
     */
    public View findCachedViewById(int id) {
        Map<Integer, View> map = viewCache;
        View view = map.get(id);
        if (view == null) {
            View foundView = findViewById(id);
            if (foundView == null) {
                return null;
            }
            map.put(id, foundView);
            view = foundView;
        }
        return view;
    }

    @Override
    protected void init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).setTitle("音视格式转换");
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.home_seting, R.id.top_bar_left_image).setOnClickListener(view -> {
            // Opens MineActivity with no extras.
            AnkoInternals.internalStartActivity(this, MineActivity.class, new Pair[0]);
        });

        // Results with isPicker false are ignored. Codes 1001, 1002, 1004 and 1005 pass the whole
        // selection as paths or models; the others pass only the first item as model. Example:
        // 1010 opens VediosizecutActivity with istogif true and title 转Gif, while 1007 opens the
        // same screen with istogif false.
        mediaPickerLauncher = registerForActivityResult(new MediaPickerContract(), (MediaPickerResult mediaPickerResult) -> {
            if (mediaPickerResult.isPicker()) {
                switch (mediaPickerResult.getRequestCode()) {
                    case 1001:
                        AnkoInternals.internalStartActivity(this, YpgszhActivity.class, new Pair[]{TuplesKt.to("paths", mediaPickerResult.getData())});
                        return;
                    case 1002:
                        AnkoInternals.internalStartActivity(this, SpgszhActivity.class, new Pair[]{TuplesKt.to("paths", mediaPickerResult.getData())});
                        return;
                    case 1003:
                        AnkoInternals.internalStartActivity(this, YpcjActivity.class, new Pair[]{TuplesKt.to("model", mediaPickerResult.getFirst())});
                        return;
                    case 1004:
                        AnkoInternals.internalStartActivity(this, YppjActivity.class, new Pair[]{TuplesKt.to("models", mediaPickerResult.getData())});
                        return;
                    case 1005:
                        AnkoInternals.internalStartActivity(this, YphhActivity.class, new Pair[]{TuplesKt.to("models", mediaPickerResult.getData())});
                        return;
                    case 1006:
                        AnkoInternals.internalStartActivity(this, YpspeedActivity.class, new Pair[]{TuplesKt.to("model", mediaPickerResult.getFirst())});
                        return;
                    case 1007:
                        AnkoInternals.internalStartActivity(this, VediosizecutActivity.class, new Pair[]{TuplesKt.to("model", mediaPickerResult.getFirst()), TuplesKt.to("istogif", Boolean.FALSE), TuplesKt.to("title", "视频剪切")});
                        return;
                    case 1008:
                        AnkoInternals.internalStartActivity(this, VedioCutActivity.class, new Pair[]{TuplesKt.to("model", mediaPickerResult.getFirst())});
                        return;
                    case 1009:
                        AnkoInternals.internalStartActivity(this, SpspeedActivity.class, new Pair[]{TuplesKt.to("model", mediaPickerResult.getFirst())});
                        return;
                    case 1010:
                        AnkoInternals.internalStartActivity(this, VediosizecutActivity.class, new Pair[]{TuplesKt.to("model", mediaPickerResult.getFirst()), TuplesKt.to("istogif", Boolean.TRUE), TuplesKt.to("title", "转Gif")});
                        return;
                    case 1011:
                        AnkoInternals.internalStartActivity(this, SpyptqActivity.class, new Pair[]{TuplesKt.to("model", mediaPickerResult.getFirst()), TuplesKt.to("istogif", Boolean.TRUE)});
                        return;
                    default:
                        return;
                }
            }
        });

        // Runs after the launcher is registered, because each click handler calls
        // mediaPickerLauncher.launch.
        bindClickListeners();

        // Shows a banner through AdBaseActivity inside the bannerContainer view.
        showBannerAd((FrameLayout) findCachedViewById(ViewIds.bannerContainer));
    }
}
