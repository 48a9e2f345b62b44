/*
 * Lets the user report a missing paper for the subject named in the launching intent. The typed
 * text is joined with the subject, the saved semester and course names and the app name, then
 * POSTed as a contact message through Volley. A non-cancelable progress dialog blocks the screen
 * while the request runs. A reply whose contactMessage.saved is true closes the screen; any other
 * outcome shows a snackbar and keeps the form. The request is tagged with logTag, so onDestroy can
 * cancel it along with dismissing the dialog.
 */
package api.stupidsid.studyresources.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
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

public class MissingPaperActivity extends AppCompatActivity {
    /**
     * Set from the "subject_name" extra in onCreate and reused in the message body.
     */
    private String subjectName = "";
    private static final String logTag = MissingPaperActivity.class.getSimpleName();
    /**
     * Created anew for each send and kept in a field, so both the response listeners and onDestroy
     * can dismiss it.
     */
    private ProgressDialog progressDialog;
    private EditText paperDateEdit;
    private SharedPreferences prefs;

    /**
     * The null check covers onDestroy running before any message was sent.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void sendMessage(final String msg, final String subject) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(AppStrings.sending_your_feedback));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        final String url = Constants.domainUrl + Constants.CONTACT_MESSAGES_API;
        LogUtils.LOGD(logTag, "API url is " + url);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.LOGD(logTag, "onResponse: " + response);
                        // The dialog is closed before the reply is parsed, so it goes away whether
                        // parsing succeeds or fails.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Success only when contactMessage.saved is true. Malformed JSON or a
                            // missing key shows the generic error, as an unsaved reply does.
                            if (jsonObject.getJSONObject("contactMessage").getBoolean("saved")) {
                                Toast.makeText(MissingPaperActivity.this, "Message Sent", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Snackbar.make(findViewById(ViewIds.content_missing_paper), AppStrings.swwta, Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Snackbar.make(findViewById(ViewIds.content_missing_paper), AppStrings.swwta, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.LOGD(logTag, "onErrorResponse: " + error.getMessage());
                        // A missing connection gets its own message; timeouts, server errors and
                        // every other failure fall to the generic one.
                        if (error instanceof NoConnectionError) {
                            Snackbar.make(findViewById(ViewIds.content_missing_paper), MissingPaperActivity.this.getString(AppStrings.no_net), Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(findViewById(ViewIds.content_missing_paper), AppStrings.swwta, Snackbar.LENGTH_SHORT).show();
                        }
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("subject", subject);
                params.put("message", msg);
                // User parameters are added last, so a key of the same name from UserManager
                // replaces subject or message.
                params.putAll(new UserManager(MissingPaperActivity.this).getParamsToSend());
                return params;
            }
        };

        request.setTag(logTag);
        // The first attempt gets a 25000 ms timeout. Volley's default retry count and backoff
        // multiplier are both 1, which gives one retry whose timeout grows to 50000 ms. The dialog
        // can therefore stay up for over a minute in the worst case.
        request.setRetryPolicy(new DefaultRetryPolicy(25 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        new VolleySingleton(this).addToRequestQueue(request);
    }

    private void submitMissingPaper() {
        // Only blank or whitespace-only input is rejected; the field shows an error marker and
        // nothing is sent.
        if (paperDateEdit.getText().toString().trim().length() == 0) {
            paperDateEdit.setError("Field cannot be empty");
            return;
        } else {
            // Builds a newline-separated body, e.g. typed "end-semester paper" with subject
            // "Maths" starts "end-semester paper\nSubject : Maths\nSemester : ", followed by the
            // course and app name lines.
            String data = paperDateEdit.getText().toString().trim() + "\nSubject : " + subjectName + "\nSemester : " + prefs.getString("product_name", "") + "\nCourse : " + prefs.getString("course_name", "") + "\nApp Name : " + getString(AppStrings.app_name) + "\n";
            sendMessage(data, "Message on Missing Paper Page");
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_missing_paper);
        setSupportActionBar(findViewById(ViewIds.toolbar));
        subjectName = getIntent().getStringExtra("subject_name");
        TextView subText = findViewById(ViewIds.subject_name);
        subText.setText(subjectName);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        TextView courseText = findViewById(ViewIds.course_name);
        courseText.setText(prefs.getString("course_name", ""));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        paperDateEdit = findViewById(ViewIds.paper_date);
        findViewById(ViewIds.missing_paper_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMissingPaper();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps the dialog from outliving its window. Cancelling the tagged
        // request stops its listeners from running against a destroyed activity.
        dismissProgress();
        new VolleySingleton(this).cancelPendingRequests(logTag);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The Up arrow closes the screen; any other item is also reported as handled.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return true;
    }
}
