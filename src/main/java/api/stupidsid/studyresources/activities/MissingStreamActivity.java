/*
 * Collects a request for a missing stream from the typed stream, college, name and contact, adds
 * the user's email and the app name, and POSTs it as a contact message through Volley. Submission
 * starts in onClickSubmitMissingCourse, which checks the first two fields and then calls
 * sendMessage. A non-cancelable progress dialog covers the form while the request runs. A saved
 * reply closes the screen, and anything else shows a snackbar on the root view. Requests carry the
 * "SomethingMissing" tag, which onDestroy uses to cancel them.
 */
package api.stupidsid.studyresources.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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

public class MissingStreamActivity extends AppCompatActivity {
    /**
     * Name and contact are optional and are copied untrimmed into the message.
     */
    private EditText subjectEdit, collegeEdit, nameEdit, contactEdit;
    private ProgressDialog progressDialog;


    private void sendMessage(final String msg, final String subject) {
        // Kept in a field, so onDestroy can dismiss it when the request is cancelled there.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(AppStrings.sending_your_feedback));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        final String url = Constants.domainUrl + Constants.CONTACT_MESSAGES_API;
        LogUtils.LOGD("SomethingMissing", "test " + url);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.LOGD("SomethingMissing", "onResponse: " + response);
                        // Dismissed before parsing, so every response path clears the dialog.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a saved flag of true closes the screen. A JSON parse failure
                            // shows the generic error, and the form stays open.
                            if (jsonObject.getJSONObject("contactMessage").getBoolean("saved")) {
                                Toast.makeText(MissingStreamActivity.this, "Message Sent", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Snackbar.make(findViewById(ViewIds.rootview), AppStrings.swwta, Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Snackbar.make(findViewById(ViewIds.rootview), AppStrings.swwta, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.LOGD("SomethingMissing", "onErrorResponse: " + error.getMessage());
                        // Separates a missing connection from every other Volley failure, such as
                        // timeouts or server errors.
                        if (error instanceof NoConnectionError) {
                            Snackbar.make(findViewById(ViewIds.rootview), MissingStreamActivity.this.getString(AppStrings.no_net), Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(findViewById(ViewIds.rootview), AppStrings.swwta, Snackbar.LENGTH_SHORT).show();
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
                // Added after subject and message, so matching keys from UserManager override
                // them.
                params.putAll(new UserManager(MissingStreamActivity.this).getParamsToSend());
                return params;
            }
        };

        request.setTag("SomethingMissing");
        // Same budget as the missing paper form: 25000 ms for the first attempt, then one default
        // retry whose timeout the default backoff multiplier doubles to 50000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(25 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        new VolleySingleton(this).addToRequestQueue(request);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Its public (View) signature is the shape an XML onClick attribute requires. Checks run in
     * field order and stop at the first blank field, so only one error marker shows at a time.
     */
    public void onClickSubmitMissingCourse(View view) {
        if (subjectEdit.getText().toString().trim().length() == 0) {
            subjectEdit.setError("Field cannot be empty");
            return;
        } else if (collegeEdit.getText().toString().trim().length() == 0) {
            collegeEdit.setError("No College Name found");
            return;
        } else {
            // Example: stream "BSc IT" and college "City College" give "Missing Stream : BSc IT
            // \nCollege : City College \nName : ...", with a space before each line break. The
            // email comes from UserManager, not from the form.
            String data = "Missing Stream : " + subjectEdit.getText().toString() + " \nCollege : " + collegeEdit.getText().toString() + " \nName : " + nameEdit.getText().toString() + " \nEmail : " + new UserManager(this).getUserEmail() +  " \nContact : " + contactEdit.getText().toString() + " \n\nApp Name : " + getString(AppStrings.app_name) + "\n";
            LogUtils.LOGD("SomethingMissing", data);
            sendMessage(data, "Message on Missing Stream Page");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_missing_stream);
        setSupportActionBar(findViewById(ViewIds.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        subjectEdit = findViewById(ViewIds.error_edittext);
        collegeEdit = findViewById(ViewIds.college_name_edt);
        nameEdit = findViewById(ViewIds.your_name_edt);
        contactEdit = findViewById(ViewIds.contact_number_edt);
        findViewById(ViewIds.submit_error_button);
        LogUtils.LOGD("SomethingMissing", "APP_NAME is  " + getApplicationContext().getString(AppStrings.app_name));
    }



    @Override
    protected void onDestroy() {
        // The dialog is null when the form was never submitted.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Cancelling the tagged request stops its listeners from touching views of this finished
        // activity.
        new VolleySingleton(this).cancelPendingRequests("SomethingMissing");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Up closes the screen; other items are consumed by returning true.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return true;
    }
}
