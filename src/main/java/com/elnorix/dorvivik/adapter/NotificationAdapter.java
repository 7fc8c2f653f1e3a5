/*
 * Each row shows a notification's title, content, app icon and formatted time, along with a check
 * icon drawn from the bean's flag. Tapping the check icon flips the bean's flag and redraws it,
 * then tells the checked listener; tapping anywhere else on the row tells the click listener. Both
 * listeners receive the position captured when the row was bound. setNotifications refills the
 * very list given to the constructor, so the caller's list changes as well.
 */
package com.elnorix.dorvivik.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivik.app.GlideApp;
import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.NotificationBean;
import com.elnorix.dorvivik.common.DateFormatter;
import com.elnorix.dorvivik.common.PackageUtils;

import java.util.List;

/**
 * Lists notifications with a check toggle on each row. The checked state lives in each
 * NotificationBean as an int, where 1 means checked.
 */
public class NotificationAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<NotificationBean> notifications;
    private OnItemCheckedListener checkedListener;
    private OnItemClickListener clickListener;

    public NotificationAdapter(Context context, List<NotificationBean> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        ImageView checkIcon;
        TextView contentView;
        TextView titleView;
        TextView timeView;

        NotificationViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            contentView = itemView.findViewById(R.id.tv_content);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tvTime);
            checkIcon = itemView.findViewById(R.id.iv_check);
        }

        /**
         * Picks the checked or unchecked drawable for the row's check icon.
         */
        private void updateCheckIcon(boolean checked) {
            checkIcon.setImageResource(checked ? R.drawable
                    .notification_organizer_load_checked :
                    R.drawable.notification_organizer_load_unchecked);
        }

        /**
         * The position is captured at bind time, so if items move without the rows being bound
         * again, the listeners receive the old position.
         */
        public void bind(NotificationBean notification, int position) {
            titleView.setText(notification.getTitle());
            contentView.setText(notification.getContent());
            // The app icon is loaded through Glide, and the placeholder shows until the load
            // finishes or when it returns nothing.
            GlideApp.with(itemView.getContext())
                    .load(PackageUtils.getAppIcon(notification.getPackageName()))
                    .placeholder(R.drawable.pic_default)
                    .into(appIcon);
            timeView.setText(DateFormatter.format(notification.getWhen()));
            updateCheckIcon(notification.getChecked() == 1);
            checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only 1 counts as checked, so 1 becomes 0 and any other value becomes 1; for
                    // example, 2 becomes 1.
                    notification.setChecked(notification.getChecked() == 1 ? 0 : 1);
                    updateCheckIcon(notification.getChecked() == 1);

                    if(checkedListener != null) {
                        checkedListener.onItemChecked(position, notification);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null) {
                        clickListener.onItemClick(position, notification);
                    }
                }
            });
        }
    }

    @NonNull
    public NotificationViewHolder createNotificationHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .notification_organizer_load_recycle_item, parent, false);
        return new NotificationViewHolder(view);
    }

    public void bindNotificationHolder(@NonNull NotificationViewHolder holder, int position) {
        holder.bind(notifications.get(position), position);
    }

    public interface OnItemCheckedListener {
        void onItemChecked(int position, NotificationBean bean);
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.checkedListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, NotificationBean bean);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setNotifications(List<NotificationBean> notifications) {
        // Clears the list before copying, so passing in the adapter's own list leaves it empty. No
        // notify is issued here, so the caller must refresh the view.
        this.notifications.clear();
        this.notifications.addAll(notifications);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns NotificationViewHolder.
        bindNotificationHolder((NotificationViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createNotificationHolder(parent, viewType);
    }
}
