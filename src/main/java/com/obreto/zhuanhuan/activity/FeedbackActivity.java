package com.obreto.zhuanhuan.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.base.BaseActivity;
import com.obreto.zhuanhuan.loginAndVip.model.ApiModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * Sends the user's feedback text to the server.
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topBar = findViewById(R.id.top_bar);
        topBar.setTitle("意见反馈");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Trimmed, so text of only spaces counts as empty.
        String content = ((EditText) findViewById(R.id.edit_content)).getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showErrorTip(findViewById(R.id.top_bar), "请输入反馈内容");
            return;
        }
        showLoadingTip("提交中");
        RxHttpFormParam request = RxHttp.postForm("api/feedback");
        request.add("content", content);
        request.add("packageName", getPackageName());
        // RxLife.toMain delivers on the main thread and drops the result once the screen is gone,
        // so the callbacks may touch views.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(this::onSubmitResult, this::onSubmitError);
    }

    private void onSubmitResult(ApiModel model) {
        dismissTipDialog();
        // Only code 200 counts as accepted; the server's msg is shown when present, otherwise a
        // default text.
        if (model.getCode() == 200) {
            Toast.makeText(this, TextUtils.isEmpty(model.getMsg()) ? "提交成功" : model.getMsg(), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, TextUtils.isEmpty(model.getMsg()) ? "提交失败" : model.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onSubmitError(Throwable error) {
        // On a network or parse failure the screen stays open so the text can be sent again.
        dismissTipDialog();
        Toast.makeText(this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
    }
}
