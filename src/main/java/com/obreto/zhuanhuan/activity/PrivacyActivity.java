/*
 * Shows one of three documents in a WebView, chosen by the int "type" extra: 0 is the privacy
 * policy, 2 is the purchase notes, and any other value is the user agreement. The privacy policy
 * is fetched from the server through RxHttp behind a loading tip, with the subscription bound to
 * this activity by RxLife. A non-200 code, missing content or an error falls back to the bundled
 * asset page. The other two documents load bundled asset pages directly. After any page finishes
 * loading, a WebViewClient calls page JavaScript functions to insert the company name, app name,
 * ServiceQq.qq and, depending on type and channel, extra text.
 */
package com.obreto.zhuanhuan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ViewIds;
import com.obreto.zhuanhuan.account.ServiceQq;
import com.obreto.zhuanhuan.base.BaseActivity;
import com.obreto.zhuanhuan.loginAndVip.model.PolicyModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.LinkedHashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class PrivacyActivity extends BaseActivity {
    /**
     * Single instance exposing launch; the static start forwards to it.
     */
    public static final Companion companion = new Companion(null);
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Closes the tip opened by loadPolicy; it is called from onNext, onComplete and onError so the
     * dialog goes away however the request ends.
     */
    public static final void finishLoading(PrivacyActivity privacyActivity) {
        privacyActivity.dismissTipDialog();
    }

    private final void loadPolicy() {
        showLoadingTip("加载中...");
        // Posts a form with the package name as the umengid field and parses the reply into
        // PolicyModel.
        RxHttpFormParam param = RxHttp.postForm("api/getPolicy");
        param.add("umengid", "com.obreto.zhuanhuan");
        // RxLife.toMain delivers the callbacks on the main thread and ties the subscription to
        // this activity, so the WebView is only touched on the UI thread.
        param.asClass(PolicyModel.class).to(RxLife.toMain(this)).subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<PolicyModel>() {
            @Override
            public void onNext(PolicyModel policyModel) {
                PrivacyActivity.finishLoading(PrivacyActivity.this);
                // Server content is used only when code is 200, obj is non-null and privContent is
                // non-empty; every other case loads the bundled privacy_policy.html. For example,
                // code 200 with an empty privContent shows the asset page.
                if (policyModel.code == 200) {
                    if (policyModel.obj != null) {
                        if (!TextUtils.isEmpty(policyModel.obj.privContent)) {
                            // Html.fromHtml(...).toString() turns the field into plain text, which
                            // is then handed to the WebView as text/html in UTF-8 with a null base
                            // URL.
                            String content = Html.fromHtml(policyModel.obj.privContent).toString();
                            ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                            return;
                        }
                    }
                    ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
                    return;
                }
                ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
            }

            @Override
            public void onComplete() {
                PrivacyActivity.finishLoading(PrivacyActivity.this);
            }

            @Override
            public void onError(Throwable error) {
                // A failed request still ends with the bundled policy page, so the screen shows a
                // policy rather than staying blank.
                PrivacyActivity.finishLoading(PrivacyActivity.this);
                ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
            }
        });
    }

    private static final void onBackClicked(PrivacyActivity privacyActivity, View view) {
        privacyActivity.finish();
    }

    public static final void start(Context context, int type) {
        companion.launch(context, type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    public View findCachedView(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        if (view == null) {
            View foundView = findViewById(id);
            if (foundView == null) {
                view = null;
            } else {
                map.put(id, foundView);
                view = foundView;
            }
        }
        return view;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void init() {
        PrivacyActivity activity = this;
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(view -> onBackClicked(activity, view));
        // A missing extra defaults to 0, which selects the privacy policy. JavaScript is enabled
        // next because onPageFinished relies on evaluateJavascript calling functions defined by
        // the loaded pages.
        final int type = getIntent().getIntExtra("type", 0);
        ((WebView) findCachedView(ViewIds.webView)).getSettings().setJavaScriptEnabled(true);
        ((WebView) findCachedView(ViewIds.webView)).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for every page that loads, including server content and asset
                // fallbacks, and each time it pushes resource strings into the page through
                // setCompany, textModify and setqq.
                super.onPageFinished(view, url);
                ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setCompany('" + PrivacyActivity.this.getString(R.string.companyname) + "')", result -> onCompanyNameSet(result));
                ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("textModify('" + PrivacyActivity.this.getString(R.string.app_name) + "')", result -> onAppNameSet(result));
                ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setqq('" + ServiceQq.qq + "')", result -> onQqSet(result));
                // setVipContent is called only on the purchase-notes page (type 2).
                if (type == 2) {
                    ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setVipContent('音频格式转换，视频格式转换，音频编辑，视频编辑')", result -> onVipContentSet(result));
                }
                // VIVO版本个性化推荐内容
                if (Intrinsics.areEqual("vivo", PrivacyActivity.this.getString(R.string.channel))) {
                    // For the matching channel build, an extra item telling users they can switch
                    // off personalized ads from the toggle in the profile list is passed to
                    // setNotice.
                    String noticeText = "3.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低";
                    ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView)).evaluateJavascript("setNotice('" + noticeText + "')", result -> onNoticeSet(result));
                }
            }

            // The results of the evaluateJavascript calls are not used, so these callbacks have
            // empty bodies.
            private static final void onCompanyNameSet(String str) {
            }

            private static final void onAppNameSet(String str) {
            }

            private static final void onQqSet(String str) {
            }

            private static final void onVipContentSet(String str) {
            }

            private static final void onNoticeSet(String str) {
            }
        });
        // A type of 0 sets the privacy title and calls loadPolicy, 2 loads vip.html, and any other
        // value, such as 1 from the profile list, loads user_agreement.html.
        if (type != 0) {
            if (type != 2) {
                ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("用户协议");
                ((WebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/user_agreement.html");
                return;
            }
            ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("购买须知");
            ((WebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/vip.html");
            return;
        }
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("隐私政策");
        loadPolicy();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void launch(Context context, int type) {
            // A null context does nothing; otherwise type is put into the "type" extra that init
            // reads.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", type)});
            }
        }
    }
}
