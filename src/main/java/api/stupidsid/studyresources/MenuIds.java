/*
 * Gives five menu names int values from 2131492864 to 2131492868; four are assigned in the static
 * block, so only refresh_menu is a compile-time constant.
 */
package api.stupidsid.studyresources;

/**
 * Resource sub-class for menu resources.
 */
public final class MenuIds {

  public static final int change_course;
  public static final int main_menu;
  public static final int missing_course_menu;
  public static final int missing_paper_menu;
  public static final int refresh_menu = 2131492868;

  static {
    change_course = 2131492864;
    main_menu = 2131492865;
    missing_course_menu = 2131492866;
    missing_paper_menu = 2131492867;
  }
}
