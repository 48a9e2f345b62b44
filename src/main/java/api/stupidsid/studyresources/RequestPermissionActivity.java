/*
 * Shows a screen that asks for WRITE_EXTERNAL_STORAGE and finishes with RESULT_OK once the
 * permission is held, or with RESULT_CANCELED on back. onCreate styles icon glyphs, sets the texts
 * and wires the allow-access button to the permission request, sent with request code 1232.
 * onRequestPermissionsResult reads the answer for that code. A permanent denial rewires the button
 * to open the app's settings page and stores "do_not_ask_again" in default shared preferences,
 * which changes the button text on later launches. onResume checks the permission again, so
 * granting it in settings and coming back also ends the screen.
 */
package api.stupidsid.studyresources;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import api.stupidsid.studyresources.utils.LogUtils;

public class RequestPermissionActivity extends AppCompatActivity {


    private static final String TAG = RequestPermissionActivity.class.getSimpleName();


    private TextView allowAccessText;
    private TextView subtitle;


    private TextView iconOverCircle1, iconOverCircle2, iconOverCircle3, iconOverCircle4, iconOverCircle5, iconOverCircle6,
            iconOverCircle7, folderIcon;




    /**
     * request the storage permission
     */

    private void requestStoragePermission(){
        // When the permission is missing, both branches send the same request with code 1232,
        // which must match the case in onRequestPermissionsResult. The answer arrives there
        // asynchronously.
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {


            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


                ActivityCompat.requestPermissions(RequestPermissionActivity.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1232);

            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(RequestPermissionActivity.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1232);

            }
        } else {
            // Permission has already been granted
            LogUtils.LOGD(TAG, " ALREADY PERMISSION_GRANTED");

            // When the permission is already held, no dialog is shown and the screen closes at
            // once with RESULT_OK.
            onPermissionGranted();

        }
    }



    /**
     * do required actions on permission granted
     */
    private void onPermissionGranted(){
        LogUtils.LOGD(TAG, "doThisOnPermissionGranted CALLED");
       // The result is set before finish so that it reaches the activity that started this one for
       // a result.
       setResult(RESULT_OK);
       finish();


    }



    /**
     * Convenience method to go to permissions setting screen
     *
     * @param activity The activity
     */


    public static void openAppSettings(final Activity activity) {

                Log.v("perm", "1");
                // A null activity makes this a no-op.
                if (activity == null)
                    return;
                final Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The "package:" URI with this app's package name opens the settings detail page
                // for this app.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // The settings page starts in a new task, is dropped from the stack once the user
                // leaves it, and is kept out of the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                activity.startActivity(intent);

    }










    @Override
    protected void attachBaseContext(Context newBase){
        // Wrapping the base context before super lets ViewPump intercept view inflation for every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }



    @Override
    public void onBackPressed() {
        // Backing out reports RESULT_CANCELED so the caller can tell that the permission was not
        // obtained.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_request_permission);


        // These lookups must come after setContentView; before it they would return null and the
        // setTypeface calls below would throw.
        iconOverCircle1 = findViewById(ViewIds.icon_over_circle_1);
        iconOverCircle2 = findViewById(ViewIds.icon_over_circle_2);
        iconOverCircle3 = findViewById(ViewIds.icon_over_circle_3);
        iconOverCircle4 = findViewById(ViewIds.icon_over_circle_4);
        iconOverCircle5 = findViewById(ViewIds.icon_over_circle_5);
        iconOverCircle6 = findViewById(ViewIds.icon_over_circle_6);
        iconOverCircle7 = findViewById(ViewIds.icon_over_circle_7);
        folderIcon = findViewById(ViewIds.folder_icon);


        // The font is loaded from the asset path held in a string resource. Glyph texts set below
        // display only in this typeface, so it must be applied to the eight views before or with
        // their text.
        Typeface font = Typeface.createFromAsset(getAssets(), getString(AppStrings.font_fontawesome));
        iconOverCircle1.setTypeface(font);
        iconOverCircle2.setTypeface(font);
        iconOverCircle3.setTypeface(font);
        iconOverCircle4.setTypeface(font);
        iconOverCircle5.setTypeface(font);
        iconOverCircle6.setTypeface(font);
        iconOverCircle7.setTypeface(font);
        folderIcon.setTypeface(font);



        iconOverCircle1.setText(getString(AppStrings.fa_angle_right));
        iconOverCircle2.setText(getString(AppStrings.fa_angle_right));
        iconOverCircle3.setText(getString(AppStrings.fa_angle_right));
        iconOverCircle4.setText(getString(AppStrings.fa_angle_right));
        iconOverCircle5.setText(getString(AppStrings.fa_angle_right));
        iconOverCircle6.setText(getString(AppStrings.fa_angle_right));
        iconOverCircle7.setText(getString(AppStrings.fa_angle_right));
        folderIcon.setText(getString(AppStrings.fa_folder));




        Toolbar toolbar = this.findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);


        allowAccessText = findViewById(ViewIds.allow_access_text);


        // A permanent denial stored on an earlier run changes only the button text here. The click
        // listener set below still sends the normal request until a new denial in this run rewires
        // it.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("do_not_ask_again", false)) {
            allowAccessText.setText(getString(AppStrings.allow_access_pressed_never_show));
        }



        subtitle = findViewById(ViewIds.subtitle);






        allowAccessText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission();
            }
        });


        // The two-argument fromHtml exists from API 24. Its legacy mode matches the one-argument
        // form used on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            subtitle.setText(Html.fromHtml(getString(AppStrings.permission_text_normal_denial), Html.FROM_HTML_MODE_LEGACY));
        } else {
            subtitle.setText(Html.fromHtml(getString(AppStrings.permission_text_normal_denial)));
        }



    }






    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1232 is handled; answers to any other code are ignored.
        switch (requestCode){
            case 1232:
                // An empty grantResults array, as when the request is interrupted, is handled the
                // same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    LogUtils.LOGD(TAG, " PERMISSION_GRANTED");

                    onPermissionGranted();


                } else {
                    LogUtils.LOGD(TAG, "PERMISSION DENIED");


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //...then the user has also set neverAskAgain
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            LogUtils.LOGD(TAG, " user also CHECKED never ask again");


                            // The earlier listener is replaced, so from now on a click opens the
                            // settings page instead of asking again, since no dialog would appear.
                            allowAccessText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings(RequestPermissionActivity.this);


                                }
                            });

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                subtitle.setText(Html.fromHtml(getString(AppStrings.permission_text_never_show_denial), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                subtitle.setText(Html.fromHtml(getString(AppStrings.permission_text_never_show_denial)));
                            }

                            allowAccessText.setText(getString(AppStrings.allow_access_pressed_never_show));


                            allowAccessText.setText(getString(AppStrings.allow_access_pressed_never_show));
                            // The flag is stored so the next onCreate starts with the changed
                            // button text; apply writes it in the background.
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("do_not_ask_again", true).apply();

                        }
                    }

                }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.LOGD(TAG, "onResume called");

        // onResume also runs on first display and after the permission dialog or the settings page
        // closes. Whenever the permission is held at that point, the screen closes with RESULT_OK.
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {

            LogUtils.LOGD(TAG, "doThisOnPermissionGranted CALLED got on onResume");
            setResult(RESULT_OK);
            finish();


        }
    }
}
