/*
 * Lists apps as rows with an icon, a name and a switch that mirrors each AppItem's checked flag. A
 * tap changes the flag only while a listener is set: the flag is flipped, the switch is set to the
 * new value and the listener gets the position and the item. The adapter keeps the caller's list
 * rather than a copy.
 */
package com.elnorix.dorvivik.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivik.app.GlideApp;
import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.AppItem;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter {

    private List<AppItem> settings;
    private OnSwitchChangeListener listener;

    public SettingsAdapter(List<AppItem> settings) {
        this.settings = settings;
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView nameView;
        SwitchCompat switchView;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            switchView = itemView.findViewById(R.id.switch_setting);
        }

        /**
         * Sets the switch from the item's flag, so a recycled row never shows the previous item's
         * state.
         */
        private void bindSwitch(AppItem appItem) {
            switchView.setChecked(appItem.isChecked());
        }

        public void bind(AppItem appItem, int position) {
            GlideApp.with(itemView.getContext())
                    .load(appItem.getIcon())
                    .into(icon);
            nameView.setText(appItem.getName());
            bindSwitch(appItem);
            // The switch toggles itself before this click handler runs. With a listener set, the
            // flag is flipped to match; with none set, the flag stays as it was, and the switch
            // shows the other state until the row is bound again.
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != listener) {
                        appItem.setChecked(!appItem.isChecked());
                        bindSwitch(appItem);
                        listener.onSwitchChanged(position, appItem);
                    }
                }
            });
        }
    }

    public interface OnSwitchChangeListener {
        void onSwitchChanged(int position, AppItem appItem);
    }

    @NonNull
    public SettingViewHolder createSettingHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_organizer_settings_recycle_item, parent, false);
        return new SettingViewHolder(view);
    }

    public void bindSettingHolder(@NonNull SettingViewHolder holder, int position) {
        // The position passed here is the one the switch handler later reports.
        holder.bind(settings.get(position), position);
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return settings != null ? settings.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns SettingViewHolder.
        bindSettingHolder((SettingViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createSettingHolder(parent, viewType);
    }
}
