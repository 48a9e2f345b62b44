package api.stupidsid.studyresources;

/**
 * Resource sub-class for mipmap resources.
 */
public final class Mipmap {

  public static final int app_logo;

  static {
    // 2131558400 is 0x7F0D0000: type 0x0D, entry 0. Like the menu IDs, it is not a compile-time
    // constant.
    app_logo = 2131558400;
  }
}
