/*
 * Collects a support message, adds details about the screen that opened this one, and posts it to
 * the server through Volley. onCreate reads the caller's entry code from the intent and uses it to
 * choose a subject and build a footer from intent extras and default shared preferences. It then
 * either fills in the stored user email or leaves the email field for the user to enter and check.
 * A send runs the email checks, then checkMessage, then sendFeedbackToServer, which shows a
 * progress view in place of the button until a reply arrives. Requests carry TAG so that onDestroy
 * can cancel any that are still pending.
 */
package api.stupidsid.studyresources.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import api.stupidsid.studyresources.AppStrings;
import api.stupidsid.studyresources.LayoutIds;
import api.stupidsid.studyresources.ViewIds;
import api.stupidsid.studyresources.utils.Constants;
import api.stupidsid.studyresources.utils.LogUtils;
import api.stupidsid.studyresources.utils.UserManager;
import api.stupidsid.studyresources.utils.VolleySingleton;

import com.google.android.material.snackbar.Snackbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedHelpActivity extends AppCompatActivity {

    private static final String TAG = NeedHelpActivity.class.getSimpleName();

    /**
     * Intent extra key for an int entry code, one of the ENTRY_CODE values below; when the extra
     * is absent the code reads as -1, no switch case matches, and the subject stays "Need Help
     * Page" with an empty footer.
     */
    public static final String NEED_HELP_CALLED_FROM = "called Need Help Activity from";
    /**
     * Extra key for an error text; only the get-started entry code copies it into the footer.
     */
    public static final String ERROR_TEXT_GET_STARTED_PAGE = "ERROR_TEXT_GET_STARTED_PAGE";
    public static final int ENTRY_CODE_GET_STARTED_PAGE = 0;
    public static final int ENTRY_CODE_SUBJECTS_LIST_PAGE = 1;
    public static final int ENTRY_CODE_COURSE_SELECTION_PAGE = 2;
    public static final int ENTRY_CODE_SEM_SELECTION_PAGE = 3;
    public static final int ENTRY_CODE_QUESTION_PAPER_SELECTION_PAGE = 4;

    public static final String COURSE_TAG = "COURSE";
    public static final String SEM_TAG = "SEM";
    /**
     * Only the question paper selection case reads this extra, where it supplies the subject name
     * line of the footer.
     */
    public static final String SUBJECT_TAG = "SUBJECT";

    /**
     * Sent as the "subject" POST parameter; onCreate sets it to "Need Help Page" and then
     * overwrites it for any matched entry code.
     */
    private String subjectForPostRequestAndAnalytics;

    /**
     * Appended after the user's message and a blank line in getParams; it starts empty, so the
     * course selection code and unmatched codes send no extra context.
     */
    private String footer = "";

    private int startedBy;

    EditText emailET;
    private EditText feedBack;
    private Button sendBtn;

    private View sendingView;

    /**
     * Set by the send click handler just before checkMessage, which passes it on to
     * sendFeedbackToServer.
     */
    private String emailID;

    private String message;

    private String versionNumber;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_need_help);

        setTitle("How can we help you ?");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The version name is appended to whatever text the layout already gives the label; if the
        // package lookup fails, only a stack trace is printed and the label keeps its layout text.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            versionNumber = packageInfo.versionName;

            TextView textView = findViewById(ViewIds.version_number);

            Log.v("version",textView.getText().toString()+versionNumber);
            textView.setText(textView.getText().toString()+versionNumber);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }



        emailET = findViewById(ViewIds.activity_need_help_email_et);

        emailET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the error as soon as the text starts to change removes the message left
                // by a failed send once the user edits the field.
                emailET.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        feedBack = findViewById(ViewIds.activity_need_help_feedback_et);

        feedBack.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same reset for the message field, so "Please enter your message!" goes away on
                // the next edit.
                feedBack.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        sendBtn = findViewById(ViewIds.activity_need_help_send_button);

        sendingView = findViewById(ViewIds.activity_need_help_sending_layout);



        // -1 is the fallback when the caller passed no entry code.
        startedBy = getIntent().getIntExtra(NEED_HELP_CALLED_FROM, -1);
        LogUtils.LOGD(TAG, "entry code for help page:" +startedBy );
        subjectForPostRequestAndAnalytics = "Need Help Page";

        LogUtils.LOGD(TAG,"FOOTER  ot IS " + getIntent().getStringExtra(ERROR_TEXT_GET_STARTED_PAGE) );


        // Stored course and semester names and ids come from default preferences; a missing key
        // yields "", so its footer line ends blank.
        SharedPreferences localPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Subject and footer describe the page that opened this screen
        switch(startedBy){
            case ENTRY_CODE_GET_STARTED_PAGE: subjectForPostRequestAndAnalytics = "Need Help at Get Started Page";

                // The get-started page adds a footer only when it passed an error text.
                if(getIntent().getStringExtra(ERROR_TEXT_GET_STARTED_PAGE) != null){
                    footer += "\nError : "+getIntent().getStringExtra(ERROR_TEXT_GET_STARTED_PAGE);
                    LogUtils.LOGD(TAG,"FOOTER IS " + footer );
                }

                break;

            case ENTRY_CODE_SUBJECTS_LIST_PAGE: subjectForPostRequestAndAnalytics = "Need Help at Subjects List Page";
                footer += "\nSem Name: "+localPreferences.getString("product_name", "")+"\n" +
                        "Sem id: "+localPreferences.getString("product_id", "")+"\n" +
                        "Course Name: "+localPreferences.getString("course_name", "")+"\n" +
                        "Course Id: "+localPreferences.getString("course_id", "");
                break;

            case ENTRY_CODE_COURSE_SELECTION_PAGE: subjectForPostRequestAndAnalytics = "Need Help at Course selection Page";
                break;

            case ENTRY_CODE_SEM_SELECTION_PAGE: subjectForPostRequestAndAnalytics = "Need Help at Semester selection Page";
                footer += "\nCourse Name: "+localPreferences.getString("course_name", "")+"\n" +
                        "Course Id: "+localPreferences.getString("course_id", "");
                break;

            case ENTRY_CODE_QUESTION_PAPER_SELECTION_PAGE: subjectForPostRequestAndAnalytics = "Need Help at Question Paper selection Page";
                // QuesPaperListActivity supplies SUBJECT_TAG with its subject name when it opens
                // this screen with this entry code.
                footer += "\nSubject Name "+getIntent().getStringExtra(SUBJECT_TAG)+"\n" +
                        "Sem Name: "+localPreferences.getString("product_name", "")+"\n" +
                        "Sem id: "+localPreferences.getString("product_id", "")+"\n" +
                        "Course Name: "+localPreferences.getString("course_name", "")+"\n" +
                        "Course Id: "+localPreferences.getString("course_id", "");
                break;

        }

        // A non-empty stored email makes the field read-only and prefilled, and the click handler
        // then sends with that email without a format check.
        final String userEmail = new UserManager(this).getUserEmail();


        if (!userEmail.equals("")) {
            emailET.setEnabled(false);
            emailET.setText(userEmail);
            feedBack.setHint(getString(AppStrings.need_help_message_hint));

            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    emailID = userEmail;
                    checkMessage();

                }
            });

        }
        else {
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    emailID = emailET.getText().toString().trim();
                    if(!emailID.isEmpty()){
                        if (Patterns.EMAIL_ADDRESS.matcher(emailID).matches()){
                            emailID = emailET.getText().toString().trim();
                            emailET.setError(null);
                            checkMessage();


                        }else{

                            emailET.setError("Invalid Email");
                        }
                    }else{
                        emailET.setError("Please fill your email");
                    }

                }
            });
        }


    }

    /**
     * Whitespace-only text counts as empty and only sets an error; otherwise the trimmed text is
     * stored and sent.
     */
    private void checkMessage() {
        if( !feedBack.getText().toString().trim().isEmpty() ){

            message = feedBack.getText().toString().trim();

            sendFeedbackToServer(emailID, message, subjectForPostRequestAndAnalytics);
        }
        else {
            feedBack.setError("Please enter your message!");
        }
    }

    /**
     * Hiding the button while the request is in flight stops repeated sends; every path except a
     * saved reply puts the button back, while a saved reply finishes the activity instead.
     */
    private void sendFeedbackToServer(final String email, final String message, final String subject) {
        sendBtn.setVisibility(View.GONE);
        sendingView.setVisibility(View.VISIBLE);

        LogUtils.LOGD(TAG,"test "+ Constants.domainUrl + Constants.CONTACT_MESSAGES_API);


        Request<String> sr = new StringRequest(Request.Method.POST, Constants.domainUrl + Constants.CONTACT_MESSAGES_API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                LogUtils.LOGD(TAG, "onResponse: "+response );

                try {
                    // The server reply is expected to look like {"contactMessage":{"saved":true}};
                    // a false flag, a missing key or malformed JSON all end in the generic
                    // snackbar with the button restored.
                    JSONObject mainObject = new JSONObject(response);
                    JSONObject feedbackObject = mainObject.getJSONObject("contactMessage");

                    if(feedbackObject.getBoolean("saved")){
                        Toast.makeText(NeedHelpActivity.this, getString(AppStrings.feedback_sent_message_version2), Toast.LENGTH_LONG).show();
                        // The return skips the view reset below, because the activity is closing.
                        finish();
                        return;
                    }
                    else
                    {
                        Snackbar.make(findViewById(ViewIds.rootview), AppStrings.swwta, Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(findViewById(ViewIds.rootview), AppStrings.swwta, Snackbar.LENGTH_SHORT).show();
                }

                sendBtn.setVisibility(View.VISIBLE);
                sendingView.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendBtn.setVisibility(View.VISIBLE);
                sendingView.setVisibility(View.GONE);

                LogUtils.LOGD(TAG, "onErrorResponse: "+error.getMessage());

                // A NoConnectionError gets the no_net text, and every other error gets the generic
                // one.
                if(error instanceof NoConnectionError){
                    Snackbar.make(findViewById(ViewIds.rootview), getString(AppStrings.no_net), Snackbar.LENGTH_SHORT).show();
                }
                else {
                    Snackbar.make(findViewById(ViewIds.rootview), AppStrings.swwta, Snackbar.LENGTH_SHORT).show();

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("subject",subject);
                params.put("message",message+"\n\n"+footer+"\n");
                params.putAll(new UserManager(NeedHelpActivity.this).getParamsToSend());
                return params;
            }
        };

        sr.setTag(TAG);
        // Each attempt gets a 25 second timeout, with Volley's default retry count and backoff
        // multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        new VolleySingleton(this).addToRequestQueue(sr);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by TAG stops Volley from delivering a late reply to callbacks that would
        // touch this destroyed activity's views.
        new VolleySingleton(this).cancelPendingRequests(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home closes the screen, but every item is reported as handled.
        if(item.getItemId() == android.R.id.home) {finish();}
        return true;
    }
}
