package api.stupidsid.studyresources.adapters;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.stupidsid.studyresources.LayoutIds;
import api.stupidsid.studyresources.ViewIds;
import api.stupidsid.studyresources.activities.SemesterListActivity;
import api.stupidsid.studyresources.activities.SubjectListActivity;
import api.stupidsid.studyresources.model.UserProfile;
import api.stupidsid.studyresources.utils.UserManager;

import java.util.ArrayList;

/**
 * Lists courses, or one course's semesters, in UserProfile row holders. A course row holds
 * institute_id in country, institute_course_id in phone, course_id in state, course_name in email,
 * course_abbr in address and course_degree in city; a semester row holds semester_id in state,
 * semester_name in email, term_title in address and product_id in phone.
 */
public class SemesterCourseAdapter extends RecyclerView.Adapter<SemesterCourseAdapter.ItemViewHolder> {

    private Context context;
    private ArrayList<UserProfile> items;
    /**
     * Null for the course list; the semesters' course otherwise.
     */
    private String courseId;

    public SemesterCourseAdapter(Context context, ArrayList<UserProfile> items, String courseName, String courseId) {
        this.context = context;
        this.items = items;
        this.courseId = courseId;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_course, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final UserProfile item = items.get(position);
        holder.name.setText(item.getEmail());
        holder.detail.setText(courseId == null ? item.getCity() + " (" + item.getAddress() + ")" : item.getAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (courseId == null) {
                    openCourse(item);
                } else {
                    Intent intent = new Intent(context, SubjectListActivity.class);
                    intent.putExtra("product_id", item.getPhone());
                    intent.putExtra("product_name", item.getEmail());
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Keeps the chosen course, so that the next start goes straight to its semesters.
     */
    private void openCourse(UserProfile course) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("course_selected", true)
                .putString("course_id", course.getState())
                .putString("course_name", course.getEmail())
                .apply();
        new UserManager(context).setInstituteCourseId(course.getPhone());
        Intent intent = new Intent(context, SemesterListActivity.class);
        intent.putExtra("course_id", course.getState());
        intent.putExtra("course_name", course.getEmail());
        intent.putExtra("institute_course_id", course.getPhone());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView detail;

        ItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(ViewIds.course_item_name);
            detail = itemView.findViewById(ViewIds.course_item_detail);
        }
    }
}
