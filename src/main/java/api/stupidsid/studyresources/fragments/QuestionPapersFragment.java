/*
 * Lists a subject's question papers from the local database and, when the arguments mark the
 * product status as "1", adds a button that opens a buy dialog leading to a purchase link.
 * onCreateView reads the subject id and name from the arguments, sets up the RecyclerView and
 * starts a fresh QuestionPaperLoadTask. The task turns each database row into an AddressDetails
 * off the main thread, then, unless cancelled, replaces questionPapers and builds a new
 * PaperListAdapter. onPause, onDestroyView and onDestroy each cancel the current task, and
 * onResume rebuilds the adapter from whatever list the last finished task left. deletePapers hands
 * deletion to that same adapter field.
 */
package api.stupidsid.studyresources.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.stupidsid.studyresources.AppStrings;
import api.stupidsid.studyresources.LayoutIds;
import api.stupidsid.studyresources.ViewIds;
import api.stupidsid.studyresources.adapters.PaperListAdapter;
import api.stupidsid.studyresources.database.DatabaseManager;
import api.stupidsid.studyresources.model.AddressDetails;
import api.stupidsid.studyresources.utils.LogUtils;
import api.stupidsid.studyresources.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionPapersFragment extends Fragment {

    private static final String TAG = QuestionPapersFragment.class.getSimpleName();
    /**
     * Key under which callers put the product status in the arguments; only the exact string "1"
     * shows the get-solutions button.
     */
    public static String PRODUCT_STATUS_KEY = "TAG_PRODUCT_STATUS";
    /**
     * Null until onPostExecute or onResume assigns it; both replace it rather than updating it.
     */
    PaperListAdapter adapter;
    private RecyclerView recyclerView;
    private DatabaseManager dbManager;
    private String subjectId = "";
    /**
     * Set from the arguments in onCreateView; besides going to the adapter, it becomes the
     * campaign parameter of the buy link.
     */
    private String subjectName = "";
    /**
     * Starts empty, so an onResume before any task finishes builds an adapter over no papers.
     */
    private ArrayList<AddressDetails> questionPapers = new ArrayList<>();
    /**
     * An AsyncTask runs only once, so onCreateView makes a new one each time the view is made,
     * which can happen again on the same instance.
     */
    private QuestionPaperLoadTask loadTask = new QuestionPaperLoadTask();

    public QuestionPapersFragment(){}

    /**
     * Fills the dialog from the preferences course_name and product_name and from the counts the
     * database returns for the stored product_id; only the first row of those counts is read, so
     * an empty result throws and the outer catch skips showing the dialog.
     */
    private void showBuyDialog(){

        try{

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            DatabaseManager db = new DatabaseManager(getActivity());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Inflated with a null parent because the dialog supplies the container once setView
            // is called.
            View view = getActivity().getLayoutInflater().inflate(LayoutIds.buy_product_card, null);
            builder.setView(view);

            TextView prod_name = view.findViewById(ViewIds.prod_name);
            prod_name.setText(prefs.getString("course_name", ""));

            TextView prod_sem = view.findViewById(ViewIds.prod_sem);
            prod_sem.setText(prefs.getString("product_name", ""));

            ArrayList<HashMap<String, String>> qpAndViaTotal = db.getQpAndViaTotal(prefs.getString("product_id", ""));

            TextView tv_qp_count = view.findViewById(ViewIds.qp_count);
            // With a qp_count of "12" this reads "12 solved question papers".
            tv_qp_count.setText(qpAndViaTotal.get(0).get("qp_count") + " solved question papers");

            TextView viva_count = view.findViewById(ViewIds.viva_count);
            viva_count.setText(qpAndViaTotal.get(0).get("viva_count") + " viva questions");

            view.findViewById(ViewIds.buy_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Connectivity is checked when the buy button is tapped, not when the dialog
                    // opens.
                    if(new UserManager(getActivity()).isNetConnected()){

                        try{

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            String productBuyLink = prefs.getString("PREF_PRODUCT_BUY_LINK", null);

                            Intent i = new Intent(Intent.ACTION_VIEW);

                            // Spaces are stripped from the app name and subject name so they fit
                            // in the query string, e.g. a subject "Applied Maths" gives
                            // utm_campaign=AppliedMaths.
                            i.setData(Uri.parse(productBuyLink +
                                    "?utm_source=Examplesoft&utm_medium=" +
                                    getString(AppStrings.app_name).replace(" ","") +
                                    "&utm_campaign=" + subjectName.replace(" ","")));

                            // Throws ActivityNotFoundException when no app can open the link; the
                            // catch below only prints it.
                            startActivity(i);

                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }else{
                        Toast.makeText(getActivity(), getString(AppStrings.no_net), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            builder.create();
            builder.show();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle b){

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = li.inflate(LayoutIds.fragment_question_papers, vg, false);

        dbManager = new DatabaseManager(getActivity());

        // getArguments() must be non-null, so the fragment has to be created with a bundle holding
        // subject_id and subject_name.
        subjectId = getArguments().getString("subject_id");
        subjectName = getArguments().getString("subject_name");

        View get_solutions_btn = v.findViewById(ViewIds.get_solutions);
        String productStatus = getArguments().getString(PRODUCT_STATUS_KEY);
        LogUtils.LOGD(TAG,"productStatus+ "+productStatus);
        // A missing status or any value other than "1" hides the button instead.
        if (productStatus != null && productStatus.equals("1")){
            v.findViewById(ViewIds.get_solutions).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBuyDialog();
                }
            });
        } else {
            get_solutions_btn.setVisibility(View.GONE);
        }

        recyclerView = v.findViewById(ViewIds.qp_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Reassigning the field lets the lifecycle cancels below reach the task started for this
        // view.
        loadTask = new QuestionPaperLoadTask();
        loadTask.execute();

        return v;

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // cancel(true) has no effect on a task that has already finished or been cancelled, so the
        // several callbacks calling it in turn is harmless.
        loadTask.cancel(true);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        loadTask.cancel(true);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Loading starts only in onCreateView, so a task cancelled here is not restarted when the
        // fragment resumes.
        loadTask.cancel(true);
    }

    @Override
    public void onResume(){
        super.onResume();

        // isAdded() guards getActivity(), so the adapter is only rebuilt while the guard holds; otherwise the
        // earlier adapter is reused and must already exist, or the next line throws.
        if(isAdded())
            adapter = new PaperListAdapter(getActivity(), questionPapers, subjectName, subjectId);

        // Rebinding the adapter each resume keeps the list in step with the latest questionPapers.
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);

    }

    private class QuestionPaperLoadTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<HashMap<String,String>> qpList = new ArrayList<>();
        // Filled off the main thread and handed to questionPapers in onPostExecute, so each run
        // starts from empty and never changes the list a shown adapter reads.
        private ArrayList<AddressDetails> papers = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {

            // The whole query result is fetched at once; cancellation is noticed only between
            // rows.
            qpList = dbManager.getQPList(subjectId);

            for(int i=0; i<qpList.size(); i++) {

                // Checked per row so a cancel from the overrides above stops filling the list
                // early.
                if(isCancelled())
                    return null;

                AddressDetails details = new AddressDetails();
                // The fields map as state = subject id, city = qp_id, street = qp_date, zip =
                // qp_url and country = qp_is_old.
                details.setState(subjectId);
                details.setCity(qpList.get(i).get("qp_id"));
                details.setStreet(qpList.get(i).get("qp_date"));
                details.setZip(qpList.get(i).get("qp_url"));
                details.setCountry(qpList.get(i).get("qp_is_old"));

                papers.add(details);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            if(!isCancelled()) {
                questionPapers = papers;
                adapter = new PaperListAdapter(getActivity(), questionPapers, subjectName, subjectId);
            }

            // Binds the new adapter built just above.
            recyclerView.setAdapter(adapter);

        }

    } // END OF TASK

    // Deletes the subject's downloaded papers and returns how many were deleted
    public int deletePapers(String subjectId){
        // deletePapers runs before the null check, so a null adapter throws here and the check only
        // guards the following call.
        int deleted = adapter.deletePapers(subjectId);
        if(adapter!=null)
            adapter.notifyDataSetChanged();
        // The count comes straight from the adapter's deletePapers.
        return deleted;
    }

} // END OF FRAGMENT
