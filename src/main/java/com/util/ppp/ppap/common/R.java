package com.util.ppp.ppap.common;

public final class R {
  private R() {}
  public static final class string {
    private string() {}
    public static int application_name = 0x7f0f001c;
    public static int jieShou_chongTu_fuwu_guangBo = 0x7f0f004c;
    public static int jieShou_chongTu_guangBo = 0x7f0f004d;
    public static int launch_name = 0x7f0f004e;
    public static int qiDong_mingCheng_yuan = 0x7f0f0059;
    public static int release_name = 0x7f0f005a;
    public static int yingYong_mingCheng_yuan = 0x7f0f005f;
  }
  public static final class integer {
    private integer() {}
    public static int release_code = 0x7f0a0007;
  }
}
