package api.stupidsid.studyresources;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone's launcher does, in Robolectric as the host, and prints the texts its
 * first screen shows once the courses have loaded. Not a test: run it as the README says, with
 * the app's server setting pointing at a running server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        AppHarness.waitFor(() -> {
            RecyclerView list = activity.findViewById(ViewIds.university_recycler);
            return list.getAdapter() != null || AppHarness.screen(activity).contains("network");
        });
        System.out.println(AppHarness.screen(activity));
    }
}
