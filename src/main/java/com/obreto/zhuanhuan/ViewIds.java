/*
 * Maps the names the screens' code uses for its views onto the generated R.id values, grouped by
 * the layout that holds each view. Each field is an alias whose value is whatever the build
 * assigns to the layout id. Renaming an id in a layout therefore means changing the matching line
 * here, or this class stops compiling. Some ids get two names, one for each screen that reads the
 * same layout, and such pairs hold equal ints.
 */
package com.obreto.zhuanhuan;

/**
 * The view ids the screens look up, under the names their code uses, each pointing at the id
 * the layout gives that view.
 */
public final class ViewIds {

    /**
     * Holds only constants; the private constructor keeps it from being instantiated.
     */
    private ViewIds() {
    }

    // Shared by several screens
    public static final int topBar = R.id.top_bar;
    /**
     * Each of these resolves to one id whatever layout holds it, so findViewById with it finds the
     * view with that id in whichever layout the calling screen has set as its content.
     */
    public static final int bannerContainer = R.id.banner_container;
    public static final int recyclerView = R.id.recycler_view;
    public static final int videoView = R.id.video_view;
    public static final int cropView = R.id.crop_view;

    // activity_main
    public static final int btnAudioFormat = R.id.btn_audio_format;
    /**
     * The home layout's buttons, one id per tool; the fields only name the views and carry no
     * click handling.
     */
    public static final int btnVideoFormat = R.id.btn_video_format;
    public static final int btnAudioCut = R.id.btn_audio_cut;
    public static final int btnAudioJoin = R.id.btn_audio_join;
    public static final int btnAudioMix = R.id.btn_audio_mix;
    public static final int btnAudioSpeed = R.id.btn_audio_speed;
    public static final int btnVideoCrop = R.id.btn_video_crop;
    public static final int btnVideoCut = R.id.btn_video_cut;
    public static final int btnVideoSpeed = R.id.btn_video_speed;
    public static final int btnVideoToGif = R.id.btn_video_to_gif;
    public static final int btnExtractAudio = R.id.btn_extract_audio;

    // activity_mine
    public static final int userName = R.id.user_name;
    public static final int vipIcon = R.id.vip_icon;

    // activity_privacy
    public static final int webView = R.id.web_view;

    // activity_spgszh
    public static final int pickerView = R.id.picker_view;
    /**
     * These sit with pickerView in the layout named in the heading above.
     */
    public static final int formatView = R.id.format_view;
    public static final int startButton = R.id.start_button;
    public static final int savePathView = R.id.save_path_view;

    // activity_ypgszh
    public static final int selectAudio = R.id.select_audio;
    /**
     * Same roles as the group above under different id names, so each screen must use its own
     * group's fields.
     */
    public static final int formatSelector = R.id.format_selector;
    public static final int startConvert = R.id.start_convert;
    public static final int savePath = R.id.save_path;

    // activity_spspeed
    public static final int playButton = R.id.play_button;
    public static final int speedSeekBar = R.id.speed_seek_bar;
    public static final int savePathText = R.id.save_path_text;
    /**
     * adContainer is in this group only, separate from bannerContainer among the shared ids.
     */
    public static final int adContainer = R.id.ad_container;

    // activity_yppj, under the names YppjActivity uses
    public static final int btnPlay = R.id.btn_play;
    /**
     * Fields ending in 1 and 2 below form two parallel sets of eight views each: name, info,
     * layout, track image, track view, range, start handle and end handle.
     */
    public static final int spectrumBar = R.id.spectrum_bar;
    public static final int tvPlayingName = R.id.tv_playing_name;
    public static final int tvPlayTime = R.id.tv_play_time;
    /**
     * tvName1 and tvName2 each have an alias in the next group, as do the track views, ranges and
     * handles. tvInfo, layoutAudio and ivTrack fields have none.
     */
    public static final int tvName1 = R.id.tv_name1;
    public static final int tvName2 = R.id.tv_name2;
    public static final int tvInfo1 = R.id.tv_info1;
    public static final int tvInfo2 = R.id.tv_info2;
    public static final int layoutAudio1 = R.id.layout_audio1;
    public static final int layoutAudio2 = R.id.layout_audio2;
    public static final int ivTrack1 = R.id.iv_track1;
    public static final int ivTrack2 = R.id.iv_track2;
    public static final int viewTrack1 = R.id.view_track1;
    public static final int viewTrack2 = R.id.view_track2;
    public static final int viewRange1 = R.id.view_range1;
    public static final int viewRange2 = R.id.view_range2;
    public static final int ivSeekStart1 = R.id.iv_seek_start1;
    public static final int ivSeekEnd1 = R.id.iv_seek_end1;
    public static final int ivSeekStart2 = R.id.iv_seek_start2;
    public static final int ivSeekEnd2 = R.id.iv_seek_end2;
    /**
     * tvCancel, tvConfirm, tvSavePath, btnPlay and spectrumBar have no second name.
     */
    public static final int tvCancel = R.id.tv_cancel;
    public static final int tvConfirm = R.id.tv_confirm;
    public static final int tvSavePath = R.id.tv_save_path;

    // activity_yppj again, under the names YphhActivity uses (same views)
    public static final int tvCurrentName = R.id.tv_playing_name;
    /**
     * Each field in this group names the same id as a field in the group above: tvCurrentTime is
     * tvPlayTime, ivLeft1 is ivSeekStart1, and so on. A renamed id must therefore be changed in
     * both places.
     */
    public static final int tvCurrentTime = R.id.tv_play_time;
    public static final int tvAudio1Name = R.id.tv_name1;
    public static final int tvAudio2Name = R.id.tv_name2;
    public static final int viewTrackBg1 = R.id.view_track1;
    public static final int viewTrackBg2 = R.id.view_track2;
    public static final int viewSelection1 = R.id.view_range1;
    public static final int viewSelection2 = R.id.view_range2;
    public static final int ivLeft1 = R.id.iv_seek_start1;
    public static final int ivRight1 = R.id.iv_seek_end1;
    public static final int ivLeft2 = R.id.iv_seek_start2;
    public static final int ivRight2 = R.id.iv_seek_end2;

    // login_activity_login and login_activity_register
    public static final int accountEdit = R.id.account_edit;
    /**
     * confirmPasswordToggle is listed here, but the matching confirmPasswordEdit is in the next
     * group.
     */
    public static final int passwordEdit = R.id.password_edit;
    public static final int passwordToggle = R.id.password_toggle;
    public static final int confirmPasswordToggle = R.id.confirm_password_toggle;
    public static final int loginButton = R.id.login_button;
    public static final int registerButton = R.id.register_button;
    public static final int wechatLoginButton = R.id.wechat_login_button;
    public static final int agreementLayout = R.id.agreement_layout;
    /**
     * agreementCheck and agreementCheckbox point at two different ids.
     */
    public static final int agreementCheck = R.id.agreement_check;
    public static final int agreementCheckbox = R.id.agreement_checkbox;
    public static final int userAgreementText = R.id.user_agreement_text;
    public static final int privacyPolicyText = R.id.privacy_policy_text;

    // login_activity_change_password (confirmPasswordEdit also on register)
    public static final int oldPasswordEdit = R.id.old_password_edit;
    public static final int newPasswordEdit = R.id.new_password_edit;
    /**
     * Listed once but used on both the change-password and register layouts, as the heading says;
     * one field serves both because the id is the same.
     */
    public static final int confirmPasswordEdit = R.id.confirm_password_edit;
    public static final int submitButton = R.id.submit_button;

    // login_activity_userinfo
    public static final int nameText = R.id.name_text;
    /**
     * This group holds account and membership text views plus the layouts and texts that open
     * further actions.
     */
    public static final int accountText = R.id.account_text;
    public static final int vipStatusText = R.id.vip_status_text;
    public static final int vipTypeText = R.id.vip_type_text;
    public static final int vipDayLayout = R.id.vip_day_layout;
    public static final int vipDayText = R.id.vip_day_text;
    public static final int changePasswordLayout = R.id.change_password_layout;
    public static final int openVipText = R.id.open_vip_text;
    public static final int logoutText = R.id.logout_text;
    public static final int deleteAccountText = R.id.delete_account_text;

    // login_activity_vip
    public static final int cardForever = R.id.card_forever;
    /**
     * Each of the three plans, Forever, Year and Month, has four views: card, description, price
     * and original price.
     */
    public static final int cardYear = R.id.card_year;
    public static final int cardMonth = R.id.card_month;
    public static final int tvDescForever = R.id.tv_desc_forever;
    public static final int tvDescYear = R.id.tv_desc_year;
    public static final int tvDescMonth = R.id.tv_desc_month;
    public static final int tvPriceForever = R.id.tv_price_forever;
    public static final int tvPriceYear = R.id.tv_price_year;
    public static final int tvPriceMonth = R.id.tv_price_month;
    public static final int tvForeverOriginalPrice = R.id.tv_forever_original_price;
    public static final int tvYearOriginalPrice = R.id.tv_year_original_price;
    public static final int tvMonthOriginalPrice = R.id.tv_month_original_price;
    /**
     * ivWechat and ivAliPay sit in the same layout as the plan cards, along with tvOpenVip and
     * tvPrivacy below.
     */
    public static final int ivWechat = R.id.iv_wechat;
    public static final int ivAliPay = R.id.iv_ali_pay;
    public static final int tvOpenVip = R.id.tv_open_vip;
    public static final int tvPrivacy = R.id.tv_privacy;
}
