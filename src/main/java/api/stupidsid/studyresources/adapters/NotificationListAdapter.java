/*
 * Binds notifications to item_notification rows and shows a different icon for unread and read
 * ones. A tap marks the row read in two places: in the database through DatabaseManager, and in
 * the in-memory PaymentInfo. The row is then redrawn, which switches its icon without querying the
 * list again.
 */
package api.stupidsid.studyresources.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.stupidsid.studyresources.Drawable;
import api.stupidsid.studyresources.LayoutIds;
import api.stupidsid.studyresources.ViewIds;
import api.stupidsid.studyresources.database.DatabaseManager;
import api.stupidsid.studyresources.model.PaymentInfo;

import java.util.ArrayList;

/**
 * Lists notifications in PaymentInfo row holders: title in code, content in label, unread ("1")
 * in description and id in value. Opening one marks it read.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder> {

    private Context context;
    private ArrayList<PaymentInfo> notifications;

    public NotificationListAdapter(Context context, ArrayList<PaymentInfo> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, int position) {
        final PaymentInfo notification = notifications.get(position);
        holder.title.setText(notification.getCode());
        holder.content.setText(notification.getLabel());
        // Only the exact text "1" counts as unread; "0", null and any other value show the read
        // icon.
        holder.icon.setImageResource("1".equals(notification.getDescription())
                ? Drawable.notification_unread_black : Drawable.notifications_read_black);
        // A new listener is set on every bind, so a recycled row always acts on the notification
        // it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Updates the row whose id matches; an unknown id changes nothing.
                new DatabaseManager(context).markNotificationRead(notification.getValue());
                // The in-memory copy is changed as well, because the redraw below reads this
                // object and not the database.
                notification.setDescription("0");
                // getAdapterPosition gives the row's current place. That place can differ from the
                // position captured at bind time if the list changed since then.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView content;

        NotificationViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ViewIds.notification_icon);
            title = itemView.findViewById(ViewIds.notification_title);
            content = itemView.findViewById(ViewIds.notification_content);
        }
    }
}
