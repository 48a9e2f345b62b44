/*
 * Shows a scrolling list whose first row is a header naming the course and product saved in prefs,
 * and whose remaining rows each show one SchoolDetails entry, offset by one for that header. Each
 * entry row shows an upcoming exam date when one can be parsed, how many files already sit in the
 * entry's folder under the app's external files dir, and a download button. Tapping the button or
 * the row first checks write-storage permission. Without it, the subject (and paper list) is
 * stored on the hosting SubjectListActivity and permission is requested; downloadPapers and
 * openSubject later perform the same two actions for a given subject. DownloadPapersTask fetches
 * each paper image in the background and then opens QuesPaperListActivity, and the casts
 * throughout require the context to be a SubjectListActivity.
 */
package api.stupidsid.studyresources.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import api.stupidsid.studyresources.AppStrings;
import api.stupidsid.studyresources.ColorRes;
import api.stupidsid.studyresources.LayoutIds;
import api.stupidsid.studyresources.RequestPermissionActivity;
import api.stupidsid.studyresources.ViewIds;
import api.stupidsid.studyresources.activities.QuesPaperListActivity;
import api.stupidsid.studyresources.activities.SubjectListActivity;
import api.stupidsid.studyresources.database.DatabaseManager;
import api.stupidsid.studyresources.model.SchoolDetails;
import api.stupidsid.studyresources.utils.Helper;
import api.stupidsid.studyresources.utils.Constants;
import api.stupidsid.studyresources.utils.LogUtils;
import api.stupidsid.studyresources.utils.UserManager;
import api.stupidsid.studyresources.utils.VolleySingleton;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.SubjectViewHolder> {
    private static final String TAG = "e";
    /**
     * Entry at index i is drawn at adapter position i + 1, because position 0 is the header.
     */
    private List<SchoolDetails> subjects;
    private SharedPreferences prefs;
    private Context context;
    private DatabaseManager dbManager;
    private int grey700Color;
    private int grey400Color;
    /**
     * Folder paths are built as external files dir + rootFolder + getSchool() with no separator
     * added between rootFolder and the school value, so any needed slash must come from rootFolder
     * itself.
     */
    private String rootFolder;
    /**
     * Parses exam timestamps of the form yyyy-MM-dd'T'HH:mm:ss with no zone, so they are read in
     * the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public SubjectListAdapter(Context context, List<SchoolDetails> subjects, DatabaseManager dbManager, SharedPreferences prefs) {
        this.context = context;
        this.subjects = subjects;
        this.dbManager = dbManager;
        this.prefs = prefs;
        new VolleySingleton(context);
        // Both greys are resolved once here rather than on every bind; 700 marks rows with papers
        // and 400 marks "Coming soon" rows.
        grey400Color = ContextCompat.getColor(context, ColorRes.grey_400);
        grey700Color = ContextCompat.getColor(context, ColorRes.grey_700);
        rootFolder = new Helper(context).getRootFolder();
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 99 is the header marker returned by getItemViewType. Both layouts share one holder type,
        // and findViewById yields null for any id a layout lacks, which is why the header row is
        // bound only through headerText.
        if (viewType == 99) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(LayoutIds.search_header, parent, false);
            return new SubjectViewHolder(itemView);
        }

        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(LayoutIds.subject_list, parent, false);
        return new SubjectViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header; every other position is an entry row.
        if (position==0) return 99;
        return 0;
    }

    /**
     * Downloads every paper in qpList into the subject folder as a file named by its qp_id,
     * skipping files that already exist. The dialog counts papers rather than bytes, and on
     * success it opens the paper list for the subject.
     */
    private class DownloadPapersTask extends AsyncTask<String, Integer, Boolean> {
        private ArrayList<HashMap<String, String>> qpList;
        private SchoolDetails sub;
        private ProgressDialog progressDialog;
        private String imageUrl;
        /**
         * Separate from the adapter's own context field, but set from the same caller-supplied
         * value.
         */
        Context context;

        public DownloadPapersTask(Context context, ArrayList<HashMap<String, String>> qpList, SchoolDetails sub) {
            this.progressDialog = new ProgressDialog(context);
            this.context = context;
            this.qpList = qpList;
            this.sub = sub;
        }

        @Override
        protected Boolean doInBackground(String... voids) {
            int qpCount = qpList.size();
            for (int i = 0; i < qpList.size(); i++) {
                // The stored URL is turned into an image path relative to IMG_DOWNLOAD_URL: every
                // ".pdf" becomes ".jpg" and only spaces are escaped, so "a b.pdf" becomes
                // "a%20b.jpg".
                imageUrl = qpList.get(i).get("qp_url")
                        .replace(".pdf", ".jpg")
                        .replace(" ", "%20");
                // The file has no extension. Its existence is the only check for "already
                // downloaded", so a rerun skips every paper whose file is present.
                File outputFile = new File(context.getExternalFilesDir(null) + rootFolder + sub.getSchool() + "/" + qpList.get(i).get("qp_id"));
                Log.v(TAG,"outputFileUrl"+context.getExternalFilesDir(null) + rootFolder + sub.getSchool() + "/" + qpList.get(i).get("qp_id"));
                if (!outputFile.exists()) {
                    InputStream input = null;
                    OutputStream output = null;
                    try {
                        URL url = new URL(Constants.IMG_DOWNLOAD_URL + imageUrl);
                        HttpURLConnection connection;
                        connection = (HttpURLConnection) url.openConnection();

                        connection.connect();
                        // getting file length
                        // A 403 skips only this paper and the loop goes on. Any exception, by
                        // contrast, aborts the whole batch and returns false.
                        if(connection.getResponseCode()==HttpURLConnection.HTTP_FORBIDDEN) {
                            continue;
                        }
                        int lengthOfFile = connection.getContentLength();
                        // input stream to read file - with 8k buffer
                        input = new BufferedInputStream(url.openStream(), 8192);
                        // Output stream to write file
                        File folder = new File(context.getExternalFilesDir(null) + rootFolder + sub.getSchool());
                        // An existing folder counts as success. If mkdirs fails, only a toast is
                        // shown and the loop moves on to the next paper, so the task can still
                        // return true.
                        boolean success = true;
                        if (!folder.exists()) {
                            success = folder.mkdirs();
                        }
                        if (success) {
                            File temp = new File(context.getExternalFilesDir(null) + rootFolder + sub.getSchool() + "/" + qpList.get(i).get("qp_id"));
                            Log.v(TAG,"temp"+context.getExternalFilesDir(null) + rootFolder + sub.getSchool() + "/" + qpList.get(i).get("qp_id"));
                            output = new FileOutputStream(temp);
                            // total is the running byte count used for the percentage.
                            byte data[] = new byte[1024];
                            long total = 0;
                            int count;
                            while (((count = input.read(data)) != -1)) {
                                // The percentage is computed in long arithmetic, so total * 100
                                // cannot overflow int on large files; 3000 of 12000 bytes gives
                                // 25.
                                total += count;
                                // publishing the progress....
                                // After this onProgressUpdate will be called
                                publishProgress((int) ((total * 100) / lengthOfFile));
                                // writing data to file
                                output.write(data, 0, count);
                            }
                            temp.renameTo(outputFile);
                            // flushing output
                            output.flush();
                            // closing streams
                            output.close();
                            input.close();
                        } else {
                            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Closes what was opened and drops a part-written file, so a later run
                        // fetches this paper again instead of skipping it as present.
                        try {
                            if (output != null) output.close();
                            if (input != null) input.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        outputFile.delete();
                        return false;
                    }
                }
                // Progress is paper-based: one step per loop pass, including papers skipped
                // because they already exist. The 403 continue jumps past this, so with 5 papers
                // and one 403 the bar ends at 4 of 5.
                try {
                    progressDialog.setProgress(i + 1);
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                }
            }

            // Reached even when some papers were skipped by a 403, so those do not count as a
            // failure.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled task neither dismisses the dialog nor navigates.
            if (isCancelled()) {
                return;
            }
            if (context != null) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The reference is cleared whether or not dismiss succeeded.
                    progressDialog = null;
                }
                // isDestroyed exists only from API 17, so on older devices the destroyed check is
                // skipped and navigation goes ahead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (((SubjectListActivity) context).isDestroyed()) {
                        return;
                    }
                }
                if (result) {
                    // getYear must parse as an int; only a positive value opens the paper list, so
                    // a zero-count subject finishes silently.
                    if (Integer.parseInt(sub.getYear()) > 0) {
                        Intent intent = new Intent(context, QuesPaperListActivity.class);
                        intent.putExtra("subject_id", sub.getSchool());
                        intent.putExtra("subject_name", sub.getDegree());
                        intent.putExtra(QuesPaperListActivity.PRODUCT_STATUS_TAG, sub.getGrade());
                        context.startActivity(intent);
                        // Rebinds all rows so the "x of n papers downloaded" counts and the button
                        // state reflect the new files.
                        notifyDataSetChanged();
                        Toast.makeText(context, context.getString(AppStrings.downloading_all_papers_complete), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(AppStrings.swwta), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(Html.fromHtml("<small>Downloading papers for " + sub.getDegree() + " </small>"));
            progressDialog.setIndeterminate(false);
            // Max is the paper count, matching the setProgress(i + 1) steps in doInBackground.
            progressDialog.setMax(qpList.size());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so a back press cannot dismiss it mid-download.
            progressDialog.setCancelable(false);
            if (context != null) {
                progressDialog.show();
            }
        }

    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, final int position) {
        // Uses the holder's current adapter position, not the bound position argument; the same
        // value is captured for the download-click log.
        final int id = holder.getAdapterPosition();
        Date today = new Date(System.currentTimeMillis());
        if (id==0){
            // The "refreshed" time is the moment the header is bound, in 12-hour form with an
            // AM/PM marker, so it changes whenever the header row is rebound.
            String refreshedTime = new SimpleDateFormat("dd/MM/yyyy h:mm a").format(today);


            String lastRefreshedTimestamp = "\nLast refreshed on: " +refreshedTime;
            // Missing prefs values fall back to empty strings. The extra "\n" before the timestamp
            // text, which itself starts with "\n", leaves a blank line between the two parts.
            holder.headerText.setText("Showing subjects for " + prefs.getString("course_name", "") + " " + prefs.getString("product_name", "")+"\n"+lastRefreshedTimestamp);
            return;
        }

        // Subtracting one skips the header slot to reach the matching list entry.
        final SchoolDetails subject = subjects.get(id - 1);
        holder.subjectNameText.setText(subject.getDegree());
        Date exDate = null;
        // A value that does not match dateFormat leaves exDate null, which hides the date below.
        try{
            exDate=dateFormat.parse(subject.getNotes());
        }
        catch (ParseException e){
            e.printStackTrace();
        }
        // The date shows only when notes is not the literal text "null", parsed, and is not before
        // the current instant. Because the full timestamp is compared, an exam later today still
        // shows.
        if(!(subject.getNotes().equals("null") || exDate == null || exDate.before(today))){
            //visible
            holder.examDateText.setVisibility(View.VISIBLE);
            holder.examDateText.setTypeface(null, Typeface.ITALIC);
            SimpleDateFormat sdf=new SimpleDateFormat("dd MMM yyyy");
            holder.examDateText.setText(sdf.format(exDate));
        }
        else{
            holder.examDateText.setVisibility(View.GONE);
        }
        // getYear is treated as the number of papers available; a positive value makes the row
        // downloadable, otherwise it is greyed as "Coming soon" with no download button.
        if (Integer.parseInt(subject.getYear()) > 0) {
            holder.subjectNameText.setTextColor(grey700Color);
            File subjectFolder = new File(context.getExternalFilesDir(null) + rootFolder + subject.getSchool());
            String fileCount;
            if (subjectFolder.exists()) {
                if (subjectFolder.isDirectory()) {
                    try {
                        // Every entry in the folder is counted, whatever its name; with 3 files
                        // and getYear "10" the text reads "3 of 10 papers downloaded". If list()
                        // yields null, the NullPointerException is caught and the text keeps
                        // whatever the recycled view last showed.
                        String[] files = subjectFolder.list();
                        fileCount = files.length + " of " + subject.getYear() + " papers downloaded";
                        holder.paperCountText.setText(fileCount);
                        holder.paperCountText.setTextColor(grey700Color);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // No folder yet means nothing has been downloaded.
                holder.paperCountText.setText("0 of " + subject.getYear() + " papers downloaded");
            }
            holder.paperCountText.setTextColor(grey700Color);
            holder.downloadFab.setVisibility(View.VISIBLE);
        } else {
            holder.subjectNameText.setTextColor(grey400Color);
            holder.paperCountText.setVisibility(View.VISIBLE);
            holder.paperCountText.setText("Coming soon");
            holder.paperCountText.setTextColor(grey400Color);
            holder.downloadFab.setVisibility(View.GONE);
        }
        // Builds a round badge from the first character of the subject name in the accent colour;
        // an empty name would make substring throw.
        TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig();
        // The font is loaded from assets again on every bind.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/Merriweather-Regular.ttf");
        builder.useFont(custom_font);
        builder.textColor(Color.BLACK);
        TextDrawable drawable = builder.endConfig()
                .buildRound(subject.getDegree().substring(0, 1), ContextCompat.getColor(context, ColorRes.colorAccent));
        holder.initialImage.setImageDrawable(drawable);
        // The button is hidden once the folder holds at least getYear files; 10 files against "10"
        // hides it. Rebinding a row with papers sets it visible again above, before this check
        // runs.
        File subjectFolder = new File(context.getExternalFilesDir(null) + rootFolder + subject.getSchool());
        if (subjectFolder.exists()) {
            File[] files = subjectFolder.listFiles();
            if (files != null) {
                if (files.length >= Integer.parseInt(subject.getYear())) {
                    holder.downloadFab.hide();
                }
            }
        }
        // The paper list is read from the database at click time, so it reflects the current rows
        // for this subject.
        holder.downloadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.LOGD(TAG, "fab pressed " + " id is " + id);
                final ArrayList<HashMap<String, String>> qpList = dbManager.getQPList(subject.getSchool());
                // Three outcomes. If a rationale is due, RequestPermissionActivity is started for
                // result 937. Otherwise, without permission, the subject and list are stored on
                // the activity and permission is requested with code 1232. With permission already
                // granted, the download runs only when the net check passes. The download starts
                // directly only on that last path.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Log.v("perm", "12");
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Log.v("perm", "13");
                        Intent perm_req_intent = new Intent(context, RequestPermissionActivity.class);
                        ((FragmentActivity) context).startActivityForResult(perm_req_intent, 937);
                    } else {
                        Log.v("perm", "14");
                        ((SubjectListActivity) context).setSubject(subject);
                        ((SubjectListActivity) context).setNotificationData(qpList);
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1232);
                    }
                } else {
                    Log.v("perm", "15");
                    LogUtils.LOGD(TAG, " ALREADY PERMISSION GRANTED");
                    UserManager manager = new UserManager(context);
                    if (manager.isNetConnected()) {
                        new DownloadPapersTask(context, qpList, subject).execute();
                    } else {
                        Toast.makeText(context, context.getString(AppStrings.no_net), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        // Mirrors the download click, except the row tap requests with code 474, stores only the
        // subject, and opens it once permission is held.
        holder.subjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Log.v("perm", "21");
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Log.v("perm", "22");
                        Intent perm_req_intent = new Intent(context, RequestPermissionActivity.class);
                        ((FragmentActivity) context).startActivityForResult(perm_req_intent, 937);
                    } else {
                        Log.v("perm", "23");
                        ((SubjectListActivity) context).setSubject(subject);
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 474);
                    }
                } else {
                    Log.v("perm", "24");
                    LogUtils.LOGD(TAG, " ALREADY PERMISSION GRANTED");
                    openSubject(subject);
                }
            }
        });
    }

    /**
     * Ignores null and subjects whose getYear is not positive. It passes the same three extras
     * that the download task sends after a successful run.
     */
    public void openSubject(SchoolDetails subject) {
        if (subject != null) {
            if (Integer.parseInt(subject.getYear()) > 0) {
                Intent intent = new Intent(context, QuesPaperListActivity.class);
                intent.putExtra("subject_id", subject.getSchool());
                intent.putExtra("subject_name", subject.getDegree());
                intent.putExtra(QuesPaperListActivity.PRODUCT_STATUS_TAG,subject.getGrade());
                LogUtils.LOGD(TAG, "productStatus send with intent for opening this subj is  " + subject.getGrade());
                context.startActivity(intent);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty subject list still yields one row.
        return subjects.size()+1;
    }

    /**
     * Ignores null arguments. It does no permission or network check itself, unlike the download
     * button click.
     */
    public void downloadPapers(SchoolDetails subject, ArrayList<HashMap<String, String>> qpList) {
        if (qpList != null && subject != null) {
            new DownloadPapersTask(context, qpList, subject).execute();
        }
    }

    /**
     * One holder type serves both the header and the entry layouts; fields for views a layout
     * lacks are null.
     */
    class SubjectViewHolder extends RecyclerView.ViewHolder {
        private TextView subjectNameText;
        private TextView headerText;
        private TextView paperCountText;
        private ImageView initialImage;
        private TextView examDateText;
        private FloatingActionButton downloadFab;
        private RelativeLayout subjectLayout;
        public SubjectViewHolder(View itemView) {
            super(itemView);
            initialImage = itemView.findViewById(ViewIds.initial_img);
            subjectNameText = itemView.findViewById(ViewIds.subject_name);
            paperCountText = itemView.findViewById(ViewIds.download_ppr_count);
            headerText = itemView.findViewById(ViewIds.search_header);
            downloadFab = itemView.findViewById(ViewIds.download_fab);
            subjectLayout = itemView.findViewById(ViewIds.subjects_layout);
            itemView.findViewById(ViewIds.downloading_layout);

            examDateText=itemView.findViewById(ViewIds.subject_item_exam_date);
            itemView.findViewById(ViewIds.open_layout);
        }


    }
}
