/*
 * Lists the notifications stored in the local database. A background task reads them through
 * DatabaseManager, copies each row into a PaymentInfo, and hands the list to
 * NotificationListAdapter on the main thread. A new task runs in onCreate and again in every
 * onResume, and each one sets a fresh adapter. Because onResume also follows onCreate, opening the
 * screen starts two loads.
 */
package api.stupidsid.studyresources.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.stupidsid.studyresources.LayoutIds;
import api.stupidsid.studyresources.ViewIds;
import api.stupidsid.studyresources.adapters.NotificationListAdapter;
import api.stupidsid.studyresources.database.DatabaseManager;
import api.stupidsid.studyresources.model.PaymentInfo;
import api.stupidsid.studyresources.utils.LogUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationActivity extends AppCompatActivity {

    private static final String TAG = NotificationActivity.class.getSimpleName();
    private RecyclerView recyclerView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_notification);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(ViewIds.notification_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // Each execution creates its own task object with its own lists, so concurrent loads share
        // no state.
        new NotificationLoadTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        new NotificationLoadTask().execute();
    }

    /**
     * Runs the database read in doInBackground and sets the adapter in onPostExecute, which runs
     * on the main thread.
     */
    private class NotificationLoadTask extends AsyncTask<Void,Void, Void>{

        ArrayList<HashMap<String,String>> notifications = new ArrayList<>();
        ArrayList<PaymentInfo> notificationItems = new ArrayList<>();
        DatabaseManager databaseManager = new DatabaseManager(NotificationActivity.this);

        @Override
        protected Void doInBackground(Void... voids) {
            notifications = databaseManager.getNotifications();
            for(int i = 0 ; i < notifications.size() ; i++){
                // Each notification is carried in the four string fields of PaymentInfo: title in
                // code, content in label, unread flag in description and id in value; the time is
                // only logged.
                PaymentInfo paymentInfo= new PaymentInfo();

                paymentInfo.setCode(notifications.get(i).get("notif_title"));
                paymentInfo.setLabel(notifications.get(i).get("notif_content"));
                paymentInfo.setDescription(notifications.get(i).get("notif_unread"));
                paymentInfo.setValue(notifications.get(i).get("notif_id"));



                LogUtils.LOGD(TAG,"time stamp of this notification is "+notifications.get(i).get("notif_time"));

                notificationItems.add(paymentInfo);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Every completed load replaces the adapter instead of updating the current one.
            NotificationListAdapter adapter = new NotificationListAdapter(NotificationActivity.this,notificationItems);
            recyclerView.setAdapter(adapter);
        }
    }
}
