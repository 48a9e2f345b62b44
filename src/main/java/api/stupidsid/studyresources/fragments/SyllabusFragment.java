/*
 * Shows a subject's syllabus modules stored in the local database and requests them over the
 * network when none are stored for the subject. onCreateView reads the subject id and name from
 * the arguments, wires the views and a BroadcastReceiver, then either starts a fetch through
 * DataExtractor and a load (online) or calls loadSyllabus (offline). Each ModuleLoadTask reads the
 * module rows into CourseDetails and in onPostExecute shows the list or a "not available" message.
 * The receiver is registered for the "syllabus" action in onResume and unregistered in onPause,
 * and it starts another load whenever a broadcast's output extra equals outputCode.
 */
package api.stupidsid.studyresources.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.stupidsid.studyresources.LayoutIds;
import api.stupidsid.studyresources.ViewIds;
import api.stupidsid.studyresources.adapters.ModuleListAdapter;
import api.stupidsid.studyresources.database.DatabaseManager;
import api.stupidsid.studyresources.model.CourseDetails;
import api.stupidsid.studyresources.utils.DataExtractor;
import api.stupidsid.studyresources.utils.UserManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

public class SyllabusFragment extends Fragment {

    /**
     * The class name has "no_net" appended, giving "SyllabusFragmentno_net".
     */
    private final String TAG = SyllabusFragment.class.getSimpleName()+"no_net";

    private SharedPreferences prefs;
    private RecyclerView modulesRecycler;
    private String subjectId = "";
    private String subjectName = "";
    private LinearLayout noNetLayout;
    /**
     * Raw module rows, reassigned by each task's doInBackground off the main thread.
     */
    private ArrayList<HashMap<String, String>> modules = new ArrayList<>();
    private ArrayList<CourseDetails> moduleList = new ArrayList<>();
    private DatabaseManager dbManager;
    private TextView messageView;
    private Button retryButton;
    private BroadcastReceiver receiver;
    /**
     * Only broadcasts whose "output" extra is 1 trigger a reload; a missing extra reads as 0 and
     * is ignored.
     */
    private int outputCode = 1;

    public SyllabusFragment(){}

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle b){

        View v = li.inflate(LayoutIds.fragment_syllabus, vg, false);

        retryButton = v.findViewById(ViewIds.retry_btn);
        messageView = v.findViewById(ViewIds.syllabus_not_available);
        dbManager = new DatabaseManager(getActivity());
        noNetLayout = v.findViewById(ViewIds.syllabus_no_net);
        modulesRecycler = v.findViewById(ViewIds.modules_recycler);
        modulesRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        Bundle bundle = getArguments();
        // getArguments() must be non-null, so the fragment needs a bundle with subject_id and
        // subject_name.
        subjectId = bundle.getString("subject_id");
        subjectName = bundle.getString("subject_name");

        // Built here but registered only in onResume, which runs after onCreateView.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {

                int result = intent.getIntExtra("output",0);

                if(result == outputCode){
                    Log.v(TAG,"inside onReceive");
                    // Each matching broadcast starts another task without cancelling earlier ones,
                    // and every finished task replaces the adapter.
                    new ModuleLoadTask().execute();
                }

            }
        };

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Offline, loadSyllabus decides between stored modules and the retry screen.
        if (!new UserManager(getActivity()).isNetConnected()){
            loadSyllabus();
        }else{

                DataExtractor extractor = new DataExtractor(getActivity(), prefs, messageView);
                UserManager userManager = new UserManager(getActivity());
                // The fetch is requested only when no modules are stored for this subject; the
                // task below starts regardless and does not wait for it.
                if(!dbManager.isSubjectIdInModules(subjectId) && isAdded()){
                    extractor.getSubjectWiseSyllabus(subjectId, userManager.getUserEmail(), userManager.getUserAuthKey());
                }
                Log.v(TAG,"db else");
                new ModuleLoadTask().execute();
        }

        return v;
    }

    private void loadSyllabus(){
        // Stored modules are shown without needing the network.
        if(dbManager.isSubjectIdInModules(subjectId)){
            Log.v(TAG,"db if");
            new ModuleLoadTask().execute();
        }else{
            // The retry screen appears only when offline with nothing stored.
            noNetLayout.setVisibility(View.VISIBLE);
            messageView.setText("Syllabus not available.\n Check your internet connection and try again");
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    UserManager userManager = new UserManager(getActivity());
                    if(userManager.isNetConnected()) {
                        // The message and retry button are hidden before fetching; the task's
                        // onPostExecute then chooses between the list and the unavailable message.
                        messageView.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                        modulesRecycler.setVisibility(View.VISIBLE);
                        DataExtractor extractor = new DataExtractor(getActivity(), prefs, messageView);

                        // isAdded() guards the fetch only; the local load below runs either way.
                        if(isAdded())
                        extractor.getSubjectWiseSyllabus(subjectId, userManager.getUserEmail(), userManager.getUserAuthKey());

                        Log.v(TAG,"db else");
                        new ModuleLoadTask().execute();

                    } else{
                        // Needs a view with this id in the hosting activity to anchor the
                        // Snackbar.
                        Snackbar.make(getActivity().findViewById(ViewIds.activity_ques_paper_list),
                                "Please check your network connectivity and try again.",Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private class ModuleLoadTask extends AsyncTask<Void, Void, Void> {

        // Filled off the main thread and handed to moduleList in onPostExecute, so each broadcast
        // or retry starts from empty and never changes the list a shown adapter reads.
        private ArrayList<CourseDetails> loadedModules = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {

            // Reads every stored module row for the subject at once.
            modules = dbManager.getModulesData(subjectId);

            for(int i=0; i<modules.size(); i++){

                Log.v(TAG,i+" doIn for");

                CourseDetails details = new CourseDetails();
                // The fields map as description = module_content, title = module_id, subtitle =
                // module_label, author = module_name and summary = module_hours.
                details.setDescription(modules.get(i).get("module_content"));
                details.setTitle(modules.get(i).get("module_id"));
                details.setSubtitle(modules.get(i).get("module_label"));
                details.setAuthor(modules.get(i).get("module_name"));
                details.setSummary(modules.get(i).get("module_hours"));
                loadedModules.add(details);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result){

            moduleList = loadedModules;
            // An empty result, such as when the fetch has not yet stored anything, shows the
            // unavailable message instead.
            if(moduleList.size() > 0){

                noNetLayout.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                modulesRecycler.setVisibility(View.VISIBLE);

                ModuleListAdapter adapter = new ModuleListAdapter(getActivity(), moduleList, subjectName);
                Log.v(TAG,"adapter set with size "+String.valueOf(moduleList.size()));
                Log.v(TAG,String.valueOf(modulesRecycler.getVisibility())+" visibility");
                modulesRecycler.setAdapter(adapter);

            } else {
               showSyllabusUnavailable();
            }

        }

    }

    private void showSyllabusUnavailable(){
        Log.v(TAG,"no syllabus");
        modulesRecycler.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        retryButton.setVisibility(View.INVISIBLE);
        messageView.setText("Syllabus not available for this module.");
        // setTextSize(float) takes scaled pixels, so this is 24sp.
        messageView.setTextSize(24);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pairs with the registration in onResume; the receiver is live only while the fragment is
        // resumed.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Listens for broadcasts with the action "syllabus".
        getActivity().registerReceiver(receiver, new IntentFilter("syllabus"));
    }

}
