/*
 * Reads one course's semesters from DatabaseManager and shows them through SemesterCourseAdapter
 * in semester mode, so that a tap opens SubjectListActivity for that semester's product. Its
 * options menu either drops the saved course choice and returns to CoursesListActivity, or opens
 * NeedHelpActivity with this page's entry code.
 */
package api.stupidsid.studyresources.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.stupidsid.studyresources.LayoutIds;
import api.stupidsid.studyresources.MenuIds;
import api.stupidsid.studyresources.ViewIds;
import api.stupidsid.studyresources.adapters.SemesterCourseAdapter;
import api.stupidsid.studyresources.database.DatabaseManager;
import api.stupidsid.studyresources.model.UserProfile;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the semesters of the course given by the extras course_id and course_name, as stored with
 * the course list; a tap opens that semester's subjects.
 */
public class SemesterListActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so that inflation goes through its interceptors, the way
        // the calligraphy fontPath attribute is applied. This has to happen in attachBaseContext,
        // before any view is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_semester_list);
        // Both extras can be null when the starter did not put them in the intent.
        String courseId = getIntent().getStringExtra("course_id");
        String courseName = getIntent().getStringExtra("course_name");
        setTitle(courseName);

        // Each database row is copied into a UserProfile using the field layout that
        // SemesterCourseAdapter reads for semester rows: semester_id into state, semester_name
        // into email, term_title into address and product_id into phone. The adapter later sends
        // phone on as product_id.
        ArrayList<UserProfile> semesters = new ArrayList<>();
        for (HashMap<String, String> row : new DatabaseManager(this).getSemesters(courseId)) {
            UserProfile semester = new UserProfile();
            semester.setState(row.get("semester_id"));
            semester.setEmail(row.get("semester_name"));
            semester.setAddress(row.get("term_title"));
            semester.setPhone(row.get("product_id"));
            semesters.add(semester);
        }
        RecyclerView recycler = findViewById(ViewIds.semester_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // A non-null courseId puts the adapter in semester mode. A null one, meaning a missing
        // extra, would make it treat these rows as courses, although getSemesters has already had
        // to bind that null.
        recycler.setAdapter(new SemesterCourseAdapter(this, semesters, courseName, courseId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.change_course, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.change_course) {
            // openCourse sets this flag to true so that a later start skips the course choice.
            // Clearing it makes the course list appear again.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("course_selected", false).apply();
            startActivity(new Intent(this, CoursesListActivity.class));
            // Finishing this screen keeps Back from returning to the old course's semesters.
            finish();
        } else if (item.getItemId() == ViewIds.need_help) {
            Intent intent = new Intent(this, NeedHelpActivity.class);
            intent.putExtra(NeedHelpActivity.NEED_HELP_CALLED_FROM, NeedHelpActivity.ENTRY_CODE_SEM_SELECTION_PAGE);
            startActivity(intent);
        }
        // True is returned for every item, including ones not handled above, so the menu click
        // counts as consumed.
        return true;
    }
}
