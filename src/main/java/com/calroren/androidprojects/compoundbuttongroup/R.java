package com.calroren.androidprojects.compoundbuttongroup;

public final class R {
  public static final class attr {
    public static final int compoundType = 0x7f04009a;
    public static final int entries = 0x7f0400d2;
    public static final int labelOrder = 0x7f04012b;
    public static final int numCols = 0x7f04019b;
  }

  public static final class color {
    public static final int colorAccent = 0x7f060048;
    public static final int colorPrimary = 0x7f060049;
    public static final int colorPrimaryDark = 0x7f06004a;
  }

  public static final class dimen {
    public static final int activity_horizontal_margin = 0x7f07004e;
    public static final int activity_vertical_margin = 0x7f07004f;
  }

  public static final class id {
    public static final int after = 0x7f09004d;
    public static final int before = 0x7f090060;
    public static final int check_box = 0x7f0900fa;
    public static final int radio = 0x7f0902d5;
  }

  public static final class string {
    public static final int app_name = 0x7f100065;
  }

  public static final class styleable {
    // aapt resource value: { 0x7f04009a,0x7f0400d2,0x7f04012b,0x7f04019b }
    public static final int[] CompoundButtonGroup = { 0x7f04009a, 0x7f0400d2, 0x7f04012b, 0x7f04019b };
    public static final int CompoundButtonGroup_compoundType = 0;
    public static final int CompoundButtonGroup_entries = 1;
    public static final int CompoundButtonGroup_labelOrder = 2;
    public static final int CompoundButtonGroup_numCols = 3;
  }
}
