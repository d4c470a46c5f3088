package in.til.sdk.android.data.dmp;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int adSize = 0x7f040027;
    public static final int adSizes = 0x7f040028;
    public static final int adUnitId = 0x7f040029;
    public static final int buttonSize = 0x7f040093;
    public static final int circleCrop = 0x7f0400cd;
    public static final int colorScheme = 0x7f040100;
    public static final int imageAspectRatio = 0x7f04024c;
    public static final int imageAspectRatioAdjust = 0x7f04024d;
    public static final int scopeUris = 0x7f0403eb;
  }

  public static final class color {
    private color() {}

    public static final int common_google_signin_btn_text_dark = 0x7f060078;
    public static final int common_google_signin_btn_text_dark_default = 0x7f060079;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f06007a;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f06007b;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f06007c;
    public static final int common_google_signin_btn_text_light = 0x7f06007d;
    public static final int common_google_signin_btn_text_light_default = 0x7f06007e;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f06007f;
    public static final int common_google_signin_btn_text_light_focused = 0x7f060080;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f060081;
    public static final int common_google_signin_btn_tint = 0x7f060082;
  }

  public static final class drawable {
    private drawable() {}

    public static final int common_full_open_on_phone = 0x7f0800f0;
    public static final int common_google_signin_btn_icon_dark = 0x7f0800f1;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800f2;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800f3;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800f4;
    public static final int common_google_signin_btn_icon_disabled = 0x7f0800f5;
    public static final int common_google_signin_btn_icon_light = 0x7f0800f6;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f0800f7;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f0800f8;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800f9;
    public static final int common_google_signin_btn_text_dark = 0x7f0800fa;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0800fb;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f0800fc;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800fd;
    public static final int common_google_signin_btn_text_disabled = 0x7f0800fe;
    public static final int common_google_signin_btn_text_light = 0x7f0800ff;
    public static final int common_google_signin_btn_text_light_focused = 0x7f080100;
    public static final int common_google_signin_btn_text_light_normal = 0x7f080101;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f080102;
    public static final int googleg_disabled_color_18 = 0x7f0801ae;
    public static final int googleg_standard_color_18 = 0x7f0801af;
    public static final int ic_plusone_medium_off_client = 0x7f08022a;
    public static final int ic_plusone_small_off_client = 0x7f08022b;
    public static final int ic_plusone_standard_off_client = 0x7f08022c;
    public static final int ic_plusone_tall_off_client = 0x7f08022d;
  }

  public static final class id {
    private id() {}

    public static final int ad_container = 0x7f0a0056;
    public static final int adjust_height = 0x7f0a0064;
    public static final int adjust_width = 0x7f0a0065;
    public static final int auto = 0x7f0a0090;
    public static final int button = 0x7f0a00ef;
    public static final int center = 0x7f0a010d;
    public static final int dark = 0x7f0a01be;
    public static final int date = 0x7f0a01c3;
    public static final int icon_only = 0x7f0a02e0;
    public static final int light = 0x7f0a035e;
    public static final int match_parent = 0x7f0a03c5;
    public static final int none = 0x7f0a0456;
    public static final int normal = 0x7f0a0457;
    public static final int progressBar = 0x7f0a04f4;
    public static final int radio = 0x7f0a0500;
    public static final int slide = 0x7f0a05d4;
    public static final int standard = 0x7f0a05f9;
    public static final int text = 0x7f0a064d;
    public static final int text1 = 0x7f0a064e;
    public static final int text2 = 0x7f0a064f;
    public static final int toolbar = 0x7f0a0697;
    public static final int url = 0x7f0a07a0;
    public static final int wide = 0x7f0a07f6;
    public static final int wrap_content = 0x7f0a0800;
  }

  public static final class integer {
    private integer() {}

    public static final int google_play_services_version = 0x7f0b0029;
  }

  public static final class string {
    private string() {}

    public static final int common_google_play_services_enable_button = 0x7f120065;
    public static final int common_google_play_services_enable_text = 0x7f120066;
    public static final int common_google_play_services_enable_title = 0x7f120067;
    public static final int common_google_play_services_install_button = 0x7f120068;
    public static final int common_google_play_services_install_text = 0x7f120069;
    public static final int common_google_play_services_install_title = 0x7f12006a;
    public static final int common_google_play_services_notification_ticker = 0x7f12006c;
    public static final int common_google_play_services_unknown_issue = 0x7f12006d;
    public static final int common_google_play_services_unsupported_text = 0x7f12006e;
    public static final int common_google_play_services_update_button = 0x7f12006f;
    public static final int common_google_play_services_update_text = 0x7f120070;
    public static final int common_google_play_services_update_title = 0x7f120071;
    public static final int common_google_play_services_updating_text = 0x7f120072;
    public static final int common_google_play_services_wear_update_text = 0x7f120073;
    public static final int common_open_on_phone = 0x7f120074;
    public static final int common_signin_button_text = 0x7f120075;
    public static final int common_signin_button_text_long = 0x7f120076;
    public static final int fcm_fallback_notification_channel_label = 0x7f1200be;
    public static final int gcm_fallback_notification_channel_label = 0x7f1200c6;
    public static final int s1 = 0x7f12014f;
    public static final int s2 = 0x7f120150;
    public static final int s3 = 0x7f120151;
    public static final int s4 = 0x7f120152;
    public static final int s5 = 0x7f120153;
    public static final int s6 = 0x7f120154;
    public static final int s7 = 0x7f120155;
  }

  public static final class style {
    private style() {}

    public static final int Theme_IAPTheme = 0x7f1301f0;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] AdsAttrs = { 0x7f040027, 0x7f040028, 0x7f040029 };
    public static final int AdsAttrs_adSize = 0;
    public static final int AdsAttrs_adSizes = 1;
    public static final int AdsAttrs_adUnitId = 2;
    public static final int[] LoadingImageView = { 0x7f0400cd, 0x7f04024c, 0x7f04024d };
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int[] SignInButton = { 0x7f040093, 0x7f040100, 0x7f0403eb };
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
  }
}
