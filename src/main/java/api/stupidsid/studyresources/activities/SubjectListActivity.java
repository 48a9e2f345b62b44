/*
 * Shows the subjects of one product in a RecyclerView. onCreate copies the product id and name
 * from the launching intent into the default preferences and registers the user profile with the
 * server. It then either loads cached subjects from DatabaseManager with SubjectsLoadTask or asks
 * DataExtractor to fetch them; a fetch reports back through a "SUB" broadcast whose "output" extra
 * decides whether SubjectsLoadTask runs. The first launch also stores and posts three welcome
 * notifications, and later launches may show a rating card whose dislike reasons are posted as
 * feedback with Volley. The subject and notification data set from outside are handed to the
 * adapter after permission or activity results.
 */
package api.stupidsid.studyresources.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.stupidsid.studyresources.AppStrings;
import api.stupidsid.studyresources.ColorRes;
import api.stupidsid.studyresources.Drawable;
import api.stupidsid.studyresources.LayoutIds;
import api.stupidsid.studyresources.MenuIds;
import api.stupidsid.studyresources.Mipmap;
import api.stupidsid.studyresources.RequestPermissionActivity;
import api.stupidsid.studyresources.ViewIds;
import api.stupidsid.studyresources.adapters.SubjectListAdapter;
import api.stupidsid.studyresources.database.DatabaseManager;
import api.stupidsid.studyresources.model.SchoolDetails;
import api.stupidsid.studyresources.utils.DataExtractor;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectListActivity extends AppCompatActivity {
    /**
     * Used as the log tag and as the Volley tag on the feedback request, so onDestroy can cancel
     * that request by this value.
     */
    private static final String TAG = SubjectListActivity.class.getSimpleName();
    /**
     * The "output" extra value in the "SUB" broadcast that means the fetch succeeded; any other
     * value, including a missing extra read as 0, shows the network toast instead.
     */
    private static int outputSuccess = 1;
    /**
     * Created only on Android O and above inside showNotification, and registered with the manager
     * just before each notify.
     */
    NotificationChannel notificationChannel;
    private SubjectListAdapter adapter;
    private BroadcastReceiver receiver;
    private DatabaseManager databaseManager;
    private SharedPreferences preferences;
    private TextView emptyView;
    private RecyclerView subjectsRecycler;
    /**
     * Filled from the intent extras in onCreate, then used for database lookups, fetches and the
     * subject load task.
     */
    private String productId = "", productName = "";
    /**
     * Set from outside through setNotificationData and passed to the adapter by updateAdapter;
     * null until something sets it.
     */
    public ArrayList<HashMap<String, String>> notificationData;
    private View completeRatingLayout;
    private ProgressDialog progressDialog;
    private UserManager userManager;
    /**
     * Counts back presses for the two-press exit; the shown code never resets it, so after the
     * first press every later press goes to the home screen.
     */
    private int backPressCount = 0;
    /**
     * Set through setSubject and read by updateAdapter and by the permission result that opens a
     * subject; null until set.
     */
    public SchoolDetails subject;
    /**
     * Channel id given both to the notification builder and to the channel created on Android O
     * and above.
     */
    String channelId = "channel_01";
    String channelName = "api";

    /**
     * Posts one notification from a map with the notif_title, notif_content, notif_id and
     * notif_time keys. Tapping it starts a two-intent stack, with the subject list below
     * NotificationActivity, so back from the notifications screen lands on the list. Title and
     * content must be non-empty, because substring(0, 1) throws on an empty string, and notif_id
     * must parse as an int; both steps run before the try block.
     */
    private void showNotification(HashMap<String, String> notificationMap) {
        Intent mainIntent = new Intent(this, SubjectListActivity.class);
        // Reads the product from preferences rather than the fields, so the relaunched list opens
        // the product saved most recently.
        mainIntent.putExtra("product_id", preferences.getString("product_id", ""));
        mainIntent.putExtra("product_name", preferences.getString("product_name", ""));
        // NEW_TASK with CLEAR_TASK replaces whatever task exists, so the list and notifications
        // screen become the only activities.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String title = notificationMap.get("notif_title");
        // Upper-cases only the first character, so "new papers" becomes "New papers" and the rest
        // is left unchanged.
        title = title.substring(0, 1).toUpperCase(Locale.ENGLISH) + title.substring(1);
        String content = notificationMap.get("notif_content");
        content = content.substring(0, 1).toUpperCase(Locale.ENGLISH) + content.substring(1);
        // The content is parsed as HTML and then flattened with toString, so tags such as bold are
        // dropped from the body and the expanded text, while the title keeps its spans.
        String shortContent = toHtml(content).toString();
        Intent notifyIntent = new Intent(this, NotificationActivity.class);
        LogUtils.LOGD(TAG, "ID to show notification " + notificationMap.get("notif_id"));
        Intent[] intents = new Intent[]{mainIntent, notifyIntent};
        // Using notif_id as the request code gives each notification its own PendingIntent;
        // posting the same id again replaces the extras because of FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent =
                PendingIntent.getActivities(this, Integer.parseInt(notificationMap.get("notif_id")),
                        intents, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, channelId);
            // A later setSmallIcon call on the same builder sets a different icon, and the last
            // call is the one used.
            builder.setSmallIcon(Mipmap.app_logo);
            builder.setAutoCancel(true);
            // The LED colour is the primary colour, on for 1000 ms and off for 1000 ms.
            builder.setLights(ContextCompat.getColor(this, ColorRes.colorPrimary), 1000, 1000);
            builder.setColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            builder.setPriority(129);
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from Android O, so older versions skip this and the
            // builder's channel id has no effect there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            }

            builder.setContentTitle(toHtml(title));
            builder.setContentText(shortContent);
            builder.setGroupSummary(false);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(shortContent);
            builder.setStyle(bigTextStyle);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(Drawable.ic_library_app_notification);
            // The time is parsed with server_date_format; if parsing fails, parseTimestamp returns
            // 0 and the notification carries the epoch as its time.
            builder.setWhen(parseTimestamp(notificationMap.get("notif_time")));

            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            Notification notification = builder.build();
            // The flags are set on the built Notification, on top of the builder settings, so
            // auto-cancel and the default sound are in the final flags.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            int notificationID = Integer.parseInt(notificationMap.get("notif_id"));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // The platform allows creating a channel whose id already exists, in which case it
                // updates that channel, so calling this for every notification is allowed.
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(notificationID, notification);
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the rating card and restores the answer saved in "ShortCutPrefs", so a user who
     * already pressed yes or no sees the matching follow-up step. With no stored answer, neither
     * branch runs and the first question stays visible. The third checkbox shows or hides the
     * free-text reason field.
     */
    private void setupRatingFeedback() {
        completeRatingLayout.setVisibility(View.VISIBLE);
        // This local reads the "ShortCutPrefs" file and hides the field, which holds the default
        // preferences.
        SharedPreferences preferences = getSharedPreferences("ShortCutPrefs", MODE_PRIVATE);
        // The default "" matches neither "yes" nor "no", so a missing answer leaves the layout as
        // inflated.
        if (preferences.getString("did_you_like_app", "").equals("yes")) {
            findViewById(ViewIds.did_you_like_the_app).setVisibility(View.GONE);
            findViewById(ViewIds.liked_app).setVisibility(View.VISIBLE);
        } else if (preferences.getString("did_you_like_app", "").equals("no")) {
            findViewById(ViewIds.did_you_like_the_app).setVisibility(View.GONE);
            findViewById(ViewIds.not_liked_app).setVisibility(View.VISIBLE);
        }

        CheckBox cb3 = findViewById(ViewIds.checkBox3);
        final EditText otherFeedback = findViewById(ViewIds.other_feedback);
        cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    otherFeedback.setVisibility(View.VISIBLE);
                    // Focus is requested before showSoftInput because the keyboard only opens for
                    // a focused view.
                    otherFeedback.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(findViewById(ViewIds.other_feedback), 0);
                } else {
                    otherFeedback.setVisibility(View.GONE);
                    // Clearing the text means the field is empty again if the box is checked
                    // later.
                    otherFeedback.setText("");
                }
            }
        });

        TextView didYouLikeTheAppTextView = findViewById(ViewIds.did_you_find_this_helpful);
        // The prompt string is formatted with the app name as its argument.
        didYouLikeTheAppTextView.setText(getString(AppStrings.liked_app_text, getString(AppStrings.app_name)));
    }

    /**
     * Builds the map for welcome notification id 1, using the same keys that showNotification and
     * DatabaseManager.insertNotifications read. The timestamp is one second before now, formatted
     * in GMT. Together with the second notification (now) and the reminder (two seconds earlier),
     * this sets their relative times: at 10:00:10 GMT the three get 10:00:09, 10:00:10 and
     * 10:00:08.
     */
    private HashMap<String, String> buildInitialNotification() {
        HashMap<String, String> notificationMap = new HashMap<>();
        notificationMap.put("notif_title", getString(AppStrings.initial_notification_title));
        UserManager userManager = new UserManager(this);
        String userName = userManager.getUserName();
        // The user name from UserManager is the format argument of the subtitle string.
        notificationMap.put("notif_content", getString(AppStrings.initial_notification_sub_title, userName));
        notificationMap.put("notif_id", Integer.toString(1));
        // Stored as unread so the menu's notification icon shows the unread state.
        notificationMap.put("notif_unread", "1");
        long currentTime = Calendar.getInstance().getTimeInMillis();
        Date date = new Date(Calendar.getInstance().getTimeInMillis() - 1000);
        SimpleDateFormat df = new SimpleDateFormat(getString(AppStrings.notification_timestamp_format), Locale.getDefault());
        // The timestamp is formatted in GMT, whatever the device's time zone.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateString = df.format(date);
        notificationMap.put("notif_time", dateString);
        LogUtils.LOGD("spl-test", "timeStamp of message is " + dateString);
        return notificationMap;
    }

    /**
     * Builds notification id 2, titled with the app name and stamped with the current time in GMT.
     */
    private HashMap<String, String> buildSecondNotification() {
        HashMap<String, String> notificationMap = new HashMap<>();
        notificationMap.put("notif_title", getString(AppStrings.second_notification_title, getString(AppStrings.app_name)));
        notificationMap.put("notif_content", getString(AppStrings.second_notification_sub_title));
        notificationMap.put("notif_id", Integer.toString(2));
        notificationMap.put("notif_unread", "1");
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat(getString(AppStrings.notification_timestamp_format), Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateString = df.format(date);
        notificationMap.put("notif_time", dateString);
        LogUtils.LOGD("spl-test", "timeStamp of message is " + dateString);
        return notificationMap;
    }

    /**
     * Builds reminder notification id 3 with fixed English text, stamped two seconds before now in
     * GMT.
     */
    private HashMap<String, String> buildReminderNotification() {
        HashMap<String, String> notificationMap = new HashMap<>();
        notificationMap.put("notif_title", "Never miss out on Important notifications for you!");
        notificationMap.put("notif_content", "Some devices block notifications for apps by default. Make sure you don't miss out on updates.");
        notificationMap.put("notif_id", Integer.toString(3));
        notificationMap.put("notif_unread", "1");
        Date date = new Date(Calendar.getInstance().getTimeInMillis() - (2 * 1000));
        SimpleDateFormat df = new SimpleDateFormat(getString(AppStrings.notification_timestamp_format), Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateString = df.format(date);
        notificationMap.put("notif_time", dateString);
        LogUtils.LOGD("spl-test", "timeStamp of message is " + dateString);
        return notificationMap;
    }

    /**
     * Restarts the adapter's paper download with the stored subject and notification data; nothing
     * happens until SubjectsLoadTask has created the adapter.
     */
    private void updateAdapter() {
        if (adapter != null)
            adapter.downloadPapers(getSubject(), getNotificationData());
    }

    /**
     * Converts a server-format time string to epoch milliseconds. A ParseException is printed and
     * 0 is returned. The formatter uses the device's default locale and time zone unless the
     * pattern itself carries a zone.
     */
    private long parseTimestamp(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(AppStrings.server_date_format));
        Date createdAtDate = null;
        long createdAt = 0;
        try {
            createdAtDate = sdf.parse(timestamp);
            createdAt = createdAtDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return createdAt;
    }

    /**
     * Parses HTML into styled text, using the mode-taking overload on Android N and above and the
     * single-argument form on older versions, both with legacy parsing.
     */
    private Spanned toHtml(String html) {
        Spanned result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Replaces the recycler with the no-network layout and wires its retry button. A click while
     * still offline does nothing. A click while online restores the recycler and starts the
     * product fetch again, whose result arrives later through the "SUB" broadcast.
     */
    private void showNoNetworkView() {
        findViewById(ViewIds.no_net_layout).setVisibility(View.VISIBLE);
        findViewById(ViewIds.solutions_recycler).setVisibility(View.GONE);
        findViewById(ViewIds.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userManager.isNetConnected()) {
                    findViewById(ViewIds.no_net_layout).setVisibility(View.GONE);
                    findViewById(ViewIds.solutions_recycler).setVisibility(View.VISIBLE);
                    DataExtractor dataExtractor = new DataExtractor(SubjectListActivity.this, preferences);
                    // The fetch is only started while the activity is neither finishing nor
                    // destroyed, so no callback is set up for a dying screen.
                    if (!isFinishing() && !isDestroyed()) {
                        dataExtractor.getProductDetails(productId, userManager.getUserEmail(), userManager.getUserAuthKey());
                    }
                }
            }
        });
    }

    /**
     * Posts dislike feedback to the contact messages endpoint behind a modal dialog that cannot be
     * cancelled. The response must hold contactMessage.saved; true shows a toast and false a
     * generic snackbar, and in both cases the card is hidden and the rating is marked given. A
     * JSON error is only printed, which leaves the card visible and the rating unrecorded.
     */
    private void sendFeedback(final String feedbackForm) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(AppStrings.sending_your_feedback));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest contactMessagePostRequest = new StringRequest(
                Request.Method.POST,
                Constants.domainUrl + Constants.CONTACT_MESSAGES_API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.LOGD(TAG, "onResponse: " + response);
                        // The dialog is dismissed before parsing, so a malformed response cannot
                        // leave it on screen.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject responseJsonObject = new JSONObject(response);
                            JSONObject contactMessageJson = responseJsonObject.getJSONObject("contactMessage");
                            boolean statusCodeContactMessage = contactMessageJson.getBoolean("saved");
                            if (statusCodeContactMessage) {
                                Toast.makeText(SubjectListActivity.this, "Message Sent", Toast.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(findViewById(ViewIds.rootviewSubjects), AppStrings.swwta, Snackbar.LENGTH_SHORT).show();
                            }
                            // The card is hidden even when saved is false.
                            completeRatingLayout.setVisibility(View.GONE);
                            userManager.setRatingIsGiven();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD(TAG, "onErrorResponse: " + error.getMessage());
                // Only a NoConnectionError gets the no-network message. Every other error shows the
                // generic one.
                if (error instanceof NoConnectionError) {
                    Snackbar.make(findViewById(ViewIds.rootviewSubjects), getString(AppStrings.no_net), Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(findViewById(ViewIds.rootviewSubjects), AppStrings.swwta, Snackbar.LENGTH_SHORT).show();
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }) {
            // The form sends subject and message first and then adds UserManager's parameters, so
            // a UserManager key with the same name would replace these values.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("subject", "Message on Negative Feedback Page");
                params.put("message", feedbackForm);
                params.putAll(new UserManager(SubjectListActivity.this).getParamsToSend());
                return params;
            }
        };
        // The tag lets onDestroy cancel this request if the screen closes while it is pending.
        contactMessagePostRequest.setTag(TAG);
        // Starts with a 25 000 ms timeout and uses the library's default retry count and backoff
        // multiplier.
        contactMessagePostRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        new VolleySingleton(this).addToRequestQueue(contactMessagePostRequest);
    }

    /**
     * Stores the data that updateAdapter later passes to the adapter's download.
     */
    public void setNotificationData(ArrayList<HashMap<String, String>> notificationData) {
        this.notificationData = notificationData;
    }

    /**
     * Stores the subject that updateAdapter and the permission result later pass to the adapter.
     */
    public void setSubject(SchoolDetails subject) {
        this.subject = subject;
    }

    /**
     * Wraps the base context with ViewPump so that view inflation in this activity goes through
     * ViewPump's interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Handles the return from RequestPermissionActivity, which is started with request code 937
     * when a permission is denied. RESULT_OK retries the download through updateAdapter; a cancel
     * is only logged, and other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 937) {
            if (resultCode == RESULT_OK) {
                LogUtils.LOGD(TAG, " RESULT_OK");
                updateAdapter();
            }
            if (resultCode == RESULT_CANCELED) {
                LogUtils.LOGD(TAG, " RESULT_CANCELED");
            }
        }
    }

    /**
     * The first press shows a hint and counts it. Later presses start the home screen instead of
     * finishing, so the activity stays in its task rather than being destroyed.
     */
    @Override
    public void onBackPressed() {
        if (backPressCount >= 1) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            Snackbar.make(findViewById(ViewIds.rootviewSubjects), "Press back once again to exit", Snackbar.LENGTH_SHORT).show();
            backPressCount++;
        }
    }

    /**
     * Only when online: marks the rating as given, then opens the app's page through the market:
     * scheme. If no activity handles that scheme, it falls back to the store's web page. When
     * offline it shows a toast and records nothing.
     */
    public void onClickGoToPlayStore(View view) {
        if (userManager.isNetConnected()) {
            // The rating is marked given before the store opens, so it counts even if the user
            // leaves without rating.
            userManager.setRatingIsGiven();
            String packageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
            completeRatingLayout.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves "no" in "ShortCutPrefs" so setupRatingFeedback opens at the dislike form next time,
     * then switches to that form. Unlike the yes button, this needs no connection.
     */
    public void onClickNoButton(View view) {
        SharedPreferences preferences = getSharedPreferences("ShortCutPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("did_you_like_app", "no");
        editor.apply();
        findViewById(ViewIds.did_you_like_the_app).setVisibility(View.GONE);
        findViewById(ViewIds.not_liked_app).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the card, tells UserManager about the deferral and increments RATE_LATER_CLICKED_COUNT
     * in "ShortCutPrefs". A missing count starts at 0, so the first click stores 1 and a stored 2
     * becomes 3.
     */
    public void onClickRateLater(View view) {
        userManager.clickedOnRateLater();
        completeRatingLayout.setVisibility(View.GONE);
        SharedPreferences preferences = getSharedPreferences("ShortCutPrefs", MODE_PRIVATE);
        int noOfTimesUserClickedRateLater = preferences.getInt("RATE_LATER_CLICKED_COUNT", 0);
        noOfTimesUserClickedRateLater++;
        preferences.edit().putInt("RATE_LATER_CLICKED_COUNT", noOfTimesUserClickedRateLater).apply();
    }

    /**
     * Collects the checked reasons into one message, one line per reason. For example, with the
     * first box checked and "too slow" typed in the other field, it builds "Reason : <first box
     * text>\nOther Reason : too slow\n". A checked third box with blank text stops the whole
     * submission, even if other boxes are checked. With nothing checked it only shows a toast.
     */
    public void onClickSubmitButton(View v) {
        hideKeyboard();
        SharedPreferences preferences = getSharedPreferences("ShortCutPrefs", MODE_PRIVATE);
        CheckBox cb1 = findViewById(ViewIds.checkBox);
        CheckBox cb2 = findViewById(ViewIds.checkBox2);
        CheckBox cb3 = findViewById(ViewIds.checkBox3);
        String sendingContent = "";
        if (cb1.isChecked()) {
            sendingContent += "Reason : " + cb1.getText() + "\n";
        }

        if (cb2.isChecked()) {
            sendingContent += "Reason : " + cb2.getText() + "\n";
        }

        if (cb3.isChecked()) {
            EditText otherFeedback = findViewById(ViewIds.other_feedback);
            // The text is trimmed, so text made only of spaces counts as empty.
            String otherReasonText = otherFeedback.getText().toString().trim();
            if (otherReasonText.length() == 0) {
                Toast.makeText(this, "Uh Oh! You forgot to write something.", Toast.LENGTH_SHORT).show();
                return;
            }

            sendingContent += "Other Reason : " + otherReasonText + "\n";
        }

        if (sendingContent.length() > 0) {
            LogUtils.LOGD(TAG, "sending text is " + sendingContent);
            if (userManager.isNetConnected()) {
                // The body starts with the same phrase that sendFeedback also sends as the subject
                // parameter.
                String messageToSend = "Message on Negative Feedback Page \n" + sendingContent;
                LogUtils.LOGD(TAG, "Data Sent to Server\n" + messageToSend);
                sendFeedback(messageToSend);
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } else {
            LogUtils.LOGD(TAG, "did not choose any option in Feedback");
            Toast.makeText(this, "Please select at least one option", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only when online: saves "yes" in "ShortCutPrefs" and shows the liked-app step, which leads
     * to the store button. When offline nothing is saved.
     */
    public void onClickYesButton(View view) {
        if (userManager.isNetConnected()) {
            SharedPreferences preferences = getSharedPreferences("ShortCutPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("did_you_like_app", "yes");
            editor.apply();
            findViewById(ViewIds.did_you_like_the_app).setVisibility(View.GONE);
            findViewById(ViewIds.liked_app).setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both branches read the product from the intent, save it to preferences, set is_first to
     * false, register the profile and choose between the cache and a fetch. The first-launch
     * branch checks connectivity before fetching and posts the welcome notifications. The
     * later-launch branch fetches without a connectivity check and may show the rating card. Both
     * register the broadcast receiver.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.LOGD(TAG, "ON CREATE");
        preferences = PreferenceManager.getDefaultSharedPreferences(SubjectListActivity.this);
        userManager = new UserManager(this);
        // Increments the counter that UserManager.checkIfRateUsShouldBeShown uses later in the
        // later-launch branch.
        userManager.incrementCounterForRateUs();

        // A missing flag defaults to true, so only a device that has never finished this step
        // takes the first branch.
        boolean isFirstTimeLoggedIn = preferences.getBoolean("is_first", true);
        if (isFirstTimeLoggedIn) {
            setContentView(LayoutIds.activity_subject_list);
            subjectsRecycler = findViewById(ViewIds.solutions_recycler);
            subjectsRecycler.setNestedScrollingEnabled(false);
            subjectsRecycler.setLayoutManager(new LinearLayoutManager(this));
            completeRatingLayout = findViewById(ViewIds.complete_rating_layout);
            productId = getIntent().getStringExtra("product_id");
            productName = getIntent().getStringExtra("product_name");

            // Saved so that notification intents, which read the product from preferences, reopen
            // this same product.
            preferences.edit().putString("product_id", productId).apply();
            preferences.edit().putBoolean("sem_selected", true).apply();
            preferences.edit().putString("product_name", productName).apply();
            // Setting is_first to false sends every later onCreate to the else branch.
            preferences.edit().putBoolean("is_first", false).apply();
            // UserManager's product id is set here because registerUserProfile reads it when
            // building its form parameters.
            userManager.setProductId(productId);
            registerUserProfile();
            databaseManager = new DatabaseManager(this);
            emptyView = findViewById(ViewIds.subject_empty_view);
            // stale_data defaults to true, so a product seen for the first time is fetched. It is
            // set to false before the fetch, so the next launch uses the cache whenever the
            // database holds subjects for the product.
            boolean isStaleData = preferences.getBoolean("stale_data", true);
            if (databaseManager.isProductIdInSubjects(productId) && !isStaleData) {
                new SubjectsLoadTask().execute();
            } else {
                preferences.edit().putBoolean("stale_data", false).apply();
                if (userManager.isNetConnected()) {
                    Log.d(TAG, "Extracting data");
                    DataExtractor dataExtractor = new DataExtractor(SubjectListActivity.this, preferences);
                    if (!isFinishing() && !isDestroyed()) {
                        dataExtractor.getProductDetails(productId, userManager.getUserEmail(), userManager.getUserAuthKey());
                    }
                } else {
                    // When offline on the first launch, the no-network layout is shown and its
                    // retry button starts the fetch later.
                    showNoNetworkView();
                }
            }
            // Each notification is built separately for storing and for posting, so the stored and
            // posted maps are separate objects with their own timestamps.
            databaseManager.insertNotifications(buildInitialNotification());
            databaseManager.insertNotifications(buildSecondNotification());
            databaseManager.insertNotifications(buildReminderNotification());
            showNotification(buildInitialNotification());
            showNotification(buildSecondNotification());
            showNotification(buildReminderNotification());

        } else {
            LogUtils.LOGD(TAG, "NOT FIRST USER");
            setContentView(LayoutIds.activity_subject_list);
            getSupportActionBar().hide();
            getSupportActionBar().show();
            setContentView(LayoutIds.activity_subject_list);
            subjectsRecycler = findViewById(ViewIds.solutions_recycler);
            subjectsRecycler.setNestedScrollingEnabled(false);
            subjectsRecycler.setLayoutManager(new LinearLayoutManager(this));
            completeRatingLayout = findViewById(ViewIds.complete_rating_layout);
            productId = getIntent().getStringExtra("product_id");
            productName = getIntent().getStringExtra("product_name");

            preferences.edit().putString("product_id", productId).apply();
            preferences.edit().putBoolean("sem_selected", true).apply();
            preferences.edit().putString("product_name", productName).apply();
            preferences.edit().putBoolean("is_first", false).apply();
            userManager.setProductId(productId);
            // The editor's apply updates the in-memory preferences right away, so this reads the
            // true written just above and registerUserProfile runs.
            boolean isSemesterSelected = preferences.getBoolean("sem_selected", false);
            if (isSemesterSelected) {
                registerUserProfile();
            }
            databaseManager = new DatabaseManager(this);
            emptyView = findViewById(ViewIds.subject_empty_view);
            boolean isStaleData = preferences.getBoolean("stale_data", true);
            if (databaseManager.isProductIdInSubjects(productId) && !isStaleData) {
                new SubjectsLoadTask().execute();
            } else {
                preferences.edit().putBoolean("stale_data", false).apply();
                // This branch starts the fetch without a connectivity check; its outcome comes
                // back through the "SUB" broadcast.
                DataExtractor dataExtractor = new DataExtractor(SubjectListActivity.this, preferences);
                if (!isFinishing() && !isDestroyed()) {
                    dataExtractor.getProductDetails(productId, userManager.getUserEmail(), userManager.getUserAuthKey());
                }
            }

            LogUtils.LOGD(TAG, "CHECKING PERMISSION DONE");
            boolean rateUsShouldBeShown = false;
            // The rating card is only considered on later launches and only when the layout
            // contains the card view.
            if (completeRatingLayout != null) {
                rateUsShouldBeShown = userManager.checkIfRateUsShouldBeShown();
                if (rateUsShouldBeShown) {
                    setupRatingFeedback();
                }
            }
            LogUtils.LOGD(TAG, "LOPER ENDED");
        }

        // Reloads the subject list once the data extractor reports success
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra is read as 0 and treated as a failure.
                int datapassed = intent.getIntExtra("output", 0);
                if (datapassed == outputSuccess) {
                    new SubjectsLoadTask().execute();
                } else {
                    Toast.makeText(SubjectListActivity.this, "Please check your network connection or try again", Toast.LENGTH_SHORT).show();
                }
            }
        };

        registerReceiver(receiver, new IntentFilter("SUB"));
        LogUtils.LOGD(TAG, "ONCREATE ENDED");
    }

    /**
     * Reads the product's subject rows on a background thread and maps each row onto a
     * SchoolDetails. subject_id goes to school, subject_name to degree, qp_count to year,
     * subject_shows_buy_solutions to grade and exam_date to notes, so the adapter must read those
     * same fields. onPostExecute builds the adapter on the UI thread.
     */
    private class SubjectsLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Each load uses a new task instance and so starts with empty lists; the results are not
         * added to an earlier load.
         */
        private ArrayList<HashMap<String, String>> subjectRows = new ArrayList<>();
        private ArrayList<SchoolDetails> subjectModels = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            LogUtils.LOGD(TAG, "INSIDE GetSubjectsData");
            subjectRows = databaseManager.getSubjectsList(productId);
            for (int i = 0; i < subjectRows.size(); i++) {
                SchoolDetails school = new SchoolDetails();
                school.setSchool(subjectRows.get(i).get("subject_id"));
                school.setDegree(subjectRows.get(i).get("subject_name"));
                school.setYear(subjectRows.get(i).get("qp_count"));
                school.setGrade(subjectRows.get(i).get("subject_shows_buy_solutions"));
                school.setNotes(subjectRows.get(i).get("exam_date"));
                subjectModels.add(school);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            LogUtils.LOGD(TAG, "INSIDE onPostExecute");
            // When the activity is finishing, no new adapter is built, and the recycler gets the
            // previous adapter, or null if none exists yet.
            if (!isFinishing() && !isDestroyed()) {
                adapter = new SubjectListAdapter(SubjectListActivity.this, subjectModels,
                        databaseManager, preferences);
            }
            subjectsRecycler.setAdapter(adapter);
            // The profile is registered again with the server after every subject load.
            registerUserProfile();
            // An empty result hides the recycler and shows the empty-state text.
            if (subjectModels.isEmpty()) {
                subjectsRecycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                subjectsRecycler.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            LogUtils.LOGD(TAG, "size of subjects is " + subjectModels.size());
        }

    }

    /**
     * Picks the notification icon from the database's unread state each time the menu is built;
     * onResume invalidates the menu so the icon updates after returning from the notifications
     * screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.main_menu, menu);

        DatabaseManager db = new DatabaseManager(this);
        if (db.isUnreadNotification()) {
            MenuItem item = menu.findItem(ViewIds.notification);
            item.setIcon(Drawable.notification_unread_white);
        } else {
            MenuItem item = menu.findItem(ViewIds.notification);
            item.setIcon(Drawable.notifications_read_white);
        }
        return true;
    }

    /**
     * Dismisses any showing dialog before the window goes away and cancels pending requests tagged
     * with TAG. Only the feedback request carries that tag; the profile request is untagged.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        new VolleySingleton(this).cancelPendingRequests(TAG);
        super.onDestroy();
    }

    /**
     * Change course clears both the semester and course flags, while change semester clears only
     * the semester flag. Both open CoursesListActivity and finish this screen. Refresh fetches
     * when online and otherwise shows the no-network layout. It returns true for every item,
     * including ids that match no branch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences.Editor editor = preferences.edit();
        int id = item.getItemId();

        if (id == ViewIds.change_course) {
            editor.putBoolean("sem_selected", false);
            editor.putBoolean("course_selected", false);
            editor.apply();
            startActivity(new Intent(this, CoursesListActivity.class));
            this.finish();
        } else if (id == ViewIds.change_sem) {
            editor.putBoolean("sem_selected", false);
            editor.apply();
            startActivity(new Intent(this, CoursesListActivity.class));
            this.finish();
        } else if (id == ViewIds.notification) {
            startActivity(new Intent(this, NotificationActivity.class));
        } else if (id == ViewIds.refresh) {
            if (userManager.isNetConnected()) {
                DataExtractor dataExtractor = new DataExtractor(SubjectListActivity.this, preferences);
                if (!isFinishing() && !isDestroyed()) {
                    dataExtractor.getProductDetails(productId, userManager.getUserEmail(), userManager.getUserAuthKey());
                }
            } else {
                showNoNetworkView();
            }
        } else if (id == ViewIds.need_help) {
            Intent i = new Intent(SubjectListActivity.this, NeedHelpActivity.class);
            i.putExtra(NeedHelpActivity.NEED_HELP_CALLED_FROM, NeedHelpActivity.ENTRY_CODE_SUBJECTS_LIST_PAGE);
            startActivity(i);
        } else if (id == ViewIds.share_options) {
            // Shares a plain-text link to the app's store page, built from the package name.
            String dataToBeshared = "Check out this app:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, dataToBeshared);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
        return true;
    }

    /**
     * The receiver is unregistered while the screen is paused, so a "SUB" broadcast sent in that
     * time is not handled here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /**
     * Request code 1232 retries the download through updateAdapter once permission is granted, and
     * 474 opens the stored subject through the adapter, which assumes the adapter already exists.
     * A denial, or an empty result array from an interrupted request, starts
     * RequestPermissionActivity with code 937, and its result arrives in onActivityResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1232: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.LOGD(TAG, " PERMISSION_GRANTED");
                    updateAdapter();
                } else {
                    LogUtils.LOGD(TAG, "PERMISSION DENIED");
                    Intent i = new Intent(this, RequestPermissionActivity.class);
                    startActivityForResult(i, 937);
                }
            }
            break;
            case 474: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.LOGD(TAG, " PERMISSION_GRANTED");
                    adapter.openSubject(getSubject());
                } else {
                    LogUtils.LOGD(TAG, "PERMISSION DENIED");
                    Intent i = new Intent(this, RequestPermissionActivity.class);
                    startActivityForResult(i, 937);
                }
            }
            break;
        }
    }

    /**
     * Registers the receiver again, redraws the adapter's rows so changes made while away show up,
     * and rebuilds the options menu so the unread icon is current.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter("SUB"));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        SubjectListActivity.this.supportInvalidateOptionsMenu();
    }

    /**
     * Safe to call whether or not a dialog was ever created.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public ArrayList<HashMap<String, String>> getNotificationData() {
        return notificationData;
    }

    public SchoolDetails getSubject() {
        return subject;
    }

    /**
     * Hides the keyboard using the root view's window token; if the view is not attached to a
     * window, the token is null and nothing happens.
     */
    public void hideKeyboard() {
        View view = this.findViewById(ViewIds.rootviewSubjects);
        IBinder binder = view.getWindowToken();
        if (binder != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Posts the stored user id and product id to the profile endpoint with HTTP Basic
     * authentication. The response's saved field is read but its value is not used, and a JSON
     * error is only printed. Of all errors, only a missing connection is shown to the user.
     */
    public void registerUserProfile() {
        StringRequest addNewUserRequest = new StringRequest(
                Request.Method.POST,
                Constants.domainUrl + "/userProfiles/add.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseJsonObject = new JSONObject(response);
                            JSONObject userProfileJson = responseJsonObject.getJSONObject("userProfile");
                            userProfileJson.getString("saved");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD("responseE", "onErrorResponse: " + error.getMessage());
                // Errors other than NoConnectionError are logged only, and nothing is shown to the user.
                if (error instanceof NoConnectionError) {
                    Snackbar.make(findViewById(ViewIds.rootviewSubjects), getString(AppStrings.no_net), Snackbar.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The credential is "email:authKey" in Base64, and NO_WRAP keeps the encoding on
                // one line because a header value cannot contain line breaks.
                String auth = "Basic "
                        + Base64.encodeToString(
                        (String.format("%s:%s", userManager.getUserEmail(), userManager.getUserAuthKey())).getBytes(), Base64.NO_WRAP);

                headers.put("Authorization", auth);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // A new UserManager reads the stored user id and the product id set in onCreate,
                // at the time Volley builds the request body.
                UserManager manager = new UserManager(SubjectListActivity.this);
                Map<String, String> params = new HashMap<>();
                params.put("user_id", manager.getUserId());
                params.put("product_id", manager.getProductId());
                return params;
            }
        };
        // Uses the same 25 000 ms starting timeout as the feedback request, but this request has
        // no tag, so onDestroy does not cancel it.
        addNewUserRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        new VolleySingleton(this).addToRequestQueue(addNewUserRequest);
    }
}
