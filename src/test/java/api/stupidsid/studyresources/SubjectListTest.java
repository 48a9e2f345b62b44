/*
 * Exercises SubjectListActivity under Robolectric against the harness server. It covers listing a
 * semester's subjects, the empty and offline views, reuse of stored data until a stale flag is
 * set, first-open notifications and the bell icon, the rating panel and its feedback form,
 * sharing, the change-semester and change-course menu items, and the two-step back exit. Flags the
 * activity depends on are written to SharedPreferences before it is started. The subjects helper
 * opens a semester and polls until the recycler holds the expected row count. Tests then check
 * screen text, view visibility, started intents, toasts, posted notifications or the form posts
 * the server recorded.
 */
package api.stupidsid.studyresources;

import static api.stupidsid.studyresources.AppHarness.row;
import static api.stupidsid.studyresources.AppHarness.rows;
import static api.stupidsid.studyresources.AppHarness.screen;
import static api.stupidsid.studyresources.AppHarness.server;
import static api.stupidsid.studyresources.AppHarness.start;
import static api.stupidsid.studyresources.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import api.stupidsid.studyresources.activities.CoursesListActivity;
import api.stupidsid.studyresources.activities.NotificationActivity;
import api.stupidsid.studyresources.activities.SubjectListActivity;
import api.stupidsid.studyresources.database.DatabaseManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The subject list of a semester and what its menu and panels do.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectListTest {

    /**
     * The app's default SharedPreferences. Tests write flags here before starting an activity and
     * read them back after menu actions to see what the activity changed.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens the subject list for productId under the name "Semester 1" and polls until the
     * solutions recycler holds exactly rows rows. Exact equality means the assertions that follow
     * run only once loading has finished, not partway through.
     */
    static SubjectListActivity subjects(String productId, final int rows) {
        final SubjectListActivity activity = start(SubjectListActivity.class,
                new Intent().putExtra("product_id", productId).putExtra("product_name", "Semester 1"));
        waitFor(() -> rows(activity, ViewIds.solutions_recycler) == rows);
        return activity;
    }

    @Test
    public void listsTheSemestersSubjectsAndPostsTheProfile() {
        prefs().edit().putString("course_name", "Computer Engineering").apply();
        SubjectListActivity activity = subjects("101", 5);
        String shown = screen(activity);
        // The heading joins course_name from preferences with the product_name extra, for example
        // "Computer Engineering" followed by "Semester 1".
        assertTrue(shown, shown.contains("Showing subjects for Computer Engineering Semester 1"));
        // In screen's text a row reads as its name, its downloaded-papers line and its exam date,
        // one per line. A subject not yet available shows "Coming soon" in place of those lines.
        assertTrue(shown, shown.contains("Applied Mathematics I\n0 of 2 papers downloaded\n10 May 2031"));
        assertTrue(shown, shown.contains("Engineering Chemistry\nComing soon"));
        // The third row (index 2) has its exam-date view GONE, not merely left blank.
        assertEquals(View.GONE, row(activity, ViewIds.solutions_recycler, 2).findViewById(ViewIds.subject_item_exam_date).getVisibility());
        // The profile is posted in the background, so the test polls the server's recorded posts
        // until one carries product_id 101.
        waitFor(() -> server().posts("/userProfiles/add.json").stream().anyMatch(p -> "101".equals(p.get("product_id"))));
    }

    @Test
    public void aSemesterWithoutSubjectsShowsTheEmptyView() {
        SubjectListActivity activity = subjects("203", 1);
        // For product 203 the empty view replaces the recycler, which is hidden rather than shown
        // with nothing in it.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.subject_empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.solutions_recycler).getVisibility());
    }

    @Test
    public void storedSubjectsServeLaterOpensUntilMarkedStale() {
        // This first open loads product 102 while the server is up.
        subjects("102", 3);
        // Inside this block the harness is given a null server. The test expects the next open
        // still to list three rows, taken from what the first open stored.
        AppHarness.withServer(null, () -> {
            subjects("102", 3);
            // Once stale_data is set, the next open is expected to skip the stored copy. With no
            // server that load fails with the network toast.
            prefs().edit().putBoolean("stale_data", true).apply();
            start(SubjectListActivity.class, new Intent().putExtra("product_id", "102"));
            waitFor(() -> "Please check your network connection or try again".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void offlineShowsTheNoNetworkViewAndTryAgainLoads() {
        // The current network info is kept so it can be restored. Setting null on the shadow then
        // makes the device look offline when the activity starts.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final SubjectListActivity activity = start(SubjectListActivity.class, new Intent().putExtra("product_id", "102"));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.no_net_layout).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is restored before Try again is clicked. The no-network layout must hide at
        // once, inside the click, while the subjects arrive later, hence the waitFor.
        activity.findViewById(ViewIds.btn_try_again).performClick();
        assertEquals(View.GONE, activity.findViewById(ViewIds.no_net_layout).getVisibility());
        waitFor(() -> screen(activity).contains("Applied Mathematics II"));
    }

    @Test
    public void theFirstOpenPostsThreeNotificationsAndOpeningOneMarksItRead() {
        SubjectListActivity activity = subjects("102", 3);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(3, posted.size());
        for (Notification notification : posted) {
            // Each notification's timestamp must fall within 60 seconds of now, meaning it was
            // stamped when posted, not with a fixed or stored time.
            assertTrue(Math.abs(System.currentTimeMillis() - notification.when) < 60000);
        }
        // While any notification is unread, the menu gives the bell the unread icon.
        assertEquals(Drawable.notification_unread_white, bell(activity));

        final NotificationActivity list = start(NotificationActivity.class, new Intent());
        waitFor(() -> rows(list, ViewIds.notification_recycler) == 3);
        assertTrue(screen(list).contains("Never miss out on Important notifications for you!"));
        // A DatabaseManager on the same context reads the stored read state of the notifications.
        DatabaseManager database = new DatabaseManager(activity);
        // All three rows are opened before the check, since one unread notification would keep
        // isUnreadNotification true.
        for (int i = 0; i < 3; i++) {
            row(list, ViewIds.notification_recycler, i).performClick();
        }
        assertFalse(database.isUnreadNotification());
        // bell rebuilds the menu on each call, so this second call reflects the state after the
        // rows were read.
        assertEquals(Drawable.notifications_read_white, bell(activity));
    }

    /**
     * The icon that the subject list's menu gives the notification bell.
     */
    private static int bell(SubjectListActivity activity) {
        // A PopupMenu supplies an empty Menu for the activity to fill, so its icon choice can be
        // read without an action bar. The icon's source resource id comes from the drawable's
        // shadow.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return shadowOf(menu.findItem(ViewIds.notification).getIcon()).getCreatedFromResId();
    }

    @Test
    public void theRatingPanelShowsOnceEnoughViewsAreCounted() {
        // With is_first false and the counter at 3, the first open keeps the panel hidden and the
        // second shows it. The tests further down start at 5 and see it on the first open.
        prefs().edit().putBoolean("is_first", false).putInt("RATE_US_COUNTER", 3).apply();
        SubjectListActivity early = subjects("102", 3);
        assertEquals(View.GONE, early.findViewById(ViewIds.complete_rating_layout).getVisibility());

        SubjectListActivity activity = subjects("102", 3);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.complete_rating_layout).getVisibility());
        // Yes switches the panel to the liked-app view. Rate later then hides the whole panel and
        // sets the counter to -15, well below the values that showed it.
        activity.onClickYesButton(null);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.liked_app).getVisibility());
        activity.onClickRateLater(null);
        assertEquals(View.GONE, activity.findViewById(ViewIds.complete_rating_layout).getVisibility());
        assertEquals(-15, prefs().getInt("RATE_US_COUNTER", 0));
    }

    @Test
    public void rateLaterTwiceStopsThePanel() {
        // RATE_LATER_CLICKED_COUNT is kept in the separate "ShortCutPrefs" file, not the default
        // preferences. A count of 2 keeps the panel hidden even with RATE_US_COUNTER at 5, which
        // shows it in noLeadsToTheReasonsFormWhichIsPosted.
        RuntimeEnvironment.getApplication().getSharedPreferences("ShortCutPrefs", Context.MODE_PRIVATE).edit().putInt("RATE_LATER_CLICKED_COUNT", 2).apply();
        prefs().edit().putBoolean("is_first", false).putInt("RATE_US_COUNTER", 5).apply();
        assertEquals(View.GONE, subjects("102", 3).findViewById(ViewIds.complete_rating_layout).getVisibility());
    }

    @Test
    public void noLeadsToTheReasonsFormWhichIsPosted() {
        prefs().edit().putBoolean("is_first", false).putInt("RATE_US_COUNTER", 5).apply();
        final SubjectListActivity activity = subjects("102", 3);
        activity.onClickNoButton(null);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.not_liked_app).getVisibility());
        // Submitting with no reason ticked only raises the "select at least one option" toast.
        activity.onClickSubmitButton(null);
        assertEquals("Please select at least one option", ShadowToast.getTextOfLatestToast());

        ((CheckBox) activity.findViewById(ViewIds.checkBox2)).setChecked(true);
        // With checkBox2 ticked the form is sent, and the test waits for the confirmation toast.
        activity.onClickSubmitButton(null);
        waitFor(() -> "Message Sent".equals(ShadowToast.getTextOfLatestToast()));
        // The filter keeps only negative-feedback posts and reduce keeps the last of them. If none
        // matched, get() would throw.
        Map<String, String> post = server().posts("/contactMessages/add.json").stream()
                .filter(p -> "Message on Negative Feedback Page".equals(p.get("subject"))).reduce((a, b) -> b).get();
        // The posted message must carry the "Reason : " text built from the ticked boxes.
        assertTrue(post.get("message"), post.get("message").contains("Reason : "));
        assertEquals(View.GONE, activity.findViewById(ViewIds.complete_rating_layout).getVisibility());
    }

    @Test
    public void shareSendsTheStoreLink() {
        SubjectListActivity activity = subjects("102", 3);
        shadowOf(activity).clickMenuItem(ViewIds.share_options);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The shared text must hold the store details link for this app's package id.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=api.stupidsid.studyresources"));
    }

    @Test
    public void changeSemesterAndChangeCourseClearTheKeptChoice() {
        // course_selected is preset to true so the test can show that change_sem leaves it alone
        // while clearing sem_selected.
        prefs().edit().putBoolean("course_selected", true).apply();
        SubjectListActivity activity = subjects("102", 3);
        shadowOf(activity).clickMenuItem(ViewIds.change_sem);
        assertTrue(activity.isFinishing());
        assertEquals(CoursesListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The default passed here is true, so the assertion passes only if false was actually
        // stored, not merely if the key is missing. The line below does the reverse with a default
        // of false.
        assertFalse(prefs().getBoolean("sem_selected", true));
        assertTrue(prefs().getBoolean("course_selected", false));

        activity = subjects("102", 3);
        shadowOf(activity).clickMenuItem(ViewIds.change_course);
        // change_course, unlike change_sem, clears course_selected. The stored false is checked
        // against a default of true.
        assertFalse(prefs().getBoolean("course_selected", true));
    }

    @Test
    public void backWarnsFirstThenGoesHome() {
        final SubjectListActivity activity = subjects("102", 3);
        // The first back press only shows the exit hint, and no activity is started.
        activity.onBackPressed();
        waitFor(() -> screen(activity).contains("Press back once again to exit"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        // The second back press starts a HOME-category intent, sending the user to the launcher
        // instead of finishing back into the app.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
