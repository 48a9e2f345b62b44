/*
 * Holds the string resource ids the app uses, one constant per string, each equal to the matching
 * R.string id so that callers can refer to strings through this class. There is no logic here. A
 * string renamed or removed in the resources has to be changed here too, or these fields no longer
 * compile.
 */
package api.stupidsid.studyresources;

/**
 * Resource sub-class for string resources: each value is the one that aapt gives in R.
 */
public final class AppStrings {

  public static final int allow_access_pressed_never_show = R.string.allow_access_pressed_never_show;
  public static final int app_name = R.string.app_name;
  public static final int downloading_all_papers_complete = R.string.downloading_all_papers_complete;
  public static final int fa_angle_right = R.string.fa_angle_right;
  public static final int fa_folder = R.string.fa_folder;
  public static final int feedback_sent_message_version2 = R.string.feedback_sent_message_version2;
  public static final int font_fontawesome = R.string.font_fontawesome;
  public static final int initial_notification_sub_title = R.string.initial_notification_sub_title;
  public static final int initial_notification_title = R.string.initial_notification_title;
  public static final int liked_app_text = R.string.liked_app_text;
  public static final int need_help_message_hint = R.string.need_help_message_hint;
  /**
   * DataExtractor shows this text, and passes it to its message view, when Volley reports a
   * NoConnectionError.
   */
  public static final int no_net = R.string.no_net;
  public static final int notification_timestamp_format = R.string.notification_timestamp_format;
  public static final int permission_text_never_show_denial = R.string.permission_text_never_show_denial;
  public static final int permission_text_normal_denial = R.string.permission_text_normal_denial;
  public static final int second_notification_sub_title = R.string.second_notification_sub_title;
  public static final int second_notification_title = R.string.second_notification_title;
  public static final int sending_your_feedback = R.string.sending_your_feedback;
  public static final int server_date_format = R.string.server_date_format;
  /**
   * DataExtractor's message for every other failure: any Volley error other than
   * NoConnectionError, or an answer that does not parse into the JSON shape the caller expects.
   */
  public static final int swwta = R.string.swwta;
}
