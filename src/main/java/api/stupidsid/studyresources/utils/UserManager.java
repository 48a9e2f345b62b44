/*
 * Keeps per-user and per-install state in the app's default SharedPreferences: login details,
 * product and course ids, a generated install id, and the counter and flags behind the rating
 * prompt. Reads return "" when a key is absent. The rating flow runs in three steps:
 * incrementCounterForRateUs raises a counter capped at 5; checkIfRateUsShouldBeShown needs that
 * counter at 5 or more, no rating given, a network, and fewer than 2 "later" clicks;
 * clickedOnRateLater drops the counter to -15. getParamsToSend merges the stored identity with
 * device details for network requests.
 */
package api.stupidsid.studyresources.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import api.stupidsid.studyresources.AppStrings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class UserManager {

    private static final String TAG = "UserManager";
    private static final int THRESHOLD_TO_SHOW_LIKE_US = 5;
    private static final int THRESHOLD_TO_SHOW_RATE_US_AGAIN = 20;
    /**
     * Read from the separate "ShortCutPrefs" file, which this class only reads and never writes.
     */
    private static final int THRESHOLD_RATE_LATER_BUTTON_CLICKED_TIMES = 2;

    /**
     * Key strings differ from the field names (userId is stored under "last_visit", the auth key
     * under "birthdate"). Renaming a key leaves values already saved under the old one unread.
     */
    private static final String userEmail = "email";
    private static final String userId = "last_visit";
    private static final String userName = "name";
    private static final String userAuthKey = "birthdate";
    private static final String PRODUCT_ID = "product_id";
    private static final String INSTITUTE_COURSE_ID = "institute_course_id";

    private Context context;
    private SharedPreferences sharedPreferences;
    private String TAG_RATE_US_COUNTER = "RATE_US_COUNTER";
    private String TAG_IS_RATING_GIVEN = "IS_RATING_GIVEN";
    private String TAG_IS_FCM_ID_SENT_AFTER_LOGIN = "fcm_id_sent_after_login";
    private String TAG_DEVICE_ID = "mobile_device_id";

    /**
     * Made once in the constructor and reused by setInstituteCourseId and setProductId. Their
     * commit() writes synchronously, while the other setters use fresh editors with apply().
     */
    SharedPreferences.Editor editor;

    public UserManager(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = sharedPreferences.edit();
    }

    /**
     * Returns the lowercase hex MD5 of the input, or an empty string if MD5 is unavailable.
     */
    private static String createMd5Key(final String input) {
        // Stays "" if MD5 is unavailable. getDeviceId would then save "" and try again on its next
        // call.
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The mask makes the byte unsigned: byte -1 becomes "ff", and byte 10 gives "a",
                // padded to "0a". The 16-byte digest yields 32 hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }

    private boolean isRatingGivenByUser() {
        return sharedPreferences.getBoolean(TAG_IS_RATING_GIVEN, false);
    }

    public boolean checkIfRateUsShouldBeShown() {

        int rateLaterClickedCount = context.getSharedPreferences("ShortCutPrefs", Context.MODE_PRIVATE).getInt("RATE_LATER_CLICKED_COUNT", 0);

        // All four tests must hold. With no rating, a network, 1 later-click and a counter of 5
        // the result is true. A counter of 4 gives false. Short-circuiting skips the connectivity
        // lookup once a rating was given.
        return !isRatingGivenByUser() && isNetConnected() && rateLaterClickedCount < THRESHOLD_RATE_LATER_BUTTON_CLICKED_TIMES &&
                sharedPreferences.getInt(TAG_RATE_US_COUNTER, 0) >= THRESHOLD_TO_SHOW_LIKE_US;
    }

    public void clickedOnRateLater() {
        // Read only for the log line below.
        int counter = sharedPreferences.getInt(TAG_RATE_US_COUNTER, 0);
        // 5 - 20 = -15, so 20 calls to incrementCounterForRateUs are needed before the counter is
        // back at 5.
        sharedPreferences.edit().putInt(TAG_RATE_US_COUNTER, THRESHOLD_TO_SHOW_LIKE_US - THRESHOLD_TO_SHOW_RATE_US_AGAIN).apply();
        LogUtils.LOGD(TAG, "COUNTER IS NOW ON (will be shown after " + THRESHOLD_TO_SHOW_RATE_US_AGAIN + " views)" + counter);
    }

    public String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            Log.i("Package Version", pInfo.versionName + "");
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should succeed, so a failure is turned into an
            // unchecked exception instead of returning "".
            throw new RuntimeException("Could not get package name: " + e);
        }

        return versionName;
    }

    /**
     * Returns this installation's id (MD5 of a random UUID), made on the first call and kept in
     * the preferences, so every later call returns the same id.
     */
    public String getDeviceId() {
        String deviceId = sharedPreferences.getString(TAG_DEVICE_ID, "");
        // An empty value means no id has been generated yet.
        if (deviceId.isEmpty()) {
            deviceId = createMd5Key(UUID.randomUUID().toString());
            sharedPreferences.edit().putString(TAG_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public String getInstituteCourseId() {
        return sharedPreferences.getString(INSTITUTE_COURSE_ID, "");
    }

    /**
     * Builds request parameters: the user's email and id when set, plus device info as JSON.
     */
    public Map<String, String> getParamsToSend() {
        Map<String, String> params = new HashMap<>();

        // A key is sent only when its stored value is non-empty.
        if (!getUserEmail().isEmpty()) {
            params.put("email", getUserEmail());
        }
        if (!getUserId().isEmpty()) {
            params.put("user_id", getUserId());
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Manufacturer and model are joined with no separator.
            jsonObject.put("device", Build.MANUFACTURER + Build.MODEL);
            jsonObject.put("app_name", context.getString(AppStrings.app_name));
            jsonObject.put("app_version", getAppVersionName());
            // The same for every call on this installation.
            jsonObject.put("mobile_device_id", getDeviceId());
            jsonObject.put("mobile_device_name", Build.BRAND);
            jsonObject.put("mobile_device_os", "A");
            jsonObject.put("mobile_device_os_version", Build.VERSION.SDK_INT + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("device", jsonObject.toString());

        return params;
    }

    public String getProductId() {
        return sharedPreferences.getString(PRODUCT_ID, "");
    }

    public String getUserAuthKey() {
        return sharedPreferences.getString(userAuthKey, "");
    }

    public String getUserEmail() {
        return sharedPreferences.getString(userEmail, "");
    }

    public String getUserId() {
        return sharedPreferences.getString(userId, "");
    }

    public String getUserName() {
        return sharedPreferences.getString(userName, "");
    }

    public void incrementCounterForRateUs() {

        int counter = sharedPreferences.getInt(TAG_RATE_US_COUNTER, 0);

        // Stops at 5. After a "later" click it climbs back from -15.
        if (counter < THRESHOLD_TO_SHOW_LIKE_US) {
            sharedPreferences.edit().putInt(TAG_RATE_US_COUNTER, counter + 1).apply();
            // Logs the value from before the increment.
            LogUtils.LOGD(TAG, "COUNTER IS NOW ON " + counter);
        } else {
            LogUtils.LOGD(TAG, "COUNTER IS already on max limit" + counter);
        }
    }

    /**
     * Check if network is available or not
     */
    public boolean isNetConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void setFcmIdSentAfterLoggedIn() {
        sharedPreferences.edit().putBoolean(TAG_IS_FCM_ID_SENT_AFTER_LOGIN, true).apply();
    }

    public void setInstituteCourseId(String courseId) {
        editor.putString(INSTITUTE_COURSE_ID, courseId);
        editor.commit();
    }

    public void setProductId(String productId) {
        editor.putString(PRODUCT_ID, productId);
        editor.commit();
    }

    public void setRatingIsGiven() {
        sharedPreferences.edit().putBoolean(TAG_IS_RATING_GIVEN, true).apply();
    }

    public void setUserDetails(String userId, String name, String email, String authKey) {
        // This local editor hides the field. All four values go out in one apply(), so they are
        // saved together.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The parameters hide the static key constants, so this.userId means the key "last_visit"
        // and userId means the value.
        editor.putString(this.userId, userId);
        editor.putString(this.userName, name);
        editor.putString(this.userEmail, email);
        editor.putString(this.userAuthKey, authKey);
        editor.apply();
    }
}
