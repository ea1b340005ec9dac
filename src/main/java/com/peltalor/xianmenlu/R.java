package com.peltalor.xianmenlu;

/**
 * Resource IDs generated for the app.
 */
public final class R {

  private R() {}

  public static final class color {
    public static int black=0x7f040026;
    public static int white=0x7f040095;
    private color() {}
  }

  public static final class drawable {
    public static int bpyc=0x7f06006a;
    public static int ic_launcher_background=0x7f0600b9;
    public static int ic_launcher_foreground=0x7f0600ba;
    private drawable() {}
  }

  public static final class id {
    public static int main=0x7f070371;
    private id() {}
  }

  public static final class layout {
    public static int activity_main=0x7f0a001c;
    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0b0000;
    public static int ic_launcher_round=0x7f0b0001;
    private mipmap() {}
  }

  public static final class string {
    public static int app_name=0x7f0d002e;
    private string() {}
  }

  public static final class style {
    public static int Base_Theme_帮派养成=0x7f0e004d;
    public static int Theme_帮派养成=0x7f0e012d;
    private style() {}
  }

  public static final class xml {
    public static int anythink_bk_gdt_file_path=0x7f100000;
    public static int anythink_bk_klevin_file_path=0x7f100001;
    public static int anythink_bk_tt_file_path=0x7f100002;
    public static int backup_rules=0x7f100003;
    public static int csj_file_paths=0x7f100004;
    public static int data_extraction_rules=0x7f100005;
    public static int gdt_file_path=0x7f100006;
    private xml() {}
  }
}
