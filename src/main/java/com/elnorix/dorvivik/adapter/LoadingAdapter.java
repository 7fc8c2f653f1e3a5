/*
 * Shows a list of ConfigItem entries as loading rows, each with an icon chosen by priority, the
 * item's name, and either a check mark or a progress bar depending on the enabled flag. The
 * adapter keeps the caller's list rather than a copy, so changes to that list show up once the
 * RecyclerView rebinds. onCreateViewHolder and onBindViewHolder only delegate to the public create
 * and bind helpers, and every view type inflates the same row layout.
 */
package com.elnorix.dorvivik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.ConfigItem;

import java.util.List;

public class LoadingAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ConfigItem> items;

    public LoadingAdapter(Context context, List<ConfigItem> items) {
        this.context = context;
        this.items = items;
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView okIcon;
        TextView titleView;
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.loading_list_item_view_icon);
            titleView = itemView.findViewById(R.id.loading_list_item_view_title);
            okIcon = itemView.findViewById(R.id.loading_ok);
            progressBar = itemView.findViewById(R.id.progressbar);
        }

        public void bindItem(ConfigItem item) {
            // Priorities 0 to 4 each map to their own icon; any other value sets no icon, so a
            // recycled row keeps whatever icon it last showed.
            switch (item.priority) {
                case 4:
                    icon.setImageResource(R.drawable.th_bigfi);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.th_uit);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.th_inva_ap);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.th_cac);
                    break;
                case 0:
                    icon.setImageResource(R.drawable.th_at);
                    break;
            }

            titleView.setText(item.name);
            // An enabled item shows the check mark, a disabled one the progress bar, as in the
            // layout, so a recycled row does not keep an earlier item's state.
            if (item.enabled) {
                okIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                okIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public LoadingViewHolder createLoadingHolder(ViewGroup parent,
                                                 int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.list_clean_loading_item,
                parent, false);
        return new LoadingViewHolder(itemView);
    }

    public void bindLoadingHolder(LoadingViewHolder holder, int position) {
        holder.bindItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder came from createLoadingHolder, which is true because
        // onCreateViewHolder always returns one.
        bindLoadingHolder((LoadingViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLoadingHolder(parent, viewType);
    }
}
