/*
 * Shows one subject's question papers and syllabus as two swipeable tabs. onCreate reads the
 * subject id, subject name and product status from the intent, and setupViewPager passes them in
 * one shared Bundle to both fragments before the tab layout is linked to the pager. The options
 * menu opens MissingPaperActivity, opens NeedHelpActivity with the question paper entry code and
 * the subject name, or, after a confirmation dialog, asks the paper fragment to delete this
 * subject's papers and reports how many were removed.
 */
package api.stupidsid.studyresources.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import api.stupidsid.studyresources.LayoutIds;
import api.stupidsid.studyresources.MenuIds;
import api.stupidsid.studyresources.ViewIds;
import api.stupidsid.studyresources.adapters.TabPagerAdapter;
import api.stupidsid.studyresources.fragments.QuestionPapersFragment;
import api.stupidsid.studyresources.fragments.SyllabusFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class QuesPaperListActivity extends AppCompatActivity {

    private String subjectId = "";
    private String subjectName = "";
    private String productStatus = "";
    /**
     * Public extra key for the caller's product status, which is forwarded to the paper fragment
     * under QuestionPapersFragment.PRODUCT_STATUS_KEY.
     */
    public static String PRODUCT_STATUS_TAG = "TAG_PRODUCT_STATUS";

    /**
     * Created when the field is initialised; it gets its arguments only in setupViewPager.
     */
    Fragment paperListFragment = new QuestionPapersFragment();


    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        // Both fragments receive this same Bundle, so the syllabus tab sees the same subject id,
        // name and status keys.
        Bundle args = new Bundle();
        args.putString("subject_id",subjectId);
        args.putString("subject_name",subjectName);
        args.putString(QuestionPapersFragment.PRODUCT_STATUS_KEY,productStatus);


        paperListFragment.setArguments(args);
        // The paper list is added first, so it is page 0, which the delete handler looks up by
        // tag.
        adapter.addFragment(paperListFragment, "Question Papers");

        Fragment syllabusFragment = new SyllabusFragment();

        syllabusFragment.setArguments(args);
        adapter.addFragment(syllabusFragment, "Syllabus");

        // onCreate calls this before setupWithViewPager, so the tab layout finds the adapter
        // already attached to the pager.
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_ques_paper_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Absent extras leave these fields null rather than the "" they were initialised with.
        subjectId = getIntent().getStringExtra("subject_id");
        subjectName = getIntent().getStringExtra("subject_name");
        productStatus = getIntent().getStringExtra(PRODUCT_STATUS_TAG);

        setTitle(subjectName);

        TabLayout tabLayout = findViewById(ViewIds.tablayout);
        ViewPager viewPager = findViewById(ViewIds.viewpager);
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(MenuIds.missing_paper_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) finish();

        else if (item.getItemId() == ViewIds.missing_paper){
            Intent intent  = new Intent(this, MissingPaperActivity.class);
            intent.putExtra("subject_id", subjectId);
            intent.putExtra("subject_name", subjectName);
            startActivity(intent);
        } else if (item.getItemId() == ViewIds.need_help){
            Intent needHelpIntent = new Intent(this, NeedHelpActivity.class);
            needHelpIntent.putExtra(NeedHelpActivity.NEED_HELP_CALLED_FROM, NeedHelpActivity.ENTRY_CODE_QUESTION_PAPER_SELECTION_PAGE);
            needHelpIntent.putExtra(NeedHelpActivity.SUBJECT_TAG, subjectName);
            startActivity(needHelpIntent);
        }else if (item.getItemId() == ViewIds.delete_all){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Delete papers");
            builder.setMessage("Are you sure you want to delete all papers of this semester?");
            builder.setPositiveButton("Yes I'm sure", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // The ViewPager tags its first page's fragment this way
                    QuestionPapersFragment currentFragment = (QuestionPapersFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:"+ViewIds.viewpager+":0");
                    // deletePapers reports how many papers it removed for this subject id, and
                    // that count chooses the message below.
                    int deleted = currentFragment.deletePapers(subjectId);


                    // A count of 1 shows "Paper deleted!", 3 shows "3 Papers deleted!", and 0 or
                    // less shows "No papers to be deleted!".
                    if(deleted>0){
                        if(deleted==1){
                            Snackbar.make(findViewById(ViewIds.activity_ques_paper_list), "Paper deleted!", Snackbar.LENGTH_SHORT).show();

                        }else {
                            Snackbar.make(findViewById(ViewIds.activity_ques_paper_list), String.valueOf(deleted)+" Papers deleted!", Snackbar.LENGTH_SHORT).show();
                        }
                    }else {
                        Snackbar.make(findViewById(ViewIds.activity_ques_paper_list), "No papers to be deleted!", Snackbar.LENGTH_SHORT).show();
                    }

                }
            });

            // The negative button has an empty handler, so choosing it just dismisses the dialog.
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            builder.create().show();

        }


        // Every item, including ones not matched above, is reported as handled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
