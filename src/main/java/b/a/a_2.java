/*
 * Holds a table of named int constants in one final class with no methods. Most fields get their
 * value inline. The rest are declared blank and assigned once in the static block at the end. The
 * difference matters to callers. Inline static final ints are compile-time constants that javac
 * copies into every class that reads them. The blank ones are read from this class at run time,
 * which triggers its initialization, and they cannot be switch case labels or annotation values.
 */
package b.a;

/**
 * Declared final, so it cannot be subclassed. With no explicit constructor, Java supplies a public
 * no-argument one, but an instance holds no state.
 */
public final class a_2 {
  /**
   * Lowest value in the table. Going down the list the values rise, but with holes. The next field
   * is one higher at 2130903041, while 2130903042 and 2130903043 belong to actionBarPopupTheme and
   * actionBarSize, which the static block assigns.
   */
  public static final int actionBarDivider = 2130903040;
  
  public static final int actionBarItemBackground = 2130903041;
  
  /**
   * Blank final: the static block gives it 2130903042. Code that reads it compiles to a field
   * access rather than an inlined number, so a changed value reaches callers without recompiling
   * them.
   */
  public static final int actionBarPopupTheme;
  
  /**
   * Gets 2130903043 in the static block, filling the slot just below actionBarSplitStyle at
   * 2130903044.
   */
  public static final int actionBarSize;
  
  public static final int actionBarSplitStyle = 2130903044;
  
  public static final int actionBarStyle;
  
  public static final int actionBarTabBarStyle = 2130903046;
  
  public static final int actionBarTabStyle;
  
  public static final int actionBarTabTextStyle;
  
  public static final int actionBarTheme;
  
  public static final int actionBarWidgetTheme;
  
  /**
   * A constant expression, so unlike actionBarWidgetTheme just above it may be used as a switch
   * case label.
   */
  public static final int actionButtonStyle = 2130903051;
  
  public static final int actionDropDownStyle;
  
  public static final int actionLayout = 2130903053;
  
  public static final int actionMenuTextAppearance = 2130903054;
  
  public static final int actionMenuTextColor = 2130903055;
  
  public static final int actionModeBackground = 2130903056;
  
  public static final int actionModeCloseButtonStyle = 2130903057;
  
  public static final int actionModeCloseDrawable = 2130903058;
  
  public static final int actionModeCopyDrawable = 2130903059;
  
  public static final int actionModeCutDrawable = 2130903060;
  
  public static final int actionModeFindDrawable = 2130903061;
  
  public static final int actionModePasteDrawable = 2130903062;
  
  public static final int actionModePopupWindowStyle;
  
  public static final int actionModeSelectAllDrawable = 2130903064;
  
  public static final int actionModeShareDrawable = 2130903065;
  
  public static final int actionModeSplitBackground = 2130903066;
  
  public static final int actionModeStyle;
  
  public static final int actionModeWebSearchDrawable = 2130903068;
  
  public static final int actionOverflowButtonStyle;
  
  public static final int actionOverflowMenuStyle;
  
  public static final int actionProviderClass = 2130903071;
  
  /**
   * Skips 2130903072: actionProviderClass holds 2130903071 and no field here takes the value
   * between them. A value therefore cannot be worked out by counting fields.
   */
  public static final int actionViewClass = 2130903073;
  
  public static final int activityChooserViewStyle = 2130903074;
  
  public static final int alertDialogButtonGroupStyle = 2130903075;
  
  public static final int alertDialogCenterButtons;
  
  public static final int alertDialogStyle;
  
  public static final int alertDialogTheme;
  
  public static final int allowStacking = 2130903079;
  
  public static final int alpha = 2130903080;
  
  public static final int alphabeticModifiers = 2130903081;
  
  /**
   * Jumps by seven from alphabeticModifiers (2130903081), another hole no field here fills.
   */
  public static final int arrowHeadLength = 2130903088;
  
  public static final int arrowShaftLength = 2130903089;
  
  public static final int autoCompleteTextViewStyle;
  
  public static final int autoSizeMaxTextSize = 2130903092;
  
  public static final int autoSizeMinTextSize = 2130903093;
  
  public static final int autoSizePresetSizes = 2130903094;
  
  public static final int autoSizeStepGranularity = 2130903095;
  
  public static final int autoSizeTextType = 2130903096;
  
  public static final int background = 2130903098;
  
  public static final int backgroundSplit = 2130903105;
  
  public static final int backgroundStacked = 2130903106;
  
  public static final int backgroundTint = 2130903107;
  
  public static final int backgroundTintMode = 2130903108;
  
  public static final int barLength = 2130903112;
  
  public static final int borderlessButtonStyle = 2130903128;
  
  public static final int buttonBarButtonStyle = 2130903145;
  
  public static final int buttonBarNegativeButtonStyle = 2130903146;
  
  public static final int buttonBarNeutralButtonStyle = 2130903147;
  
  public static final int buttonBarPositiveButtonStyle = 2130903148;
  
  public static final int buttonBarStyle = 2130903149;
  
  public static final int buttonCompat = 2130903150;
  
  public static final int buttonGravity = 2130903151;
  
  public static final int buttonIconDimen = 2130903152;
  
  public static final int buttonPanelSideLayout = 2130903153;
  
  /**
   * Blank final set to 2130903155 in the static block, between buttonPanelSideLayout (2130903153)
   * and buttonStyleSmall (2130903156). 2130903154 is left unused.
   */
  public static final int buttonStyle;
  
  public static final int buttonStyleSmall = 2130903156;
  
  public static final int buttonTint = 2130903157;
  
  public static final int buttonTintMode = 2130903158;
  
  public static final int checkboxStyle;
  
  public static final int checkedTextViewStyle = 2130903175;
  
  public static final int closeIcon = 2130903199;
  
  public static final int closeItemLayout = 2130903206;
  
  public static final int collapseContentDescription = 2130903207;
  
  public static final int collapseIcon = 2130903208;
  
  public static final int color = 2130903211;
  
  /**
   * Set to 2130903212 in the static block, between color (2130903211) and colorBackgroundFloating
   * (2130903213). Inline and blank fields interleave within one run of consecutive values.
   */
  public static final int colorAccent;
  
  public static final int colorBackgroundFloating = 2130903213;
  
  public static final int colorButtonNormal;
  
  public static final int colorControlActivated;
  
  public static final int colorControlHighlight;
  
  public static final int colorControlNormal;
  
  public static final int colorError = 2130903218;
  
  public static final int colorPrimary = 2130903225;
  
  public static final int colorPrimaryDark = 2130903226;
  
  /**
   * Set later to 2130903233, just below commitIcon at 2130903234.
   */
  public static final int colorSwitchThumbNormal;
  
  public static final int commitIcon = 2130903234;
  
  public static final int contentDescription = 2130903241;
  
  public static final int contentInsetEnd = 2130903242;
  
  public static final int contentInsetEndWithActions = 2130903243;
  
  public static final int contentInsetLeft = 2130903244;
  
  public static final int contentInsetRight = 2130903245;
  
  public static final int contentInsetStart = 2130903246;
  
  public static final int contentInsetStartWithNavigation = 2130903247;
  
  public static final int controlBackground = 2130903255;
  
  public static final int customNavigationLayout = 2130903283;
  
  public static final int defaultQueryHint = 2130903291;
  
  public static final int dialogCornerRadius = 2130903296;
  
  public static final int dialogPreferredPadding = 2130903297;
  
  public static final int dialogTheme;
  
  public static final int displayOptions = 2130903299;
  
  public static final int divider = 2130903300;
  
  public static final int dividerHorizontal = 2130903301;
  
  public static final int dividerPadding = 2130903302;
  
  public static final int dividerVertical = 2130903303;
  
  public static final int drawableBottomCompat = 2130903308;
  
  public static final int drawableEndCompat = 2130903309;
  
  public static final int drawableLeftCompat = 2130903310;
  
  public static final int drawableRightCompat = 2130903311;
  
  public static final int drawableSize = 2130903312;
  
  public static final int drawableStartCompat = 2130903313;
  
  public static final int drawableTint = 2130903314;
  
  public static final int drawableTintMode = 2130903315;
  
  public static final int drawableTopCompat = 2130903316;
  
  public static final int drawerArrowStyle = 2130903317;
  
  /**
   * Gets 2130903318 in the static block, one below dropdownListPreferredItemHeight. The names
   * differ only in the case of one letter, so picking the wrong one compiles fine but yields the
   * neighbouring value.
   */
  public static final int dropDownListViewStyle;
  
  public static final int dropdownListPreferredItemHeight = 2130903319;
  
  public static final int editTextBackground = 2130903321;
  
  public static final int editTextColor = 2130903322;
  
  public static final int editTextStyle;
  
  public static final int elevation = 2130903324;
  
  public static final int expandActivityOverflowButtonDrawable = 2130903343;
  
  public static final int firstBaselineToTopHeight = 2130903366;
  
  public static final int font = 2130903387;
  
  public static final int fontFamily = 2130903388;
  
  public static final int fontProviderAuthority = 2130903390;
  
  public static final int fontProviderCerts = 2130903391;
  
  public static final int fontProviderFetchStrategy = 2130903392;
  
  public static final int fontProviderFetchTimeout = 2130903393;
  
  public static final int fontProviderPackage = 2130903394;
  
  public static final int fontProviderQuery = 2130903395;
  
  public static final int fontStyle = 2130903396;
  
  public static final int fontVariationSettings = 2130903397;
  
  public static final int fontWeight = 2130903398;
  
  public static final int gapBetweenBars = 2130903401;
  
  public static final int goIcon = 2130903403;
  
  public static final int height = 2130903407;
  
  public static final int hideOnContentScroll = 2130903413;
  
  public static final int homeAsUpIndicator = 2130903419;
  
  public static final int homeLayout = 2130903420;
  
  public static final int icon = 2130903423;
  
  public static final int iconTint = 2130903429;
  
  public static final int iconTintMode = 2130903430;
  
  public static final int iconifiedByDefault = 2130903431;
  
  public static final int imageButtonStyle;
  
  public static final int indeterminateProgressStyle = 2130903435;
  
  public static final int initialActivityCount = 2130903436;
  
  public static final int isLightTheme = 2130903438;
  
  public static final int itemPadding = 2130903448;
  
  public static final int lastBaselineToBottomHeight = 2130903469;
  
  public static final int layout = 2130903470;
  
  /**
   * Jumps from layout at 2130903470 to 2130903538, a gap of 68 unused values.
   */
  public static final int lineHeight = 2130903538;
  
  public static final int listChoiceBackgroundIndicator = 2130903540;
  
  public static final int listChoiceIndicatorMultipleAnimated = 2130903541;
  
  public static final int listChoiceIndicatorSingleAnimated = 2130903542;
  
  public static final int listDividerAlertDialog = 2130903543;
  
  public static final int listItemLayout = 2130903544;
  
  public static final int listLayout = 2130903545;
  
  /**
   * listMenuViewStyle and listPopupWindowStyle get 2130903546 and 2130903547 in the static block,
   * directly below listPreferredItemHeight at 2130903548.
   */
  public static final int listMenuViewStyle;
  
  public static final int listPopupWindowStyle;
  
  public static final int listPreferredItemHeight = 2130903548;
  
  public static final int listPreferredItemHeightLarge = 2130903549;
  
  public static final int listPreferredItemHeightSmall = 2130903550;
  
  public static final int listPreferredItemPaddingEnd = 2130903551;
  
  public static final int listPreferredItemPaddingLeft = 2130903552;
  
  public static final int listPreferredItemPaddingRight = 2130903553;
  
  public static final int listPreferredItemPaddingStart = 2130903554;
  
  public static final int logo = 2130903555;
  
  public static final int logoDescription = 2130903556;
  
  public static final int maxButtonHeight = 2130903579;
  
  public static final int measureWithLargestChild = 2130903588;
  
  public static final int menu = 2130903589;
  
  public static final int multiChoiceItemLayout = 2130903608;
  
  public static final int navigationContentDescription = 2130903609;
  
  public static final int navigationIcon = 2130903610;
  
  public static final int navigationMode = 2130903611;
  
  public static final int numericModifiers = 2130903615;
  
  public static final int overlapAnchor = 2130903622;
  
  public static final int paddingBottomNoButtons = 2130903624;
  
  public static final int paddingEnd = 2130903626;
  
  public static final int paddingStart = 2130903629;
  
  public static final int paddingTopNoTitle = 2130903630;
  
  public static final int panelBackground = 2130903631;
  
  /**
   * Set to 2130903632, between panelBackground (2130903631) and panelMenuListWidth (2130903633).
   */
  public static final int panelMenuListTheme;
  
  public static final int panelMenuListWidth = 2130903633;
  
  public static final int popupMenuStyle = 2130903652;
  
  public static final int popupTheme = 2130903653;
  
  public static final int popupWindowStyle = 2130903654;
  
  public static final int preserveIconSpacing = 2130903658;
  
  public static final int progressBarPadding = 2130903660;
  
  public static final int progressBarStyle = 2130903661;
  
  public static final int queryBackground = 2130903662;
  
  public static final int queryHint = 2130903663;
  
  /**
   * Blank final set to 2130903664. ratingBarStyle below gets 2130903666, so 2130903665 is unused.
   */
  public static final int radioButtonStyle;
  
  public static final int ratingBarStyle;
  
  public static final int ratingBarStyleIndicator = 2130903667;
  
  public static final int ratingBarStyleSmall = 2130903668;
  
  public static final int searchHintIcon = 2130903683;
  
  public static final int searchIcon = 2130903684;
  
  public static final int searchViewStyle;
  
  public static final int seekBarStyle;
  
  public static final int selectableItemBackground = 2130903687;
  
  public static final int selectableItemBackgroundBorderless = 2130903688;
  
  public static final int showAsAction = 2130903695;
  
  public static final int showDividers = 2130903696;
  
  public static final int showText = 2130903699;
  
  public static final int showTitle = 2130903700;
  
  public static final int singleChoiceItemLayout = 2130903702;
  
  public static final int spinBars = 2130903711;
  
  public static final int spinnerDropDownItemStyle = 2130903712;
  
  public static final int spinnerStyle;
  
  public static final int splitTrack = 2130903714;
  
  public static final int srcCompat = 2130903715;
  
  public static final int state_above_anchor = 2130903723;
  
  public static final int subMenuArrow = 2130903734;
  
  public static final int submitBackground = 2130903735;
  
  public static final int subtitle = 2130903736;
  
  public static final int subtitleTextAppearance = 2130903737;
  
  public static final int subtitleTextColor = 2130903738;
  
  public static final int subtitleTextStyle = 2130903739;
  
  public static final int suggestionRowLayout = 2130903743;
  
  public static final int switchMinWidth = 2130903744;
  
  public static final int switchPadding = 2130903745;
  
  public static final int switchStyle = 2130903746;
  
  public static final int switchTextAppearance = 2130903747;
  
  public static final int textAllCaps = 2130903778;
  
  public static final int textAppearanceLargePopupMenu = 2130903789;
  
  public static final int textAppearanceListItem = 2130903791;
  
  public static final int textAppearanceListItemSecondary = 2130903792;
  
  public static final int textAppearanceListItemSmall = 2130903793;
  
  public static final int textAppearancePopupMenuHeader = 2130903795;
  
  public static final int textAppearanceSearchResultSubtitle = 2130903796;
  
  public static final int textAppearanceSearchResultTitle = 2130903797;
  
  public static final int textAppearanceSmallPopupMenu = 2130903798;
  
  public static final int textColorAlertDialogListItem = 2130903801;
  
  /**
   * Set to 2130903802 in the static block, one above textColorAlertDialogListItem (2130903801).
   */
  public static final int textColorSearchUrl;
  
  public static final int textLocale = 2130903806;
  
  public static final int theme = 2130903808;
  
  public static final int thickness = 2130903810;
  
  public static final int thumbTextPadding = 2130903814;
  
  public static final int thumbTint = 2130903815;
  
  public static final int thumbTintMode = 2130903816;
  
  public static final int tickMark = 2130903820;
  
  public static final int tickMarkTint = 2130903821;
  
  public static final int tickMarkTintMode = 2130903822;
  
  public static final int tint = 2130903823;
  
  public static final int tintMode = 2130903824;
  
  public static final int title = 2130903825;
  
  public static final int titleMargin = 2130903827;
  
  public static final int titleMarginBottom = 2130903828;
  
  public static final int titleMarginEnd = 2130903829;
  
  public static final int titleMarginStart = 2130903830;
  
  public static final int titleMarginTop = 2130903831;
  
  public static final int titleMargins = 2130903832;
  
  public static final int titleTextAppearance = 2130903833;
  
  public static final int titleTextColor = 2130903834;
  
  public static final int titleTextStyle = 2130903835;
  
  /**
   * The last two blank finals, 2130903837 and 2130903838, sit just below tooltipForegroundColor
   * (2130903839).
   */
  public static final int toolbarNavigationButtonStyle;
  
  public static final int toolbarStyle;
  
  public static final int tooltipForegroundColor = 2130903839;
  
  public static final int tooltipFrameBackground = 2130903840;
  
  public static final int tooltipText = 2130903842;
  
  public static final int track = 2130903846;
  
  public static final int trackTint = 2130903851;
  
  public static final int trackTintMode = 2130903852;
  
  public static final int ttcIndex = 2130903861;
  
  public static final int viewInflaterClass = 2130903866;
  
  public static final int voiceIcon = 2130903868;
  
  public static final int windowActionBar = 2130903875;
  
  public static final int windowActionBarOverlay = 2130903876;
  
  public static final int windowActionModeOverlay = 2130903877;
  
  public static final int windowFixedHeightMajor = 2130903878;
  
  public static final int windowFixedHeightMinor = 2130903879;
  
  public static final int windowFixedWidthMajor = 2130903880;
  
  public static final int windowFixedWidthMinor = 2130903881;
  
  public static final int windowMinWidthMajor = 2130903882;
  
  public static final int windowMinWidthMinor = 2130903883;
  
  /**
   * Highest value, 2130903884. The span from 2130903040 is 844 values, far more than the fields
   * declared, so most values in the range are unused.
   */
  public static final int windowNoTitle = 2130903884;
  
  static {
    // Runs once, when the class is first initialized. Java requires each blank final to be
    // assigned exactly once here, and a missing or repeated assignment fails to compile. Since
    // reading one of these fields from another class starts initialization first, callers see the
    // values below.
    actionBarPopupTheme = 2130903042;
    actionBarSize = 2130903043;
    actionBarStyle = 2130903045;
    actionBarTabStyle = 2130903047;
    actionBarTabTextStyle = 2130903048;
    actionBarTheme = 2130903049;
    actionBarWidgetTheme = 2130903050;
    actionDropDownStyle = 2130903052;
    actionModePopupWindowStyle = 2130903063;
    actionModeStyle = 2130903067;
    actionOverflowButtonStyle = 2130903069;
    actionOverflowMenuStyle = 2130903070;
    alertDialogCenterButtons = 2130903076;
    alertDialogStyle = 2130903077;
    alertDialogTheme = 2130903078;
    autoCompleteTextViewStyle = 2130903091;
    buttonStyle = 2130903155;
    checkboxStyle = 2130903168;
    colorAccent = 2130903212;
    colorButtonNormal = 2130903214;
    colorControlActivated = 2130903215;
    colorControlHighlight = 2130903216;
    colorControlNormal = 2130903217;
    colorSwitchThumbNormal = 2130903233;
    dialogTheme = 2130903298;
    dropDownListViewStyle = 2130903318;
    editTextStyle = 2130903323;
    imageButtonStyle = 2130903434;
    listMenuViewStyle = 2130903546;
    listPopupWindowStyle = 2130903547;
    panelMenuListTheme = 2130903632;
    radioButtonStyle = 2130903664;
    ratingBarStyle = 2130903666;
    searchViewStyle = 2130903685;
    seekBarStyle = 2130903686;
    spinnerStyle = 2130903713;
    textColorSearchUrl = 2130903802;
    toolbarNavigationButtonStyle = 2130903837;
    // Last assignment. Any new blank field needs its own line in this block.
    toolbarStyle = 2130903838;
  }
}
