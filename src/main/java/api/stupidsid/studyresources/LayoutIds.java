/*
 * Holds the layout resource ids, one constant per layout, each equal to the matching R.layout id.
 * Activities pass these to setContentView, and adapters inflate their rows from them. A layout's
 * constant has to keep the view ids that its user looks up, or findViewById returns null there.
 */
package api.stupidsid.studyresources;

/**
 * Resource sub-class for layout resources: each value is the one that aapt gives in R.
 */
public final class LayoutIds {

  /**
   * SemesterListActivity's content; it has to contain ViewIds.semester_recycler.
   */
  public static final int activity_courses_list = R.layout.activity_courses_list;
  public static final int activity_missing_paper = R.layout.activity_missing_paper;
  public static final int activity_missing_stream = R.layout.activity_missing_stream;
  public static final int activity_need_help = R.layout.activity_need_help;
  public static final int activity_notification = R.layout.activity_notification;
  public static final int activity_ques_paper_list = R.layout.activity_ques_paper_list;
  public static final int activity_request_permission = R.layout.activity_request_permission;
  public static final int activity_semester_list = R.layout.activity_semester_list;
  public static final int activity_subject_list = R.layout.activity_subject_list;
  public static final int buy_product_card = R.layout.buy_product_card;
  public static final int fragment_question_papers = R.layout.fragment_question_papers;
  public static final int fragment_syllabus = R.layout.fragment_syllabus;
  /**
   * The row for SemesterCourseAdapter, used for both course rows and semester rows; it needs
   * course_item_name and course_item_detail.
   */
  public static final int item_course = R.layout.item_course;
  /**
   * The row for ModuleListAdapter; it needs the four module_*_text views.
   */
  public static final int item_module = R.layout.item_module;
  /**
   * The row for NotificationListAdapter: notification_icon, notification_title and
   * notification_content.
   */
  public static final int item_notification = R.layout.item_notification;
  /**
   * The row for PaperListAdapter: qp_date_text, qp_old_mark and qp_download_status.
   */
  public static final int item_paper = R.layout.item_paper;
  public static final int search_header = R.layout.search_header;
  public static final int subject_list = R.layout.subject_list;
}
