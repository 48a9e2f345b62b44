package api.stupidsid.studyresources;

/**
 * Resource sub-class for colour resources: each value is the one that aapt gives in R.
 */
public final class ColorRes {

  public static final int colorAccent = R.color.colorAccent;
  public static final int colorPrimary = R.color.colorPrimary;
  public static final int grey_400 = R.color.grey_400;
  public static final int grey_700 = R.color.grey_700;
}
