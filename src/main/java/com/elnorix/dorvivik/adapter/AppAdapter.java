/*
 * Binds a list of AppInfo entries to rows showing name, icon, last update date and size, and opens
 * a detail dialog for a tapped entry. The RecyclerView callbacks forward to createAppViewHolder
 * and bindAppViewHolder, which read the list given at construction.
 */
package com.elnorix.dorvivik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.AppInfo;
import com.elnorix.dorvivik.common.DateFormatter;
import com.elnorix.dorvivik.dialog.AppDetailDialog;
import com.elnorix.dorvivik.util.InitialUtils;
import com.elnorix.dorvivik.util.StorageHelper;

import java.util.List;

public class AppAdapter extends RecyclerView.Adapter {

  /**
   * Kept by reference, so later changes to the passed list are seen on the next bind.
   */
  private List<AppInfo> items;
  private Context context;

  public AppAdapter(Context context, List<AppInfo> items) {
    this.items = items;
    this.context = context;
  }

  public AppViewHolder createAppViewHolder(ViewGroup viewGroup, int viewType) {
    final Context context = viewGroup.getContext();
    final LayoutInflater inflater = LayoutInflater.from(context);
    final View view = inflater.inflate(R.layout.view_item_app, viewGroup, false);
    return new AppViewHolder(view);
  }

  /**
   * The click listener captures this position's item, and a later bind of the row replaces it.
   */
  public void bindAppViewHolder(final AppViewHolder viewHolder, int position) {
    final AppInfo item = items.get(position);

    viewHolder.nameView.setText(InitialUtils.trimSpaces(item.getAppName()));
    viewHolder.iconView.setImageDrawable(item.getAppIcon());
    viewHolder.installView.setText(DateFormatter.formatDate(item.getLastUpdateTime()));

    // The spinner is hidden only when the size is positive. A size of zero or less shows it
    // until updateSize is called or a later bind sees a size.
    if (item.getPkgSize() > 0) {
      viewHolder.progressBar.setVisibility(View.GONE);
    } else {
      viewHolder.progressBar.setVisibility(View.VISIBLE);
    }
    // The size text is set even while the spinner shows, so a size of zero is formatted as well.
    viewHolder.sizeView.setText(StorageHelper.formatFileSize(item.getPkgSize()));

    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Uses the context given at construction, not the row's own context.
        new AppDetailDialog(context, item).show();
      }
    });
  }

  @Override public int getItemCount() {
    return items.size();
  }

  /**
   * The cast holds for every view type because onCreateViewHolder only ever makes an
   * AppViewHolder.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    this.bindAppViewHolder((AppViewHolder) holder, position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return this.createAppViewHolder(parent, viewType);
  }

  public static class AppViewHolder extends RecyclerView.ViewHolder {

    LinearLayout rootLayout;
    ImageView iconView;
    TextView nameView;
    TextView sizeView;
    TextView installView;
    ProgressBar progressBar;

    AppViewHolder(View view) {
      super(view);

      rootLayout = view.findViewById(R.id.ll_root);
      iconView = view.findViewById(R.id.app_icon);
      nameView = view.findViewById(R.id.app_name);
      sizeView = view.findViewById(R.id.app_size);
      installView = view.findViewById(R.id.app_install);
      progressBar = view.findViewById(R.id.progress_size);
    }

    /**
     * Updates a visible row's size without a rebind; it hides the spinner for any size, zero
     * included.
     */
    public void updateSize(long size) {
      progressBar.setVisibility(View.GONE);
      sizeView.setText(StorageHelper.formatFileSize(size));
    }
  }
}
