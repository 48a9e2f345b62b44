/*
 * Binds a subject's syllabus modules to item_module rows. The caller supplies a list of
 * CourseDetails whose fields carry the module columns. Each bind writes the label, name, hours and
 * content of one module into views that ModuleViewHolder looked up once. The list is only read,
 * never copied, so any later change to it shows up only after the caller notifies the adapter.
 */
package api.stupidsid.studyresources.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.stupidsid.studyresources.LayoutIds;
import api.stupidsid.studyresources.ViewIds;
import api.stupidsid.studyresources.model.CourseDetails;

import java.util.ArrayList;

/**
 * Lists a subject's syllabus modules in CourseDetails row holders: module_id in title,
 * module_label in subtitle, module_name in author, module_hours in summary and module_content in
 * description.
 */
public class ModuleListAdapter extends RecyclerView.Adapter<ModuleListAdapter.ModuleViewHolder> {

    private ArrayList<CourseDetails> modules;

    public ModuleListAdapter(Context context, ArrayList<CourseDetails> modules, String subjectName) {
        this.modules = modules;
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ModuleViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_module, parent, false));
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int position) {
        CourseDetails module = modules.get(position);
        holder.label.setText(module.getSubtitle());
        holder.name.setText(module.getAuthor());
        // The hours text is built by concatenation, for example "3" gives "3 hours". A null
        // summary would show up as "null hours".
        holder.hours.setText(module.getSummary() + " hours");
        holder.content.setText(module.getDescription());
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    /**
     * Looks up the four text views once per inflated row, so that rebinding a recycled row skips
     * findViewById.
     */
    class ModuleViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private TextView name;
        private TextView hours;
        private TextView content;

        ModuleViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(ViewIds.module_label_text);
            name = itemView.findViewById(ViewIds.module_name_text);
            hours = itemView.findViewById(ViewIds.module_hours_text);
            content = itemView.findViewById(ViewIds.module_content_text);
        }
    }
}
