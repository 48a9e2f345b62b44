/*
 * Drives the course screens against the test server, whose data holds two courses. Tests open
 * CoursesListActivity, wait for its list, tap rows, and then read the started intent and the
 * default shared preferences. The chosen course_id, institute_course_id and course_selected flag
 * are kept there. A stored course_selected or sem_selected flag makes the next CoursesListActivity
 * forward straight to the semester or subject list. Preferences written in one step are what the
 * next activity reads, so each test writes them before building that activity.
 */
package api.stupidsid.studyresources;

import static api.stupidsid.studyresources.AppHarness.follow;
import static api.stupidsid.studyresources.AppHarness.row;
import static api.stupidsid.studyresources.AppHarness.rows;
import static api.stupidsid.studyresources.AppHarness.screen;
import static api.stupidsid.studyresources.AppHarness.start;
import static api.stupidsid.studyresources.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import api.stupidsid.studyresources.activities.CoursesListActivity;
import api.stupidsid.studyresources.activities.SemesterListActivity;
import api.stupidsid.studyresources.activities.SubjectListActivity;
import api.stupidsid.studyresources.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The course list, the semester list and the kept choice.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    /**
     * Waits for two rows, the number of courses in the server data; rows reads 0 until the adapter
     * is set, so this also waits for the load to finish.
     */
    private CoursesListActivity courses() {
        final CoursesListActivity activity = start(CoursesListActivity.class, new Intent());
        waitFor(() -> rows(activity, ViewIds.university_recycler) == 2);
        return activity;
    }

    @Test
    public void listsTheServersCoursesAndRefreshDownloadsThemAgain() {
        CoursesListActivity activity = courses();
        String shown = screen(activity);
        assertTrue(shown, shown.contains("Computer Engineering") && shown.contains("Mechanical Engineering"));

        DatabaseManager database = new DatabaseManager(activity);
        // Refresh clears the stored courses at once, so the count reads 0 straight after the
        // click, before the new download fills it back to 2.
        shadowOf(activity).clickMenuItem(ViewIds.refresh);
        assertEquals(0, database.getCourseData().size());
        waitFor(() -> database.getCourseData().size() == 2);
    }

    @Test
    public void aFailedDownloadShowsTheNetworkSnackbar() {
        // With a null handler nothing listens on the port, so the course download fails and the
        // activity shows the network snackbar text.
        AppHarness.withServer(null, () -> {
            CoursesListActivity activity = start(CoursesListActivity.class, new Intent());
            waitFor(() -> screen(activity).contains("Please check your network connection or try again."));
        });
    }

    @Test
    public void aCourseLeadsToItsSemestersAndASemesterToItsSubjects() {
        CoursesListActivity activity = courses();
        // Tapping the first row stores course 1 with institute course 71 and starts the semester
        // list; follow then builds that activity from the recorded intent.
        row(activity, ViewIds.university_recycler, 0).performClick();
        SemesterListActivity semesters = follow(activity, SemesterListActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("course_selected", false));
        assertEquals("1", prefs.getString("course_id", ""));
        assertEquals("71", prefs.getString("institute_course_id", ""));
        String shown = screen(semesters);
        assertTrue(shown, shown.contains("Semester 1") && shown.contains("Semester 2"));

        // Position 1 is the second semester, so the started intent carries product_id 102 and the
        // name Semester 2.
        row(semesters, ViewIds.semester_recycler, 1).performClick();
        Intent next = shadowOf(semesters).getNextStartedActivity();
        assertEquals(SubjectListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("product_id"));
        assertEquals("Semester 2", next.getStringExtra("product_name"));
    }

    @Test
    public void theKeptChoiceForwardsTheNextStart() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("course_selected", true).putString("course_id", "2").apply();
        // Only create() is run: with course_selected true the activity starts the semester list
        // for the kept course_id and is already finishing.
        CoursesListActivity first = Robolectric.buildActivity(CoursesListActivity.class).create().get();
        assertTrue(first.isFinishing());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(SemesterListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("course_id"));

        // With sem_selected also true, the kept product_id takes precedence and the subject list
        // is started instead.
        prefs.edit().putBoolean("sem_selected", true).putString("product_id", "201").apply();
        CoursesListActivity second = Robolectric.buildActivity(CoursesListActivity.class).create().get();
        next = shadowOf(second).getNextStartedActivity();
        assertEquals(SubjectListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("201", next.getStringExtra("product_id"));
    }

    @Test
    public void changeCourseFromTheSemesterListGoesBackToTheCourses() {
        courses();
        // The flag is set to true first, and the last check reads it with a default of true, so it
        // passes only when change_course writes false explicitly, not when the key is merely
        // removed.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("course_selected", true).apply();
        SemesterListActivity semesters = start(SemesterListActivity.class, new Intent().putExtra("course_id", "1"));
        shadowOf(semesters).clickMenuItem(ViewIds.change_course);
        assertTrue(semesters.isFinishing());
        assertEquals(CoursesListActivity.class.getName(), shadowOf(semesters).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(semesters).getBoolean("course_selected", true));
    }
}
