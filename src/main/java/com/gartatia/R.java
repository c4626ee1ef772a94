package com.gartatia;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 2131099768;
    public static int navy800 = 2131099822;
    public static int navy900 = 2131099823;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 2131230831;
    public static int ic_launcher_monochrome = 2131230832;
    public static int rn_edit_text_material = 2131230853;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131361797;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;
    public static int ic_launcher_round = 2131558401;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131689503;
    public static int asset_statements = 2131689504;
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131689531;
    public static int gcm_defaultSenderId = 2131689561;
    public static int google_api_key = 2131689565;
    public static int google_app_id = 2131689566;
    public static int google_crash_reporting_api_key = 2131689567;
    public static int google_storage_bucket = 2131689568;
    public static int project_id = 2131689580;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131755015;
  }

  public static final class xml {
    private xml() {}

    public static int data_extraction_rules = 2131886080;
  }
}
