package com.ralritia.library.maps;

/**
 * These are resource ids grouped by type. The fields are static but not final, so they are not
 * compile-time constants and cannot be used as switch case labels.
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    /**
     * Each field name matches a resource name, and code looks ids up by these names.
     */
    public static int tabs_text_normal = 0x7f06032d;
    public static int tabs_text_selected = 0x7f06032e;
  }


  public static final class drawable {
    private drawable() {}

    public static int header_back = 0x7f08024b;
  }


  public static final class font {
    private font() {}

    public static int notosans_bold = 0x7f090000;
    public static int notosans_medium = 0x7f090001;
    public static int notosans_tc_bold = 0x7f090003;
    public static int notosans_tc_medium = 0x7f090004;
  }


  public static final class id {
    private id() {}

    public static int back = 0x7f0a006e;
    public static int leftback = 0x7f0a016f;
    public static int map = 0x7f0a017d;
    public static int map_layout = 0x7f0a017e;
    public static int root_view = 0x7f0a021a;
    public static int tabsView = 0x7f0a0267;
    public static int title = 0x7f0a028b;
    public static int title_layout = 0x7f0a028d;
  }


  public static final class layout {
    private layout() {}

    public static int activity_map = 0x7f0d0021;
    public static int maps_layout = 0x7f0d0060;
    public static int maps_title_layout = 0x7f0d0061;
    public static int tabs_item_view = 0x7f0d00c2;
  }


  public static final class style {
    private style() {}

    public static int TablayoutTextStyle = 0x7f1301f3;
  }

}
