/*
 * Builds the profile and settings screen: a top bar with a back button, a user-name label, a VIP
 * icon and a list of entries backed by MineAdapter. Login state from UserManager decides whether
 * tapping the user or VIP controls opens their pages or registration. The label is filled in init
 * and refreshed whenever a UserEvent arrives on the main thread, once registerEventBus has run.
 * List row positions map to destinations in onItemClicked, and a sixth row that toggles
 * personalized ads through AdSdkHelper is added only for one channel build.
 */
package com.obreto.zhuanhuan.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obreto.zhuanhuan.R;
import com.obreto.zhuanhuan.ViewIds;
import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.ads.AdSdkHelper;
import com.obreto.zhuanhuan.adapter.MineAdapter;
import com.obreto.zhuanhuan.base.BaseActivity;
import com.obreto.zhuanhuan.loginAndVip.model.User;
import com.obreto.zhuanhuan.loginAndVip.model.UserEvent;
import com.obreto.zhuanhuan.loginAndVip.ui.RegisterActivity;
import com.obreto.zhuanhuan.loginAndVip.ui.UserActivity;
import com.obreto.zhuanhuan.loginAndVip.ui.VipActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MineActivity extends BaseActivity {
    /**
     * Lazily filled by findCachedView, mapping view id to view; ids that are not found are not
     * stored, so they are looked up again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Logged-in users go to their account page, others go to registration with false, where
     * openVipPage passes true.
     */
    private final void openUserPage() {
        if (UserManager.getInstance().isLoggedIn()) {
            AnkoInternals.internalStartActivity(this, UserActivity.class, new Pair[0]);
        } else {
            RegisterActivity.start(this, false);
        }
    }

    private final void openVipPage() {
        if (UserManager.getInstance().isLoggedIn()) {
            AnkoInternals.internalStartActivity(this, VipActivity.class, new Pair[0]);
        } else {
            RegisterActivity.start(this, true);
        }
    }

    private static final void onBackClicked(MineActivity activity, View view) {
        activity.finish();
    }

    private static final void onUserClicked(MineActivity activity, View view) {
        activity.openUserPage();
    }

    private static final void onVipClicked(MineActivity activity, View view) {
        activity.openVipPage();
    }

    /**
     * Positions follow the icon order built in init: 0 user page, 1 feedback, 2 about, 3 privacy
     * page (type 0), 4 user agreement (type 1), 5 ad toggle. Row 5 exists only when the channel
     * row was added, and any other position does nothing.
     */
    private static final void onItemClicked(MineActivity activity, MineAdapter mineAdapter, com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position) {
        switch (position) {
            case 0:
                activity.openUserPage();
                break;
            case 1:
                AnkoInternals.internalStartActivity(activity, FeedbackActivity.class, new Pair[0]);
                break;
            case 2:
                AnkoInternals.internalStartActivity(activity, AboutUsActivity.class, new Pair[0]);
                break;
            case 3:
                PrivacyActivity.start(activity, 0);
                break;
            case 4:
                PrivacyActivity.start(activity, 1);
                break;
            case 5:
                // 个性化广告开关
                if (AdSdkHelper.isNoticeEnabled()) {
                    // The state read from isNoticeEnabled picks the branch: when enabled, row 5
                    // gets the closed icon, personalized ads are switched off and a short toast
                    // confirms; otherwise the reverse happens with the open icon.
                    mineAdapter.setData(position, R.mipmap.icon_set_notice_close);
                    AdSdkHelper.setPersonalAdsEnabled(false);
                    Toast toast = Toast.makeText(activity, "个性化推荐已关闭", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    mineAdapter.setData(position, R.mipmap.icon_set_notice_open);
                    AdSdkHelper.setPersonalAdsEnabled(true);
                    Toast toast = Toast.makeText(activity, "个性化推荐已开启", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    /**
     * Returns the cached view, or looks it up with findViewById and caches it when found; an id
     * absent from the layout yields null and leaves the map unchanged.
     */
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

    /**
     * EventBus calls this on the main thread, which refreshUserName needs because it writes to a
     * TextView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doEventMessage(UserEvent userEvent) {
        refreshUserName();
    }

    /**
     * A logged-in user with login type "1" sees the username, any other login type shows the
     * nickname, and a logged-out state shows the login/register prompt.
     */
    private final void refreshUserName() {
        if (UserManager.getInstance().isLoggedIn()) {
            User user = UserManager.getInstance().getUser();
            if (Intrinsics.areEqual("1", user.getLoginType())) {
                ((TextView) findCachedView(ViewIds.userName)).setText(user.getUsername());
            } else {
                ((TextView) findCachedView(ViewIds.userName)).setText(user.getNickName());
            }
        } else {
            ((TextView) findCachedView(ViewIds.userName)).setText("登录/注册");
        }
    }

    @Override
    protected void init() {
        MineActivity activity = this;
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("我的");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(view -> onBackClicked(activity, view));
        // Registers this activity so doEventMessage receives UserEvent posts, keeping the label
        // current after login or logout on other screens.
        registerEventBus();
        refreshUserName();
        ((TextView) findCachedView(ViewIds.userName)).setOnClickListener(view -> onUserClicked(activity, view));
        ((ImageView) findCachedView(ViewIds.vipIcon)).setOnClickListener(view -> onVipClicked(activity, view));
        // The five fixed rows must stay in the same order as the position cases in onItemClicked.
        ArrayList<Integer> icons = kotlin.collections.CollectionsKt.arrayListOf(new Integer[]{R.mipmap.login_mine_personal, R.mipmap.icon_set_feedback, R.mipmap.icon_set_about_us, R.mipmap.icon_set_privacy_policy, R.mipmap.icon_set_user_agreement});
        // 仅VIVO版本显示个性化推荐开关
        if ("vivo".equals(getString(R.string.channel))) {
            // The sixth row's first icon mirrors the current personalized-ads state; onItemClicked
            // later flips it in place with setData.
            icons.add(AdSdkHelper.isNoticeEnabled() ? R.mipmap.icon_set_notice_open : R.mipmap.icon_set_notice_close);
        }
        final MineAdapter mineAdapter = new MineAdapter(icons);
        // The listener captures mineAdapter so the toggle case can replace its own row's icon.
        mineAdapter.setOnItemClickListener((adapter, view, position) -> onItemClicked(activity, mineAdapter, adapter, view, position));
        ((RecyclerView) findCachedView(ViewIds.recyclerView)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findCachedView(ViewIds.recyclerView)).setAdapter(mineAdapter);
    }
}
