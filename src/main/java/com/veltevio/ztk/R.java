package com.veltevio.ztk;

public final class R {
  private R() {}

  public static final class drawable {
    public static int bg = 2131230951;

    public static int bg_tile = 2131230957;

    public static int loading_role = 2131231052;

    private drawable() {}
  }

  public static final class id {
    public static int activity_restart = 2131361861;

    public static int imageView = 2131362134;

    public static int tv_ok = 2131362802;

    private id() {}
  }

  public static final class layout {
    public static int activity_previewimage = 2131558429;

    public static int activity_restart = 2131558430;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131689472;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131886165;

    public static int com_crashlytics_android_build_id = 2131886188;

    public static int default_web_client_id = 2131886231;

    public static int gcm_defaultSenderId = 2131886259;

    public static int google_api_key = 2131886261;

    public static int google_app_id = 2131886262;

    public static int google_crash_reporting_api_key = 2131886263;

    public static int google_storage_bucket = 2131886264;

    public static int ironsource_applovin_age_restricted_user = 2131886273;

    public static int ironsource_dt_exchange_coppa = 2131886274;

    public static int ironsource_dt_exchange_is_child = 2131886275;

    public static int ironsource_facebook_is_cache_flag = 2131886276;

    public static int ironsource_facebook_is_mixed_audience = 2131886277;

    public static int ironsource_google_admob_max_content_rating = 2131886278;

    public static int ironsource_google_admob_tag_for_child_directed_treatment = 2131886279;

    public static int ironsource_google_admob_tag_for_under_age_of_consent = 2131886280;

    public static int ironsource_inmobi_age_restricted = 2131886281;

    public static int ironsource_liftoff_monetize_coppa = 2131886282;

    public static int ironsource_mintegral_coppa = 2131886283;

    public static int ironsource_pangle_coppa = 2131886284;

    public static int ironsource_unity_ads_coppa = 2131886285;

    public static int project_id = 2131886417;

    public static int rastar_appsflyer_dev_key = 2131886418;

    public static int rastar_facebook_app_id = 2131886419;

    public static int rastar_facebook_client_token = 2131886420;

    public static int rastar_fb_login_protocol_scheme = 2131886421;

    public static int rastar_google_app_id = 2131886422;

    public static int rastar_google_server_client_id = 2131886423;

    public static int rastar_ironsource_app_key = 2131886424;

    public static int rastar_ironsource_is_test_suite = 2131886425;

    public static int share_content = 2131886574;

    private string() {}
  }

  public static final class xml {
    public static int network_security_config = 2132082694;

    private xml() {}
  }
}
