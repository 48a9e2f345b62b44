/*
 * Posts device-install data to the server's /mobileAppInstalls/add.json endpoint as Volley
 * requests queued through VolleySingleton. Each sender builds an anonymous StringRequest. Its
 * getHeaders adds HTTP Basic auth from UserManager's email and auth key, and its getParams fills
 * the form body. Volley calls both when it sends the request, so the values are read at send time,
 * not when the method runs. Responses and errors are only logged. The one exception is a
 * successful send after login, which is reported to UserManager.
 */
package api.stupidsid.studyresources.utils;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ApiManager {

    /**
     * Values for the calledBy argument of sendFirebaseRegistrationIdToServer; they choose what the
     * success callback does.
     */
    public static final int USER_JUST_LOGGED_IN = 0;
    public static final int CALLED_FROM_ON_TOKEN_REFRESH = 1;
    private static final String TAG = ApiManager.class.getSimpleName();
    /**
     * Used to build UserManager and VolleySingleton and to read the package name, each time a
     * request is built or sent.
     */
    private Context context;

    public ApiManager(Context context) {

        this.context = context;
    }

    public void sendFirebaseRegistrationIdToServer(final String refreshedToken, final int calledBy) {
        String url = Constants.domainUrl + "/mobileAppInstalls/add.json";
        LogUtils.LOGD(TAG, "fetching url " + url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        // With no default branch, any calledBy other than these two constants is
                        // accepted and does nothing beyond logging. The token-refresh case also
                        // does nothing.
                        switch (calledBy) {
                            case ApiManager.USER_JUST_LOGGED_IN:
                                // Runs only on a successful response; on error
                                // setFcmIdSentAfterLoggedIn is never called.
                                new UserManager(context).setFcmIdSentAfterLoggedIn();
                                break;
                            case ApiManager.CALLED_FROM_ON_TOKEN_REFRESH:
                                break;
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        LogUtils.LOGD(TAG, "onErrorResponse: " + error);
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> volleyHeaders = new HashMap<String, String>();
                UserManager userManager = new UserManager(context);
                // Builds "email:authKey"; a null email or key is formatted as the text null rather
                // than throwing.
                String creds = String.format("%s:%s", userManager.getUserEmail(), userManager.getUserAuthKey());
                LogUtils.LOGD(TAG, "u:"+userManager.getUserEmail());
                // NO_WRAP keeps the Base64 output on one line, since Android's default flags
                // insert a line break that would corrupt the header value.
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                volleyHeaders.put("Authorization", auth);
                return volleyHeaders;
            }

            @Override
            protected Map<String, String> getParams() {
                // A fresh formatter each call avoids sharing SimpleDateFormat, which is not
                // thread-safe. Locale.US keeps the digits ASCII, while the time zone stays the
                // device default.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                Map<String, String> params = new HashMap<String, String>();
                UserManager userManager = new UserManager(context);
                params.put("user_id", userManager.getUserId());
                params.put("registration_token", refreshedToken);
                params.put("mobile_app_id", context.getPackageName());
                params.put("app_version", userManager.getAppVersionName());
                params.put("mobile_device_id", userManager.getDeviceId());
                // Joins brand and model with a hyphen, e.g. brand B and model M give "B-M".
                params.put("mobile_device_name", Build.BRAND + "-" + Build.MODEL);
                params.put("mobile_device_os", "A");
                // Concatenating with "" turns the int API level into text, e.g. 30 becomes "30".
                params.put("mobile_device_os_version", "" + Build.VERSION.SDK_INT);
                params.put("last_visit_at", sdf.format(new Date()));
                return params;
            }
        };
        new VolleySingleton(context).addToRequestQueue(postRequest);
    }

    public void sendUserLastSeen() {
        // Uses the same endpoint as the registration call but sends only user id, app id, device
        // id and visit time, without token, app version or device details.
        String url = Constants.domainUrl + "/mobileAppInstalls/add.json";
        Log.d(TAG, "fetching url " + url);
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "sendUserLastSeen: " + response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.LOGD(TAG, "onErrorResponse: " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> volleyHeaders = new HashMap<String, String>();
                UserManager userManager = new UserManager(context);
                String creds = String.format("%s:%s", userManager.getUserEmail(), userManager.getUserAuthKey());
                LogUtils.LOGD(TAG, "u:"+userManager.getUserEmail());
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                volleyHeaders.put("Authorization", auth);
                return volleyHeaders;
            }

            @Override
            protected Map<String, String> getParams() {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Map<String, String> params = new HashMap<>();
                UserManager userManager = new UserManager(context);
                params.put("user_id", userManager.getUserId());
                params.put("mobile_app_id", context.getPackageName());
                params.put("mobile_device_id", userManager.getDeviceId());
                params.put("last_visit_at", sdf.format(new Date()));
                return params;
            }
        };
        new VolleySingleton(context).addToRequestQueue(postRequest);
    }
}
