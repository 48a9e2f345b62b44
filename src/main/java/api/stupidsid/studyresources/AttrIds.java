package api.stupidsid.studyresources;

/**
 * Resource sub-class for attribute resources: each value is the one that aapt gives in R.
 */
public final class AttrIds {

  public static final int fontPath = io.github.inflationx.calligraphy3.R.attr.fontPath;
}
