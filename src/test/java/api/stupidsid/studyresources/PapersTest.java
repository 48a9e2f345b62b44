/*
 * Exercises the subject list's download button and the paper list activity with its syllabus and
 * solutions parts, checking both the screens and the files written under the app's external files
 * directory. Most tests first open subject list 101 with five rows through
 * SubjectListTest.subjects. They then download a subject's papers or open QuesPaperListActivity
 * directly with a subject id and product status. Storage permission is granted through the
 * Robolectric shadow before a download. withServer swaps in handlers that produce failing answers,
 * and the ConnectivityManager shadow removes the network for the offline case.
 */
package api.stupidsid.studyresources;

import static api.stupidsid.studyresources.AppHarness.row;
import static api.stupidsid.studyresources.AppHarness.rows;
import static api.stupidsid.studyresources.AppHarness.screen;
import static api.stupidsid.studyresources.AppHarness.start;
import static api.stupidsid.studyresources.AppHarness.text;
import static api.stupidsid.studyresources.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import api.stupidsid.studyresources.activities.QuesPaperListActivity;
import api.stupidsid.studyresources.activities.SubjectListActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloading a subject's papers, the paper list and syllabus, deleting and buying.
 */
@RunWith(RobolectricTestRunner.class)
public class PapersTest {

    /**
     * Builds the path of a downloaded paper: the external files dir, then /papers/, the subject id
     * and the paper id, the layout Helper describes.
     */
    private static File paper(String subjectId, String paperId) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/papers/" + subjectId + "/" + paperId);
    }

    private static void grantStorage() {
        // Without this grant the download button asks for the permission instead of downloading,
        // as the denied-permission test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Taps the download button of the row and waits until the paper list opens.
     */
    private static Intent download(SubjectListActivity activity, int position) {
        row(activity, ViewIds.solutions_recycler, position).findViewById(ViewIds.download_fab).performClick();
        // The paper list is started only after the downloads finish on another thread; peek waits
        // without using up the intent, and get then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static QuesPaperListActivity papers(String subjectId, String productStatus) {
        return start(QuesPaperListActivity.class, new Intent().putExtra("subject_id", subjectId)
                .putExtra("subject_name", "Applied Mathematics I").putExtra(QuesPaperListActivity.PRODUCT_STATUS_TAG, productStatus));
    }

    @Test
    public void downloadsTheSubjectsPapersAndOpensThePaperList() {
        grantStorage();
        SubjectListActivity activity = SubjectListTest.subjects("101", 5);
        // Row 1 is subject 1001, whose papers 5001 and 5002 must both be written with content, and
        // the row then reads 2 of 2 papers downloaded.
        Intent opened = download(activity, 1);
        assertEquals(QuesPaperListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("subject_id"));
        assertTrue(paper("1001", "5001").length() > 0 && paper("1001", "5002").length() > 0);
        assertTrue(screen(activity), screen(activity).contains("2 of 2 papers downloaded"));
    }

    @Test
    public void aPaperOnDiskIsNotFetchedAgainAndA403SkipsOnePaper() throws Exception {
        grantStorage();
        SubjectListActivity activity = SubjectListTest.subjects("101", 5);
        // A file written beforehand for paper 5005 must come out unchanged, so the existing copy
        // is not fetched again, and the folder must still hold only that one file after the
        // download of subject 1004.
        paper("1004", "5005").getParentFile().mkdirs();
        Files.write(paper("1004", "5005").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        download(activity, 4);
        assertEquals("kept", new String(Files.readAllBytes(paper("1004", "5005").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, paper("1004", "5005").getParentFile().list().length);
    }

    @Test
    public void aPaperCutOffMidwayIsNotLeftOnDisk() {
        grantStorage();
        SubjectListActivity activity = SubjectListTest.subjects("101", 5);
        // The handler sends headers and 100 bytes and then throws, breaking the answer midway; the
        // app toasts swwta, and the check after the block shows no partial 5001 file is left.
        AppHarness.withServer(exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[100]);
            exchange.getResponseBody().flush();
            throw new IOException("cut off");
        }, () -> {
            row(activity, ViewIds.solutions_recycler, 1).findViewById(ViewIds.download_fab).performClick();
            waitFor(() -> activity.getString(AppStrings.swwta).equals(ShadowToast.getTextOfLatestToast()));
        });
        assertTrue(!paper("1001", "5001").exists());
    }

    @Test
    public void aTapOpensASubjectWithPapersOnly() {
        grantStorage();
        SubjectListActivity activity = SubjectListTest.subjects("101", 5);
        // A tap on row 3 starts no activity, while a tap on row 1 opens the paper list for 1001
        // with product status 1.
        row(activity, ViewIds.solutions_recycler, 3).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        row(activity, ViewIds.solutions_recycler, 1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("1001", opened.getStringExtra("subject_id"));
        assertEquals("1", opened.getStringExtra(QuesPaperListActivity.PRODUCT_STATUS_TAG));
    }

    @Test
    public void aDeniedPermissionGoesThroughThePermissionScreen() {
        SubjectListActivity activity = SubjectListTest.subjects("101", 5);
        row(activity, ViewIds.solutions_recycler, 1).findViewById(ViewIds.download_fab).performClick();
        // With no grant the click requests the permission under code 1232; the denied result below
        // starts RequestPermissionActivity for a result.
        assertEquals(1232, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1232, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(RequestPermissionActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        grantStorage();
        // An OK result from that screen, once the permission is granted, goes on with the download
        // of subject 1001 until its second paper is on disk.
        shadowOf(activity).receiveResult(new Intent(activity, RequestPermissionActivity.class), android.app.Activity.RESULT_OK, null);
        waitFor(() -> paper("1001", "5002").exists());
    }

    @Test
    public void thePaperListShowsThePapersAndOpensADownloadedOne() {
        grantStorage();
        download(SubjectListTest.subjects("101", 5), 1);
        final QuesPaperListActivity activity = papers("1001", "1");
        // Two rows for the two papers of 1001; the downloaded one is shown as Downloaded, and
        // tapping row 0 starts an intent that wraps, in EXTRA_INTENT, an ACTION_VIEW intent of
        // type image/jpeg.
        waitFor(() -> rows(activity, ViewIds.qp_list_recycler) == 2);
        String shown = screen(activity);
        assertTrue(shown, shown.contains("May 2019") && shown.contains("Dec 2018") && shown.contains("Downloaded")
                && shown.contains("Old paper"));
        row(activity, ViewIds.qp_list_recycler, 0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/jpeg", viewer.getType());
    }

    @Test
    public void theSyllabusIsDownloadedOnceAndListed() {
        SubjectListTest.subjects("101", 5);
        final QuesPaperListActivity activity = papers("1001", "1");
        // Three module rows come from the syllabus for 1001, and the not-available message must
        // not show.
        waitFor(() -> rows(activity, ViewIds.modules_recycler) == 3);
        String shown = screen(activity);
        assertTrue(shown, shown.contains("Calculus") && !shown.contains("Syllabus not available"));
    }

    /**
     * The pager detaches and attaches its pages, which makes their views again on the same
     * fragments.
     */
    @Test
    public void tabsMadeAgainListEachPaperAndModuleOnce() {
        SubjectListTest.subjects("101", 5);
        final QuesPaperListActivity activity = papers("1001", "1");
        waitFor(() -> rows(activity, ViewIds.modules_recycler) == 3);
        FragmentManager manager = activity.getSupportFragmentManager();
        // The loop walks a copy of the fragment list so the transactions cannot change the list
        // being walked; commitNow runs each step at once, so the views are made again before the
        // counts are read.
        for (Fragment tab : new ArrayList<>(manager.getFragments())) {
            manager.beginTransaction().detach(tab).commitNow();
            manager.beginTransaction().attach(tab).commitNow();
        }
        waitFor(() -> rows(activity, ViewIds.modules_recycler) > 0);
        // The counts must match those before, 3 modules and 2 papers, so remade views do not add
        // items a second time.
        assertEquals(3, rows(activity, ViewIds.modules_recycler));
        assertEquals(2, rows(activity, ViewIds.qp_list_recycler));
    }

    @Test
    public void offlineWithNoStoredSyllabusOffersRetry() {
        // A null active network makes the app see no connection; with no syllabus stored for 1002,
        // the message and the retry button show instead.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        QuesPaperListActivity activity = papers("1002", "0");
        String shown = screen(activity);
        assertTrue(shown, shown.contains("Syllabus not available.\n Check your internet connection and try again"));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.retry_btn).getVisibility());
    }

    @Test
    public void deleteAllRemovesTheFilesAndCountsThem() {
        grantStorage();
        download(SubjectListTest.subjects("101", 5), 1);
        QuesPaperListActivity activity = papers("1001", "1");
        screen(activity);
        // The first delete removes both downloaded papers and reports 2; the second finds none and
        // says so.
        for (String expected : new String[]{"2 Papers deleted!", "No papers to be deleted!"}) {
            shadowOf(activity).clickMenuItem(ViewIds.delete_all);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> screen(activity).contains(expected));
        }
        assertTrue(!paper("1001", "5001").exists());
    }

    @Test
    public void getSolutionsShowsTheCountsAndBuyOpensTheLink() {
        // Stores product_id 101 as the chosen semester; the dialog shows its counts, and the buy
        // link ends with a path and utm parameters in which the subject name has its spaces
        // removed.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("product_id", "101").apply();
        SubjectListTest.subjects("101", 5);
        QuesPaperListActivity activity = papers("1001", "1");
        screen(activity);
        activity.findViewById(ViewIds.get_solutions).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = text(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("2 solved question papers") && shown.contains("40 viva questions"));
        dialog.findViewById(ViewIds.buy_btn).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertTrue(buy.getDataString(), buy.getDataString().endsWith("/solved-question-papers/ce-semester-1?utm_source=Examplesoft&utm_medium=StudyResources&utm_campaign=AppliedMathematicsI"));
    }

    @Test
    public void aProductStatusOtherThanOneHidesGetSolutions() {
        // A status of 0 sets the button to GONE, not merely INVISIBLE.
        QuesPaperListActivity activity = papers("1002", "0");
        screen(activity);
        assertEquals(View.GONE, activity.findViewById(ViewIds.get_solutions).getVisibility());
    }
}
