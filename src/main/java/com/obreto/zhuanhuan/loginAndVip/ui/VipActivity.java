/*
 * Runs a membership purchase screen: it loads three priced plans from the server, lets the user
 * pick a plan and a payment method, runs a WeChat or Alipay payment, and then records the purchase
 * on the server. init selects the permanent plan and starts loadVipPrices, whose success fills the
 * price cards through showVipPrices. vipBtnClick handles taps on the plan cards, payment icons,
 * open button and privacy link, and hands the chosen amount to payByWechat or payByAlipay. A
 * successful payment calls updateVip with the same order number; that call retries through
 * retryOrMarkFailed and ends in onVipOpenSuccess, which saves the user and closes the screen.
 * Shared state lives in curVipType, vipList, retryCount and isWechatPay, and every view lookup
 * goes through the getViewById cache.
 */
package com.obreto.zhuanhuan.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obreto.zhuanhuan.App;
import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ViewIds;
import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.account.VipTypeUtil;
import com.obreto.zhuanhuan.account.alipay.AliPayCallback;
import com.obreto.zhuanhuan.account.alipay.PayParamBuilder;
import com.obreto.zhuanhuan.account.alipay.task.AliPayTask;
import com.obreto.zhuanhuan.activity.PrivacyActivity;
import com.obreto.zhuanhuan.ads.AdConfig;
import com.obreto.zhuanhuan.base.BaseActivity;
import com.obreto.zhuanhuan.loginAndVip.model.ApiModel;
import com.obreto.zhuanhuan.loginAndVip.model.User;
import com.obreto.zhuanhuan.loginAndVip.model.VipConfigModel;
import com.obreto.zhuanhuan.loginAndVip.model.VipGoodsModel;
import com.obreto.zhuanhuan.loginAndVip.wechatpay.WechatModel;
import com.obreto.zhuanhuan.loginAndVip.wechatpay.WechatPayTools;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.rxjava.rxlife.RxLife;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipActivity extends BaseActivity {

    /**
     * Plan name of the selected card, compared with product names from the server. It is null
     * until init sets it, and each read checks for null and throws
     * UninitializedPropertyAccessException if it is still unset.
     */
    private String curVipType;
    /**
     * Plans from the price query. Each successful load appends to this list and nothing clears it,
     * so a reload after a failed attempt adds to whatever is already here.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList();
    /**
     * Remaining server-update retries after a payment. payByWechat resets it to 3 and payByAlipay
     * does not, so the Alipay path uses whatever count is left.
     */
    private int retryCount = 3;
    /**
     * Picks between payByWechat and payByAlipay when the open button is tapped. init and the
     * WeChat icon set it to true, and the Alipay icon sets it to false.
     */
    private boolean isWechatPay = true;
    /**
     * Views found by id, filled lazily by getViewById and never emptied.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Static helpers the payment callbacks use to call back into this activity; this one hides the
     * loading tip.
     */
    public static final void access$dismissLoading(VipActivity vipActivity) {
        vipActivity.dismissTipDialog();
    }

    /**
     * Lets the Alipay callback start the server update with its order number.
     */
    public static final void access$updateVip(VipActivity vipActivity, String str) {
        vipActivity.updateVip(str);
    }

    /**
     * Despite its name, this helper shows the text through showSuccessTip; the Alipay callback
     * passes its cancel and failure messages here.
     */
    public static final void access$showBadTip(VipActivity vipActivity, View view, String str) {
        vipActivity.showSuccessTip(view, str);
    }

    /**
     * Builds the order number shared by the payment request and updateVip: the current time in
     * milliseconds, a random four-digit part and the channel string, joined by underscores. For
     * example, time 123456789, random 4821 and channel c give "123456789_4821_c".
     */
    private final String generateOutTradeNo() {
        StringBuilder sb = new StringBuilder();
        sb.append(System.currentTimeMillis());
        sb.append('_');
        // four-digit random number between 1000 and 9999
        sb.append((int) ((Math.random() * 9 + 1) * 1000));
        sb.append('_');
        sb.append(getString(R.string.channel));
        return sb.toString();
    }

    /**
     * Asks the package manager for this app's own package info and returns its package name. If
     * the lookup throws, it prints the stack trace and returns null. The result fills a WeChat
     * order field.
     */
    private final String getAppPackageName() {
        try {
            return App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the price string of the first plan whose product name equals curVipType, or "0" when
     * none match. Because "0" is not empty, vipBtnClick goes on to pay with amount 0 in that case.
     */
    private final String getCurrentVipPrice() {
        int size = this.vipList.size();
        for (int i = 0; i < size; i++) {
            Object obj = this.vipList.get(i);
            Intrinsics.checkNotNullExpressionValue(obj, "vipList[i]");
            VipGoodsModel vipGoodsModel = (VipGoodsModel) obj;
            String vipType = this.curVipType;
            if (vipType == null) {
                Intrinsics.throwUninitializedPropertyAccessException("curVipType");
            }
            if (Intrinsics.areEqual(vipType, vipGoodsModel.getProductName())) {
                return vipGoodsModel.getProductPrice();
            }
        }
        return "0";
    }

    /**
     * Shows a loading tip and posts the query key to the price endpoint. When the response arrives
     * it hides the tip. It shows the exit-or-retry dialog unless the code is 200, the list is
     * non-empty and vipList then holds exactly three plans.
     */
    private final void loadVipPrices() {
        showLoadingTip("请稍后...");
        RxHttpFormParam request = RxHttp.postForm("api/queryVipPriceByKey");
        request.add("key", "YOUR_WECHAT_APP_ID");
        // RxLife.toMain(this) ties the subscription to this activity's lifecycle and delivers
        // results on the main thread, and both callbacks rely on that to touch views.
        request.asClass(VipConfigModel.class).to(RxLife.toMain(this)).subscribe(model -> {
            if (model.getCode() == 200) {
                Collection<VipGoodsModel> tmpList = model.getObj();
                Intrinsics.checkNotNullExpressionValue(tmpList, "tmpList");
                if (!tmpList.isEmpty()) {
                    this.vipList.addAll(tmpList);
                    // The size is counted after addAll, so entries left from an earlier attempt
                    // count too. For example, 2 old entries plus a correct 3-plan reply give 5,
                    // and the failure dialog shows again.
                    if (this.vipList.size() == 3) {
                        showVipPrices();
                    } else {
                        showLoadVipFailDialog();
                    }
                } else {
                    showLoadVipFailDialog();
                }
            } else {
                showLoadVipFailDialog();
            }
            dismissTipDialog();
        }, e -> {
            dismissTipDialog();
            showLoadVipFailDialog();
        });
    }

    /**
     * Reports the paid order to the server with the stored username and password, the numeric code
     * for the selected plan and the order number. A 200 reply carries the updated user. Any other
     * code, or an error, goes to retryOrMarkFailed with the same order number.
     */
    private final void updateVip(String outTradeNo) {
        RxHttpFormParam request = RxHttp.postForm("api/updateVip");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", UserManager.getInstance().getUser().getUsername());
        request.add("psw", UserManager.getInstance().getUser().getPassword());
        String vipType = this.curVipType;
        if (vipType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curVipType");
        }
        request.add("vipType", VipTypeUtil.vipTypeCode(vipType));
        request.add("orderNo", outTradeNo);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(model -> {
            dismissTipDialog();
            if (model.getCode() == 200) {
                User user = model.getObj();
                // Copies the locally held password onto the returned user, so the copy that
                // onVipOpenSuccess saves still has it.
                user.setPassword(UserManager.getInstance().getUser().getPassword());
                Intrinsics.checkNotNullExpressionValue(user, "user");
                onVipOpenSuccess(user);
            } else {
                retryOrMarkFailed(outTradeNo);
            }
        }, e -> {
            dismissTipDialog();
            retryOrMarkFailed(outTradeNo);
        });
    }

    // Retries the VIP update a few times; after that the user is stored as VIP with a failed-open flag
    private void retryOrMarkFailed(String outTradeNo) {
        // With retryCount at 3, the update is sent up to four times in all: the first call plus
        // three retries. Each retry runs one second after the previous failure and is posted on
        // the top bar view, so it runs on the main thread.
        int count = this.retryCount;
        if (count > 0) {
            this.retryCount = count - 1;
            ((QMUITopBarLayout) getViewById(ViewIds.topBar)).postDelayed(() -> updateVip(outTradeNo), 1000L);
        } else {
            // When the retries run out, the locally stored user is marked VIP with the selected
            // plan code and this order number and flagged through setOpenVipFaild(true). It is
            // then saved through the same success path as a confirmed update.
            dismissTipDialog();
            User user = UserManager.getInstance().getUser();
            user.setIsVip(1);
            String vipType = this.curVipType;
            if (vipType == null) {
                Intrinsics.throwUninitializedPropertyAccessException("curVipType");
            }
            user.setVipType(VipTypeUtil.vipTypeCode(vipType));
            user.setOrderNo(outTradeNo);
            user.setOpenVipFaild(true);
            Intrinsics.checkNotNullExpressionValue(user, "user");
            onVipOpenSuccess(user);
        }
    }

    /**
     * Non-cancellable dialog with two actions. Exit finishes the activity; retry dismisses the
     * dialog and calls loadVipPrices again, which appends to vipList.
     */
    private final void showLoadVipFailDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        builder.setCancelable(false);
        builder.addAction("退出", (dialog, index) -> {
            dialog.dismiss();
            finish();
        });
        builder.addAction(0, "重试", 0, (dialog, index) -> {
            dialog.dismiss();
            loadVipPrices();
        });
        builder.create(R.style.QMUI_Dialog).show();
    }

    /**
     * Starts an Alipay payment, passing amount as unchanged text, so 68 becomes "68". The order
     * title is the app name, a dash and the description text of the selected card. A plan name
     * outside the three known ones leaves the title as just the app name.
     */
    private final void payByAlipay(int amount) {
        String outTradeNo = generateOutTradeNo();
        if (TextUtils.isEmpty(outTradeNo)) {
            finish();
            Toast.makeText(this, "请重新登录", 0).show();
            return;
        }
        String title = getString(R.string.app_name);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.app_name)");
        String vipType = this.curVipType;
        if (vipType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curVipType");
        }
        if (Intrinsics.areEqual(vipType, "永久会员")) {
            StringBuilder sb = new StringBuilder();
            sb.append(title);
            sb.append('-');
            TextView textView = (TextView) getViewById(ViewIds.tvDescForever);
            sb.append(textView.getText());
            title = sb.toString();
        } else {
            vipType = this.curVipType;
            if (vipType == null) {
                Intrinsics.throwUninitializedPropertyAccessException("curVipType");
            }
            if (Intrinsics.areEqual(vipType, "年度会员")) {
                StringBuilder sb = new StringBuilder();
                sb.append(title);
                sb.append('-');
                TextView textView = (TextView) getViewById(ViewIds.tvDescYear);
                sb.append(textView.getText());
                title = sb.toString();
            } else {
                vipType = this.curVipType;
                if (vipType == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("curVipType");
                }
                if (Intrinsics.areEqual(vipType, "月度会员")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(title);
                    sb.append('-');
                    TextView textView = (TextView) getViewById(ViewIds.tvDescMonth);
                    sb.append(textView.getText());
                    title = sb.toString();
                }
            }
        }
        String price = String.valueOf(amount);
        String packageName = App.getContext().getPackageName();
        // The order string is the encoded parameter map, then "&", then the signature that getSign
        // computes over the same map; AliPayTask receives it below.
        Map<String, String> params = PayParamBuilder.buildOrderParamMap("", true, packageName, price, title, outTradeNo);
        Intrinsics.checkNotNullExpressionValue(params, "buildOrderParamMap(\n    …   out_trade_no\n        )");
        String orderParam = PayParamBuilder.buildOrderParam(params);
        Intrinsics.checkNotNullExpressionValue(orderParam, "buildOrderParam(params)");
        String sign = PayParamBuilder.getSign(params, "", true);
        Intrinsics.checkNotNullExpressionValue(sign, "getSign(params, AliPayConfig.RSA2_PRIVATE, true)");
        String orderInfo = orderParam + "&" + sign;
        showLoadingTip("正在支付，请稍后...");
        AliPayTask aliPayTask = new AliPayTask(this);
        aliPayTask.setOrderInfo(orderInfo);
        aliPayTask.setCallback(new AliPayCallback() {

            @Override // com.obreto.zhuanhuan.account.alipay.AliPayCallback
            public void onPayResult(String status, String result, String memo) {
                Intrinsics.checkNotNullParameter(status, "status");
                if (Intrinsics.areEqual(status, "9000")) {
                    VipActivity.access$updateVip(VipActivity.this, outTradeNo);
                } else if (Intrinsics.areEqual(status, "6001")) {
                    VipActivity.access$dismissLoading(VipActivity.this);
                    VipActivity vipActivity = VipActivity.this;
                    QMUITopBarLayout topBar = (QMUITopBarLayout) vipActivity.getViewById(ViewIds.topBar);
                    VipActivity.access$showBadTip(vipActivity, topBar, "支付取消");
                } else {
                    VipActivity.access$dismissLoading(VipActivity.this);
                    VipActivity vipActivity = VipActivity.this;
                    QMUITopBarLayout topBar = (QMUITopBarLayout) vipActivity.getViewById(ViewIds.topBar);
                    VipActivity.access$showBadTip(vipActivity, topBar, "支付失败");
                }
            }
        });
        aliPayTask.setEnabled(true);
        aliPayTask.pay();
    }

    /**
     * Starts a WeChat unified order, sending amount as text. Here the title is the card
     * description, a dash and the app name, the reverse of the Alipay title. If curVipType matches
     * none of the three plans, no model is built and the screen closes with a toast.
     */
    private final void payByWechat(int amount) {
        String outTradeNo = generateOutTradeNo();
        if (TextUtils.isEmpty(outTradeNo)) {
            Toast toast = Toast.makeText(this, "请重新登录", 0);
            toast.show();
            Intrinsics.checkNotNullExpressionValue(toast, "Toast\n        .makeText(…         show()\n        }");
            finish();
            return;
        }
        WechatModel wechatModel = null;
        String vipType = this.curVipType;
        if (vipType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curVipType");
        }
        // The hash comparisons only narrow the branch and equals makes the final match, so a name
        // with a colliding hash still ends with a null model.
        int hashCode = vipType.hashCode();
        if (hashCode != 744280752) {
            if (hashCode != 809701788) {
                if (hashCode == 845234763 && vipType.equals("永久会员")) {
                    StringBuilder sb = new StringBuilder();
                    TextView textView = (TextView) getViewById(ViewIds.tvDescForever);
                    sb.append(textView.getText());
                    sb.append("-");
                    sb.append(getString(R.string.app_name));
                    wechatModel = new WechatModel(outTradeNo, String.valueOf(amount), sb.toString(), getAppPackageName(), "https://www.baidu.com/");
                }
            } else if (vipType.equals("月度会员")) {
                StringBuilder sb = new StringBuilder();
                TextView textView = (TextView) getViewById(ViewIds.tvDescMonth);
                sb.append(textView.getText());
                sb.append("-");
                sb.append(getString(R.string.app_name));
                wechatModel = new WechatModel(outTradeNo, String.valueOf(amount), sb.toString(), getAppPackageName(), "https://www.baidu.com/");
            }
        } else if (vipType.equals("年度会员")) {
            StringBuilder sb = new StringBuilder();
            TextView textView = (TextView) getViewById(ViewIds.tvDescYear);
            sb.append(textView.getText());
            sb.append("-");
            sb.append(getString(R.string.app_name));
            wechatModel = new WechatModel(outTradeNo, String.valueOf(amount), sb.toString(), getAppPackageName(), "https://www.baidu.com/");
        }
        // Reached when curVipType matched no plan; the screen closes before any loading tip is
        // shown.
        if (wechatModel == null) {
            Toast toast = Toast.makeText(this, "会员信息获取失败", 0);
            toast.show();
            Intrinsics.checkNotNullExpressionValue(toast, "Toast\n        .makeText(…         show()\n        }");
            finish();
            return;
        }
        showLoadingTip("正在支付，请稍后...");
        // Resets the retry budget so each WeChat payment gets three update retries.
        this.retryCount = 3;
        // The result callback is wrapped in runOnUiThread so its view work runs on the main
        // thread, whichever thread calls it. Code 0 moves on to updateVip; any other code hides
        // the tip and shows msg at the top bar.
        WechatPayTools.wechatPayUnifyOrder(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_MCH_ID", "YOUR_WECHAT_PAY_KEY", wechatModel, (code, msg) -> runOnUiThread(() -> {
            if (code == 0) {
                VipActivity.access$updateVip(this, outTradeNo);
                return;
            }
            VipActivity.access$dismissLoading(this);
            QMUITopBarLayout topBar = (QMUITopBarLayout) getViewById(ViewIds.topBar);
            showSuccessTip(topBar, msg);
        }));
    }

    /**
     * Final step for both a confirmed purchase and a locally marked one. It saves the user, turns
     * off ads through the shared AdConfig flag, sets result -1 for the caller and closes the
     * screen.
     */
    private final void onVipOpenSuccess(User user) {
        Toast toast = Toast.makeText(this, "会员开通成功", 0);
        toast.show();
        Intrinsics.checkNotNullExpressionValue(toast, "Toast\n        .makeText(…         show()\n        }");
        UserManager.getInstance().saveUser(user);
        AdConfig.adsEnabled = false;
        setResult(-1);
        finish();
    }

    @Override // com.obreto.zhuanhuan.base.BaseActivity
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    /**
     * Makes the top bar transparent and adds a back button, selects the permanent plan and WeChat
     * payment by default, then loads prices. curVipType must be set here before any price or
     * payment code reads it.
     */
    @Override // com.obreto.zhuanhuan.base.BaseActivity
    @SuppressLint("SetTextI18n")
    protected void init() {
        ((QMUITopBarLayout) getViewById(ViewIds.topBar)).setBackgroundAlpha(0);
        ((QMUITopBarLayout) getViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(view -> finish());
        this.curVipType = "永久会员";
        LinearLayout cardForever = (LinearLayout) getViewById(ViewIds.cardForever);
        cardForever.setSelected(true);
        TextView foreverOriginalPrice = (TextView) getViewById(ViewIds.tvForeverOriginalPrice);
        // ORs flag 16 into the current paint flags, so the original-price views keep their other
        // flags.
        foreverOriginalPrice.setPaintFlags(foreverOriginalPrice.getPaintFlags() | 16);
        TextView yearOriginalPrice = (TextView) getViewById(ViewIds.tvYearOriginalPrice);
        yearOriginalPrice.setPaintFlags(yearOriginalPrice.getPaintFlags() | 16);
        TextView monthOriginalPrice = (TextView) getViewById(ViewIds.tvMonthOriginalPrice);
        monthOriginalPrice.setPaintFlags(monthOriginalPrice.getPaintFlags() | 16);
        ((ImageView) getViewById(ViewIds.ivWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_sel);
        ((ImageView) getViewById(ViewIds.ivAliPay)).setImageResource(R.mipmap.login_vip_ali_pay_nor);
        ImageView wechatIcon = (ImageView) getViewById(ViewIds.ivWechat);
        // Shows the WeChat icon, hides the Alipay icon and disables both. Disabled views deliver
        // no clicks, so while these states hold the payment method stays WeChat.
        wechatIcon.setVisibility(0);
        ImageView aliPayIcon = (ImageView) getViewById(ViewIds.ivAliPay);
        aliPayIcon.setVisibility(8);
        this.isWechatPay = true;
        wechatIcon.setEnabled(false);
        aliPayIcon.setEnabled(false);
        loadVipPrices();
    }

    /**
     * Fills each card from vipList by product name: the description, the price and the original
     * price, each price prefixed with the character of code 165. Null names and names other than
     * the three plans are skipped. Afterwards the open button shows the selected card's price
     * followed by "  开通VIP".
     */
    @SuppressLint("SetTextI18n")
    private final void showVipPrices() {
        TextView textView;
        StringBuilder sb;
        int size = this.vipList.size();
        for (int i = 0; i < size; i++) {
            Object obj = this.vipList.get(i);
            Intrinsics.checkNotNullExpressionValue(obj, "vipList[i]");
            VipGoodsModel vipGoodsModel = (VipGoodsModel) obj;
            String productName = vipGoodsModel.getProductName();
            if (productName != null) {
                int hashCode = productName.hashCode();
                if (hashCode != 744280752) {
                    if (hashCode != 809701788) {
                        if (hashCode == 845234763 && productName.equals("永久会员")) {
                            TextView descView = (TextView) getViewById(ViewIds.tvDescForever);
                            descView.setText(vipGoodsModel.getProductName());
                            TextView priceView = (TextView) getViewById(ViewIds.tvPriceForever);
                            StringBuilder priceText = new StringBuilder();
                            priceText.append((char) 165);
                            priceText.append(vipGoodsModel.getProductPrice());
                            priceView.setText(priceText.toString());
                            textView = (TextView) getViewById(ViewIds.tvForeverOriginalPrice);
                            sb = new StringBuilder();
                        } else {
                            continue;
                        }
                    } else if (productName.equals("月度会员")) {
                        TextView descView = (TextView) getViewById(ViewIds.tvDescMonth);
                        descView.setText(vipGoodsModel.getProductName());
                        TextView priceView = (TextView) getViewById(ViewIds.tvPriceMonth);
                        StringBuilder priceText = new StringBuilder();
                        priceText.append((char) 165);
                        priceText.append(vipGoodsModel.getProductPrice());
                        priceView.setText(priceText.toString());
                        textView = (TextView) getViewById(ViewIds.tvMonthOriginalPrice);
                        sb = new StringBuilder();
                    } else {
                        continue;
                    }
                } else if (productName.equals("年度会员")) {
                    TextView descView = (TextView) getViewById(ViewIds.tvDescYear);
                    descView.setText(vipGoodsModel.getProductName());
                    TextView priceView = (TextView) getViewById(ViewIds.tvPriceYear);
                    StringBuilder priceText = new StringBuilder();
                    priceText.append((char) 165);
                    priceText.append(vipGoodsModel.getProductPrice());
                    priceView.setText(priceText.toString());
                    textView = (TextView) getViewById(ViewIds.tvYearOriginalPrice);
                    sb = new StringBuilder();
                } else {
                    continue;
                }
                // Each matched branch sets textView and sb for the original price, and this shared
                // tail writes it. The continue statements keep unmatched names from reaching here.
                sb.append((char) 165);
                sb.append(vipGoodsModel.getProductOriginalPrice());
                textView.setText(sb.toString());
            }
        }
        // The button label follows curVipType, which init set to the permanent plan before any
        // prices arrived.
        String vipType = this.curVipType;
        if (vipType == null) {
            Intrinsics.throwUninitializedPropertyAccessException("curVipType");
        }
        int hashCode2 = vipType.hashCode();
        if (hashCode2 == 744280752) {
            if (vipType.equals("年度会员")) {
                TextView openVipView = (TextView) getViewById(ViewIds.tvOpenVip);
                TextView priceView = (TextView) getViewById(ViewIds.tvPriceYear);
                openVipView.setText(priceView.getText() + "  开通VIP");
            }
        } else if (hashCode2 != 809701788) {
            if (hashCode2 == 845234763 && vipType.equals("永久会员")) {
                TextView openVipView = (TextView) getViewById(ViewIds.tvOpenVip);
                TextView priceView = (TextView) getViewById(ViewIds.tvPriceForever);
                openVipView.setText(priceView.getText() + "  开通VIP");
            }
        } else if (vipType.equals("月度会员")) {
            TextView openVipView = (TextView) getViewById(ViewIds.tvOpenVip);
            TextView priceView = (TextView) getViewById(ViewIds.tvPriceMonth);
            openVipView.setText(priceView.getText() + "  开通VIP");
        }
    }

    @SuppressLint({"SetTextI18n"})
    public final void vipBtnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (Intrinsics.areEqual(view, (ImageView) getViewById(ViewIds.ivWechat))) {
            this.isWechatPay = true;
            ((ImageView) getViewById(ViewIds.ivWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_sel);
            ((ImageView) getViewById(ViewIds.ivAliPay)).setImageResource(R.mipmap.login_vip_ali_pay_nor);
        } else if (Intrinsics.areEqual(view, (ImageView) getViewById(ViewIds.ivAliPay))) {
            this.isWechatPay = false;
            ((ImageView) getViewById(ViewIds.ivWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_nor);
            ((ImageView) getViewById(ViewIds.ivAliPay)).setImageResource(R.mipmap.login_vip_ali_pay_sel);
        } else if (Intrinsics.areEqual(view, (LinearLayout) getViewById(ViewIds.cardForever))) {
            this.curVipType = "永久会员";
            TextView openVipView = (TextView) getViewById(ViewIds.tvOpenVip);
            TextView priceView = (TextView) getViewById(ViewIds.tvPriceForever);
            openVipView.setText(priceView.getText() + "  开通VIP");
            // The permanent card has its own pair of background images (check1/normal1), while the
            // year and month cards share check/normal.
            LinearLayout cardForever = (LinearLayout) getViewById(ViewIds.cardForever);
            cardForever.setSelected(true);
            LinearLayout cardYear = (LinearLayout) getViewById(ViewIds.cardYear);
            cardYear.setSelected(false);
            LinearLayout cardMonth = (LinearLayout) getViewById(ViewIds.cardMonth);
            cardMonth.setSelected(false);
            ((LinearLayout) getViewById(ViewIds.cardForever)).setBackgroundResource(R.mipmap.login_vip_price_check1);
            ((LinearLayout) getViewById(ViewIds.cardYear)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) getViewById(ViewIds.cardMonth)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (Intrinsics.areEqual(view, (LinearLayout) getViewById(ViewIds.cardYear))) {
            this.curVipType = "年度会员";
            TextView openVipView = (TextView) getViewById(ViewIds.tvOpenVip);
            TextView priceView = (TextView) getViewById(ViewIds.tvPriceYear);
            openVipView.setText(priceView.getText() + "  开通VIP");
            LinearLayout cardForever = (LinearLayout) getViewById(ViewIds.cardForever);
            cardForever.setSelected(false);
            LinearLayout cardYear = (LinearLayout) getViewById(ViewIds.cardYear);
            cardYear.setSelected(true);
            LinearLayout cardMonth = (LinearLayout) getViewById(ViewIds.cardMonth);
            cardMonth.setSelected(false);
            ((LinearLayout) getViewById(ViewIds.cardForever)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) getViewById(ViewIds.cardYear)).setBackgroundResource(R.mipmap.login_vip_price_check);
            ((LinearLayout) getViewById(ViewIds.cardMonth)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (Intrinsics.areEqual(view, (LinearLayout) getViewById(ViewIds.cardMonth))) {
            this.curVipType = "月度会员";
            TextView openVipView = (TextView) getViewById(ViewIds.tvOpenVip);
            TextView priceView = (TextView) getViewById(ViewIds.tvPriceMonth);
            openVipView.setText(priceView.getText() + "  开通VIP");
            LinearLayout cardForever = (LinearLayout) getViewById(ViewIds.cardForever);
            cardForever.setSelected(false);
            LinearLayout cardYear = (LinearLayout) getViewById(ViewIds.cardYear);
            cardYear.setSelected(false);
            LinearLayout cardMonth = (LinearLayout) getViewById(ViewIds.cardMonth);
            cardMonth.setSelected(true);
            ((LinearLayout) getViewById(ViewIds.cardForever)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) getViewById(ViewIds.cardYear)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) getViewById(ViewIds.cardMonth)).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (Intrinsics.areEqual(view, (TextView) getViewById(ViewIds.tvOpenVip))) {
            // A user who is already VIP gets an error tip and no payment starts.
            if (UserManager.getInstance().isVip()) {
                QMUITopBarLayout topBar = (QMUITopBarLayout) getViewById(ViewIds.topBar);
                showErrorTip(topBar, "您已经是会员了");
                return;
            }
            // The price must be whole-number text, since Integer.parseInt throws on anything else.
            // WeChat gets the price times 100 and Alipay gets it as is, so "68" gives 6800 for
            // WeChat and 68 for Alipay.
            String currentVipPrice = getCurrentVipPrice();
            if (!(currentVipPrice == null || currentVipPrice.length() == 0)) {
                boolean wechatPay = this.isWechatPay;
                int parseInt = Integer.parseInt(currentVipPrice);
                if (wechatPay) {
                    payByWechat(parseInt * 100);
                } else {
                    payByAlipay(parseInt);
                }
            } else {
                // Only a null or empty price on the matched plan reaches this tip.
                QMUITopBarLayout topBar = (QMUITopBarLayout) getViewById(ViewIds.topBar);
                showSuccessTip(topBar, "会员数据加载失败");
            }
        } else if (Intrinsics.areEqual(view, (TextView) getViewById(ViewIds.tvPrivacy))) {
            PrivacyActivity.start(this, 2);
        }
    }

    /**
     * Returns the cached view for id i, or looks it up with findViewById and caches it. A null
     * result is not cached, so an id absent from the layout is searched again on every call.
     */
    public View getViewById(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            if (view != null) {
                map.put(Integer.valueOf(i), view);
            }
        }
        return view;
    }
}
