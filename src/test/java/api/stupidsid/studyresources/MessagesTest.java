/*
 * Fills in the missing-paper, missing-course and help forms, checks the field errors each one sets
 * for empty or bad input, and reads the contact message the test server recorded at the contact
 * endpoint. The server keeps posts across tests, so each test counts the posts before sending and
 * takes the next one with postAfter. A form whose message is saved closes itself, and the paper
 * form also toasts Message Sent. A reply whose saved flag is false keeps the form open and shows
 * the swwta string.
 */
package api.stupidsid.studyresources;

import static api.stupidsid.studyresources.AppHarness.screen;
import static api.stupidsid.studyresources.AppHarness.server;
import static api.stupidsid.studyresources.AppHarness.start;
import static api.stupidsid.studyresources.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import api.stupidsid.studyresources.activities.MissingPaperActivity;
import api.stupidsid.studyresources.activities.MissingStreamActivity;
import api.stupidsid.studyresources.activities.NeedHelpActivity;
import api.stupidsid.studyresources.utils.UserManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The missing-paper, missing-course and help forms posted as contact messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private static final String CONTACT = "/contactMessages/add.json";

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * getError returns a CharSequence, so callers compare its string form.
     */
    private static CharSequence error(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * The first contact message posted after the given count.
     */
    private static Map<String, String> postAfter(int before) {
        // Posts arrive from another thread, so this waits until the count passes before; the post
        // at index before is then the first new one, e.g. with 3 earlier posts it is posts.get(3).
        waitFor(() -> server().posts(CONTACT).size() > before);
        List<Map<String, String>> posts = server().posts(CONTACT);
        return posts.get(before);
    }

    @Test
    public void aMissingPaperIsPostedAndTheFormCloses() {
        MissingPaperActivity activity = start(MissingPaperActivity.class, new Intent().putExtra("subject_name", "Engineering Physics"));
        activity.findViewById(ViewIds.missing_paper_send_button).performClick();
        assertEquals("Field cannot be empty", error(activity, ViewIds.paper_date).toString());

        int before = server().posts(CONTACT).size();
        // The padded input shows the date is trimmed: the message starts with May 2020, followed
        // by the subject name from the intent extra.
        type(activity, ViewIds.paper_date, " May 2020 ");
        activity.findViewById(ViewIds.missing_paper_send_button).performClick();
        Map<String, String> post = postAfter(before);
        assertEquals("Message on Missing Paper Page", post.get("subject"));
        assertTrue(post.get("message"), post.get("message").startsWith("May 2020\nSubject : Engineering Physics\n"));
        // The form finishes and toasts only after the server's reply is handled, so this waits
        // rather than asserting at once.
        waitFor(activity::isFinishing);
        assertEquals("Message Sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyThatIsNotSavedKeepsTheFormOpen() {
        // Every request gets a 200 answer whose contactMessage has saved set to false, so the
        // request succeeds over HTTP but the message counts as not saved.
        AppHarness.withServer(exchange -> {
            byte[] body = "{\"contactMessage\":{\"saved\":false}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }, () -> {
            MissingPaperActivity activity = start(MissingPaperActivity.class, new Intent());
            type(activity, ViewIds.paper_date, "May 2020");
            activity.findViewById(ViewIds.missing_paper_send_button).performClick();
            // The reply is handled on another thread, so the screen text is polled; afterwards the
            // form must still be open.
            waitFor(() -> screen(activity).contains(activity.getString(AppStrings.swwta)));
            assertFalse(activity.isFinishing());
        });
    }

    @Test
    public void aMissingCourseNeedsStreamAndCollegeAndIsPosted() {
        MissingStreamActivity activity = start(MissingStreamActivity.class, new Intent());
        // The fields are checked in order, stream first and then college name, and each send shows
        // the error of the first missing one.
        activity.findViewById(ViewIds.submit_error_button).performClick();
        assertEquals("Field cannot be empty", error(activity, ViewIds.error_edittext).toString());
        type(activity, ViewIds.error_edittext, "Civil Engineering");
        activity.findViewById(ViewIds.submit_error_button).performClick();
        assertEquals("No College Name found", error(activity, ViewIds.college_name_edt).toString());

        int before = server().posts(CONTACT).size();
        type(activity, ViewIds.college_name_edt, "North College");
        activity.findViewById(ViewIds.submit_error_button).performClick();
        Map<String, String> post = postAfter(before);
        assertEquals("Message on Missing Stream Page", post.get("subject"));
        // The message puts a space before the newline that follows the stream and college values.
        assertTrue(post.get("message"), post.get("message").startsWith("Missing Stream : Civil Engineering \nCollege : North College \n"));
        waitFor(activity::isFinishing);
    }

    @Test
    public void helpChecksTheEmailAndTheMessage() {
        NeedHelpActivity activity = start(NeedHelpActivity.class, new Intent());
        // The email is checked first, for being empty and then for its format, and only then is
        // the message field checked.
        activity.findViewById(ViewIds.activity_need_help_send_button).performClick();
        assertEquals("Please fill your email", error(activity, ViewIds.activity_need_help_email_et).toString());
        type(activity, ViewIds.activity_need_help_email_et, "not an email");
        activity.findViewById(ViewIds.activity_need_help_send_button).performClick();
        assertEquals("Invalid Email", error(activity, ViewIds.activity_need_help_email_et).toString());
        type(activity, ViewIds.activity_need_help_email_et, "student@example.org");
        activity.findViewById(ViewIds.activity_need_help_send_button).performClick();
        assertEquals("Please enter your message!", error(activity, ViewIds.activity_need_help_feedback_et).toString());
    }

    @Test
    public void helpPostsTheSubjectAndFooterOfEachEntryPage() {
        // Course and semester names and a logged-in user are stored first; with a user set, the
        // email field is filled from it and disabled.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("course_name", "Computer Engineering").putString("product_name", "Semester 1").apply();
        new UserManager(RuntimeEnvironment.getApplication()).setUserDetails("7", "Asha", "asha@example.org", "key");
        // Each row holds the NEED_HELP_CALLED_FROM value, the subject expected for it, and a piece
        // the footer must contain. Page 1 adds the semester name, 3 the course name, and 4 the
        // SUBJECT_TAG extra, while 2 adds only blank lines.
        String[][] pages = {
                {"1", "Need Help at Subjects List Page", "\nSem Name: Semester 1\n"},
                {"2", "Need Help at Course selection Page", "Please help\n\n\n"},
                {"3", "Need Help at Semester selection Page", "\nCourse Name: Computer Engineering\n"},
                {"4", "Need Help at Question Paper selection Page", "\nSubject Name Optics\n"}};
        for (String[] page : pages) {
            NeedHelpActivity activity = start(NeedHelpActivity.class, new Intent()
                    .putExtra(NeedHelpActivity.NEED_HELP_CALLED_FROM, Integer.parseInt(page[0]))
                    .putExtra(NeedHelpActivity.SUBJECT_TAG, "Optics"));
            EditText email = activity.findViewById(ViewIds.activity_need_help_email_et);
            assertFalse(email.isEnabled());
            assertEquals("asha@example.org", email.getText().toString());
            // The count is taken on each pass so postAfter returns this page's message and not one
            // from an earlier pass.
            int before = server().posts(CONTACT).size();
            type(activity, ViewIds.activity_need_help_feedback_et, "Please help");
            activity.findViewById(ViewIds.activity_need_help_send_button).performClick();
            Map<String, String> post = postAfter(before);
            assertEquals(page[1], post.get("subject"));
            assertEquals("asha@example.org", post.get("email"));
            // Every message starts with the typed text and a blank line, and the page's footer
            // follows.
            assertTrue(post.get("message"), post.get("message").startsWith("Please help\n\n") && post.get("message").contains(page[2]));
            waitFor(activity::isFinishing);
        }
    }
}
