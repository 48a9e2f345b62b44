/*
 * Downloads JSON with Volley, writes it into DatabaseManager, and announces the result with a
 * broadcast. Each public method builds a URL and an Answer that maps the JSON into table rows.
 * fetch sends the request, runs the Answer on success, then broadcasts the action with output 1; a
 * network error or a JSONException goes to fail instead, which logs, shows the message in the
 * optional message view and broadcasts 0. Rows already saved before a JSONException stay in the
 * database, so a 0 can follow a partial store. Callers listen for the action string to learn when
 * to reload from the database.
 */
package api.stupidsid.studyresources.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import api.stupidsid.studyresources.AppStrings;
import api.stupidsid.studyresources.database.DatabaseManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads courses, a semester's subjects and papers, and a subject's syllabus, stores them
 * through DatabaseManager and broadcasts "COURSE", "SUB" or "syllabus" with the extra "output": 1
 * once stored, 0 when the download or its answer failed.
 */
public class DataExtractor {

    /**
     * Used both as the log tag and as the tag the requests are queued under.
     */
    private static final String TAG = DataExtractor.class.getSimpleName();
    private Context context;
    /**
     * Receives the product buy link written by getProductDetails.
     */
    private SharedPreferences prefs;
    private DatabaseManager database;
    /**
     * Shows a failure's message; null when the caller gave none.
     */
    private TextView messageView;

    public DataExtractor(Context context, SharedPreferences prefs) {
        this(context, prefs, null);
    }

    public DataExtractor(Context context, SharedPreferences prefs, TextView messageView) {
        this.context = context;
        this.prefs = prefs;
        this.messageView = messageView;
        this.database = new DatabaseManager(context);
    }

    /**
     * Stores the courses, with each course's semesters, for the institute, or all courses when no
     * institute is known. A refresh skips Volley's cache.
     */
    public void getCourseDetails(String instituteId, boolean refresh) {
        Uri.Builder url = Uri.parse(Constants.domainUrl + "/courses.json").buildUpon();
        // A null or empty institute id leaves out the filter parameter.
        if (instituteId != null && !instituteId.isEmpty()) {
            url.appendQueryParameter(Constants.INSTITUTE_ID, instituteId);
        }
        fetch(url.toString(), null, null, refresh, "COURSE", new Answer() {
            @Override
            public void store(JSONObject answer) throws JSONException {
                // A missing "courses" array throws JSONException, which fetch turns into a failure
                // broadcast.
                JSONArray courses = answer.getJSONArray("courses");
                for (int i = 0; i < courses.length(); i++) {
                    JSONObject course = courses.getJSONObject(i);
                    database.save(Constants.COURSE_TABLE, columns(course, Constants.COURSE_ID,
                            Constants.INSTITUTE_ID, Constants.INSTITUTE_NAME, Constants.INSTITUTE_ABBR,
                            Constants.COURSE_NAME, Constants.COURSE_ABBR, Constants.COURSE_DEGREE,
                            Constants.IS_ELECTIVE, Constants.CURRENT_SYLL_SCHEME,
                            Constants.INSTITUTE_COURSE_ID, Constants.BOOKMARKS_COUNT));
                    // optJSONArray returns null when "semesters" is missing or is not an array,
                    // and the loop then stores no semesters for that course.
                    JSONArray semesters = course.optJSONArray("semesters");
                    for (int j = 0; semesters != null && j < semesters.length(); j++) {
                        ContentValues semester = columns(semesters.getJSONObject(j), Constants.SEMESTER_ID,
                                Constants.SEMESTER_NAME, Constants.TERM_TITLE, Constants.PRODUCT_ID);
                        // The parent's course_id is added so that getSemesters can find these
                        // rows. getString throws when the course has no course_id; the course row
                        // itself has already been saved by then.
                        semester.put(Constants.COURSE_ID, course.getString(Constants.COURSE_ID));
                        database.save(Constants.SEMESTER_TABLE, semester);
                    }
                }
            }
        });
    }

    /**
     * Stores a semester's subjects with their question papers, and keeps its buy link under
     * Constants.PREF_PRODUCT_BUY_LINK.
     */
    public void getProductDetails(final String productId, String email, String authKey) {
        // Product requests always pass refresh as true, so Volley neither reads nor stores a
        // cached copy. The product id is URL-encoded into the path.
        fetch(Constants.domainUrl + "/products/" + Uri.encode(productId) + ".json", email, authKey, true, "SUB", new Answer() {
            @Override
            public void store(JSONObject answer) throws JSONException {
                JSONObject product = answer.getJSONObject("product");
                JSONArray subjects = product.getJSONArray("subjects");
                for (int i = 0; i < subjects.length(); i++) {
                    JSONObject subject = subjects.getJSONObject(i);
                    ContentValues row = columns(subject, Constants.SUBJECT_ID, Constants.SUBJECT_NAME,
                            Constants.SUBJECT_ABBR, Constants.SUB_QP_COUNT, Constants.SUBJECT_SHOWS_BUY_SOLUTIONS,
                            Constants.EXAM_DATE, Constants.SYLLABUS_SCHEME, Constants.MODULES_COUNT,
                            Constants.BOOKS_COUNT, Constants.QP_SOLVED_COUNT, Constants.VIVA_ANS_COUNT,
                            Constants.IMP_BOOKMARKS_COUNT, Constants.FREQ_QUES_COUNT,
                            Constants.BOOKS_AVAILABLE, Constants.IS_SOLVING_OPEN);
                    // product_id comes from the argument, not from the JSON, so that
                    // getSubjectsList(productId) matches these rows.
                    row.put(Constants.PRODUCT_ID, productId);
                    database.save(Constants.SUBJECTS_TABLE_NAME, row);
                    JSONArray papers = subject.optJSONArray("question_papers");
                    for (int j = 0; papers != null && j < papers.length(); j++) {
                        ContentValues paper = columns(papers.getJSONObject(j), Constants.QP_ID, Constants.QP_URL,
                                Constants.QP_DATE, Constants.QP_IS_SOLVED, Constants.QP_IS_OLD);
                        // Ties each paper to its subject for getQPList. The subject row is saved
                        // before its papers.
                        paper.put(Constants.SUBJECT_ID, subject.getString(Constants.SUBJECT_ID));
                        database.save(Constants.QP_TABLE_NAME, paper);
                    }
                }
                // The link is written only after every subject and paper was stored. A missing
                // "slug" throws there, so the rows are kept but the link is not updated and the
                // broadcast is 0.
                prefs.edit().putString(Constants.PREF_PRODUCT_BUY_LINK,
                        Constants.domainUrl + Constants.BUY_PRODUCT_URL_LINK + product.getString("slug")).apply();
            }
        });
    }

    public void getSubjectWiseSyllabus(final String subjectId, String email, String authKey) {
        fetch(Constants.domainUrl + "/subjects/" + Uri.encode(subjectId) + "/syllabus.json", email, authKey, true, "syllabus", new Answer() {
            @Override
            public void store(JSONObject answer) throws JSONException {
                JSONArray modules = answer.getJSONArray("modules");
                for (int i = 0; i < modules.length(); i++) {
                    ContentValues module = columns(modules.getJSONObject(i), Constants.MODULE_ID,
                            Constants.MODULE_LABEL, Constants.MODULE_NAME, Constants.MODULE_HOURS,
                            Constants.MODULE_CONTENT);
                    // subject_id is half of the modules table's key, so a repeated download
                    // replaces this subject's modules one by one.
                    module.put(Constants.SUBJECT_ID, subjectId);
                    database.save(Constants.MODULES_TABLE_NAME, module);
                }
            }
        });
    }

    /**
     * The per-request step that turns a parsed answer into database rows. Throwing JSONException
     * makes fetch report a failure.
     */
    private interface Answer {
        void store(JSONObject answer) throws JSONException;
    }

    /**
     * The named fields of a JSON object as text; a JSON null is kept as "null".
     */
    private static ContentValues columns(JSONObject object, String... names) {
        ContentValues values = new ContentValues();
        for (String name : names) {
            // Keys that are missing from the object are left out, so REPLACE in save sets those
            // columns to NULL. Values are converted to text, for example 12 becomes "12" and true
            // becomes "true".
            if (object.has(name)) {
                values.put(name, object.optString(name));
            }
        }
        return values;
    }

    private void broadcast(String action, int output) {
        // The intent names only an action and has no target, so any receiver registered for
        // "COURSE", "SUB" or "syllabus" gets it.
        context.sendBroadcast(new Intent(action).putExtra("output", output));
    }

    private void fail(String action, String message) {
        LogUtils.LOGD(TAG, action + " failed: " + message);
        if (messageView != null) {
            // Volley delivers its callbacks on the main thread, which is what lets this update a
            // view directly.
            messageView.setText(message);
        }
        broadcast(action, 0);
    }

    /**
     * GETs the url, with Basic auth from email and key when an email is given, and hands the
     * answer to answer.store before broadcasting the action.
     */
    private void fetch(String url, final String email, final String authKey, boolean refresh,
                       final String action, final Answer answer) {
        LogUtils.LOGD(TAG, "fetching url " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body that is not a JSON object throws JSONException here, before
                            // anything is stored.
                            answer.store(new JSONObject(response));
                            broadcast(action, 1);
                        } catch (JSONException e) {
                            fail(action, context.getString(AppStrings.swwta));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only NoConnectionError gets the no-network text; timeouts, server errors
                        // and other Volley errors all get swwta.
                        fail(action, context.getString(error instanceof NoConnectionError ? AppStrings.no_net : AppStrings.swwta));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Without an email no Authorization header is sent. With one, for example "user"
                // and key "k", the header carries "Basic " plus the Base64 of "user:k"; a null key
                // is formatted as the text "null".
                if (email != null) {
                    String creds = String.format("%s:%s", email, authKey);
                    // NO_WRAP keeps the encoded value on one line, because a line break inside a
                    // header value would break the header.
                    headers.put("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
                }
                return headers;
            }
        };
        // With shouldCache false, Volley sends the request straight to the network queue, skipping
        // both the cache lookup and the cache write.
        request.setShouldCache(!refresh);
        new VolleySingleton(context).addToRequestQueue(request, TAG);
    }
}
