/*
 * Routes the user by saved selection flags in default SharedPreferences. With a course and a
 * semester already chosen it opens SubjectListActivity, and with only a course it opens
 * SemesterListActivity; both paths finish this screen. Otherwise it shows a course list, which a
 * background task reads from the local database, and DataExtractor downloads refresh it. A
 * receiver for the "COURSE" broadcast reruns the database load when the "output" extra reports
 * success. The receiver is registered in onResume and unregistered in onPause, and each resume
 * empties the course table and requests the courses again.
 */
package api.stupidsid.studyresources.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.stupidsid.studyresources.database.DatabaseManager;
import api.stupidsid.studyresources.LayoutIds;
import api.stupidsid.studyresources.AttrIds;
import api.stupidsid.studyresources.MenuIds;
import api.stupidsid.studyresources.ViewIds;
import api.stupidsid.studyresources.adapters.SemesterCourseAdapter;
import api.stupidsid.studyresources.model.UserProfile;
import api.stupidsid.studyresources.utils.DataExtractor;
import api.stupidsid.studyresources.utils.UserManager;

import com.google.android.material.snackbar.Snackbar;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;
import java.util.HashMap;

public class CoursesListActivity extends AppCompatActivity {

    private BroadcastReceiver receiver;
    private DatabaseManager database;
    private SharedPreferences prefs;
    /**
     * Replaced in onCreate by the stored institute_id, which is null when no id has been saved.
     */
    private String instituteId = "";
    /**
     * The value of the "output" extra that means the course download succeeded. A missing extra
     * reads as 0 and takes the failure path.
     */
    private static int courseSuccessCode = 1;
    private RecyclerView universityRecycler;
    private UserManager userManager;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation, which the Calligraphy
        // interceptor set up in onCreate needs in order to apply fonts.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = new UserManager(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        database = new DatabaseManager(this);
        // Installs the font interceptor for the app: views that give no font path attribute of
        // their own get OpenSans-Regular.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(
                        new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                                        .setFontAttrId(AttrIds.fontPath)
                                        .build()))
                .build());
        instituteId = prefs.getString("institute_id", null);
        prefs.edit().putString("institute_id", instituteId).apply();
        /* If the user has selected a course before then check whether a semester is selected or not, if not then move to a semester*/

        // main flow
        if (prefs.getBoolean("course_selected", false)) {
            // A chosen course without a chosen semester goes to semester selection, carrying the
            // saved course id and name plus the institute course id from UserManager.
            if (!prefs.getBoolean("sem_selected", false)) {
                Intent intent = new Intent(CoursesListActivity.this, SemesterListActivity.class);
                intent.putExtra("course_id", prefs.getString("course_id", ""));
                intent.putExtra("course_name", prefs.getString("course_name", ""));
                intent.putExtra("institute_course_id" , userManager.getInstituteCourseId());
                prefs.edit().putBoolean("has_selected_something", true).apply();
                startActivity(intent);
                // finish() removes this screen from the back stack, so Back on the next screen
                // does not return here.
                CoursesListActivity.this.finish();
            } else {
                // take the user to subject list activity
                Intent intent = new Intent(CoursesListActivity.this, SubjectListActivity.class);
                intent.putExtra("product_id", prefs.getString("product_id", ""));
                intent.putExtra("product_name", prefs.getString("product_name", ""));
                prefs.edit().putBoolean("has_selected_something", true).apply();
                startActivity(intent);
                CoursesListActivity.this.finish();
            }
        } else {
            /* other wise show the courses */
            setContentView(LayoutIds.activity_courses_list);
            // reloads the list once the course download reports success
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any value other than courseSuccessCode counts as a failure and shows the
                    // network snackbar on the root layout.
                    int result = intent.getIntExtra("output", 0);
                    if (result == courseSuccessCode) {
                        Log.v("inside", "broadcast course");
                        new CourseLoadTask().execute();
                    } else {
                        Snackbar.make(findViewById(ViewIds.activity_courses_list), "Please check your network connection or try again.", Snackbar.LENGTH_SHORT).show();
                    }
                }
            };
            universityRecycler = findViewById(ViewIds.university_recycler);
            universityRecycler.setLayoutManager(new LinearLayoutManager(this));
            /* Check if the user's instituteId's data has been stored in the db, if the data is found in the db then no request needs to be sent */
            if (database.isInstituteIdInCourse(prefs.getString("institute_id", "-1"))) {
                Log.v("inside", "2nd async gonna be called");
                new CourseLoadTask().execute();
            } /* else no data of that instituteId is present in the db, so the course details are requested */
            else {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("institute_id", instituteId).apply();
                DataExtractor extractor = new DataExtractor(this, prefs);
                if (!isFinishing() || !isDestroyed()) {
                    // Passes false here, while the refresh item and onResume pass true after
                    // emptying the course table.
                    extractor.getCourseDetails(instituteId, false);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.missing_course_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Refresh empties the course table first, so the next load shows only what the new
        // download stores.
        if (id == ViewIds.refresh) {
            // this part re-downloads the fresh data. The data is first deleted from the db and then re downloaded
            database.truncateCourseTable();
            DataExtractor extractor = new DataExtractor(this, prefs);
            if (!isFinishing() || !isDestroyed()) {
                extractor.getCourseDetails(prefs.getString("institute_id", ""), true);
            }
        }
        if (id == ViewIds.missing_course) {
            Intent intent = new Intent(this, MissingStreamActivity.class);
            startActivity(intent);
        }
        // for making the need help by the user
        if (id == ViewIds.need_help) {
            Intent intent = new Intent(this, NeedHelpActivity.class);
            intent.putExtra(NeedHelpActivity.NEED_HELP_CALLED_FROM, NeedHelpActivity.ENTRY_CODE_COURSE_SELECTION_PAGE);
            startActivity(intent);
        }

        // Every item, handled or not, is reported as consumed.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so course broadcasts are handled only while the
        // screen is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter("COURSE"));
        // This runs on each resume, including the first one right after onCreate. It clears the
        // cached courses and requests them again with the same true flag the refresh item uses.
        database.truncateCourseTable();
        DataExtractor extractor = new DataExtractor(this, prefs);
        if (!isFinishing() || !isDestroyed()) {
            extractor.getCourseDetails(prefs.getString("institute_id", ""), true);
        }
    }

    /**
     * Reads all course rows from DatabaseManager off the main thread and binds them to the
     * recycler on the main thread. Each execution fills its own lists, so overlapping runs never
     * share rows.
     */
    private class CourseLoadTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<HashMap<String, String>> courseRows = new ArrayList<>();
        private ArrayList<UserProfile> courseItems = new ArrayList<>();



        @Override
        protected Void doInBackground(Void... params) {
            courseRows = database.getCourseData();
            Log.v("inside", "doInBckground");
            Log.v("size", String.valueOf(courseRows.size()));
            // Each row map becomes one UserProfile, with course columns stored through setters as
            // they stand: institute_id in country, institute_course_id in phone, course_id in
            // state, course_name in email, course_abbr in address and course_degree in city. j
            // advances with i and is only logged.
            for (int i = 0, j = 0; i < courseRows.size(); i++, j++) {
                Log.v("j = ", String.valueOf(j));
                UserProfile user = new UserProfile();
                user.setCountry(courseRows.get(i).get("institute_id"));
                user.setPhone(courseRows.get(i).get("institute_course_id"));
                user.setState(courseRows.get(i).get("course_id"));
                user.setEmail(courseRows.get(i).get("course_name"));
                user.setAddress(courseRows.get(i).get("course_abbr"));
                user.setCity(courseRows.get(i).get("course_degree"));
                courseItems.add(user);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A cancelled task leaves the current adapter in place.
            if (isCancelled()) {
                return;
            }
            // A new adapter replaces any earlier one, so repeated loads show only the latest rows,
            // and an empty table gives an empty list.
            SemesterCourseAdapter adapter = new SemesterCourseAdapter(CoursesListActivity.this, courseItems, "",null);
            adapter.notifyDataSetChanged();
            universityRecycler.setAdapter(adapter);
        }
    }

}
