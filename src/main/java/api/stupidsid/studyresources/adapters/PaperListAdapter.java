/*
 * Binds a subject's question papers to item_paper rows. For each paper it checks whether the
 * paper's file is on disk, at external files dir + root folder + subject_id / qp_id, and marks the
 * row downloaded or not. A tap on a downloaded paper passes it to a chooser of image viewers
 * through a FileProvider content URI. deletePapers clears the same folder that subjectFolder
 * computes, so the display and the deletion look at one path.
 */
package api.stupidsid.studyresources.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import api.stupidsid.studyresources.LayoutIds;
import api.stupidsid.studyresources.ViewIds;
import api.stupidsid.studyresources.model.AddressDetails;
import api.stupidsid.studyresources.utils.Helper;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists a subject's question papers in AddressDetails row holders: subject_id in state, qp_id in
 * city, qp_date in street, qp_url in zip and qp_is_old in country. A downloaded paper opens in an
 * image viewer.
 */
public class PaperListAdapter extends RecyclerView.Adapter<PaperListAdapter.PaperViewHolder> {

    private Context context;
    private ArrayList<AddressDetails> papers;
    private String subjectName;
    private String subjectId;

    public PaperListAdapter(Context context, ArrayList<AddressDetails> papers, String subjectName, String subjectId) {
        this.context = context;
        this.papers = papers;
        this.subjectName = subjectName;
        this.subjectId = subjectId;
    }

    /**
     * The folder where the papers of the subject are saved.
     */
    private File subjectFolder(String subjectId) {
        // The path is joined as plain strings, so any separator between the parts, and after the
        // root folder, has to be part of getRootFolder's value. For example, a root "/qp/" and
        // subject "12" give "<files dir>/qp/12".
        return new File(context.getExternalFilesDir(null) + new Helper(context).getRootFolder() + subjectId);
    }

    @Override
    public PaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaperViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_paper, parent, false));
    }

    @Override
    public void onBindViewHolder(PaperViewHolder holder, int position) {
        AddressDetails paper = papers.get(position);
        // The folder comes from each paper's own subject_id, not from the adapter's subjectId
        // field, and the file is named by qp_id.
        final File file = new File(subjectFolder(paper.getState()), paper.getCity());
        holder.date.setText(paper.getStreet());
        // The old mark is visible only when qp_is_old is the text "1".
        holder.oldMark.setVisibility("1".equals(paper.getCountry()) ? View.VISIBLE : View.GONE);
        // Existence is checked at bind time; a download that finishes later shows only after the
        // row is bound again.
        holder.status.setText(file.exists() ? "Downloaded" : "Not downloaded");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a paper that is not downloaded does nothing.
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The authority, package name + ".fileprovider", has to match the provider
                    // declared in the manifest, or getUriForFile throws IllegalArgumentException.
                    // Each file is handed over as image/jpeg.
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), "image/jpeg");
                    // Without this grant the chosen viewer app cannot read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(intent, subjectName));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return papers.size();
    }

    /**
     * Deletes the subject's downloaded papers and returns how many it deleted.
     */
    public int deletePapers(String subjectId) {
        int deleted = 0;
        File folder = subjectFolder(subjectId);
        // listFiles returns null when the folder does not exist or cannot be read; the count then
        // stays 0.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only files that were actually removed are counted. For example, with 3 files of
                // which one fails to delete, the result is 2.
                if (file.delete()) {
                    deleted++;
                }
            }
        }
        // File.delete removes only an empty directory, so the folder stays in place if any file in
        // it was not deleted.
        folder.delete();
        return deleted;
    }

    class PaperViewHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private TextView oldMark;
        private TextView status;

        PaperViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(ViewIds.qp_date_text);
            oldMark = itemView.findViewById(ViewIds.qp_old_mark);
            status = itemView.findViewById(ViewIds.qp_download_status);
        }
    }
}
