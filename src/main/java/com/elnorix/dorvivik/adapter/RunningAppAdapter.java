/*
 * Lists running apps with label, size, process count and a checkbox. Tapping a row toggles its
 * selection and reports the new state to a listener. Selection is kept in each AppInfo2, and every
 * bind restores the checkbox from it.
 */
package com.elnorix.dorvivik.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.AppInfo2;
import com.elnorix.dorvivik.util.StorageHelper;

import java.util.List;

public class RunningAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<AppInfo2> items;
  /**
   * Called on every row tap without a null check, so it must be set before any row can be tapped.
   */
  private OnCheckedChangeListener listener;
  private Context context;

  public RunningAppAdapter(Context context, List<AppInfo2> items) {
    this.items = items;
    this.context = context;
  }

  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    this.listener = listener;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
    RunningAppViewHolder holder = (RunningAppViewHolder) viewHolder;
    // Visibility is reset on every bind, so a recycled row is always shown.
    holder.rootLayout.setVisibility(View.VISIBLE);
    final AppInfo2 item = items.get(position);
    holder.nameView.setText(item.getLabel());
    holder.sizeView.setText(StorageHelper.formatFileSize(item.getSize()));
    holder.iconView.setImageDrawable(item.getIcon());
    // The process count fills the running_process format string.
    holder.processView.setText(context.getString(R.string.running_process, item.getProcessCount()));
    holder.checkBox.setChecked(item.isSelected());

    // Flips the stored selection, then mirrors it on the checkbox. The box has no change listener
    // of its own, so the listener is told only through this tap, and it gets the new state but not
    // the item.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        item.setSelected(!item.isSelected());
        holder.checkBox.setChecked(item.isSelected());

        listener.onCheckedChange(item.isSelected());
      }
    });
  }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Inflates each row from its parent's context; the adapter has only one view type.
    final Context context = parent.getContext();
    final LayoutInflater inflater = LayoutInflater.from(context);

    View view = inflater.inflate(R.layout.view_item_runningapp, parent, false);
    return new RunningAppViewHolder(view);
  }

  public static class RunningAppViewHolder extends RecyclerView.ViewHolder {
    public TextView processView;
    LinearLayout rootLayout;
    ImageView iconView;
    TextView nameView;
    TextView sizeView;
    CheckBox checkBox;

    RunningAppViewHolder(View view) {
      super(view);

      rootLayout = view.findViewById(R.id.ll_root);
      iconView = view.findViewById(R.id.app_icon);
      nameView = view.findViewById(R.id.tvAppName);
      sizeView = view.findViewById(R.id.tvCacheSzie);
      processView = view.findViewById(R.id.tvProcess);
      checkBox = view.findViewById(R.id.chbApp);
    }
  }

  public interface OnCheckedChangeListener {

    void onCheckedChange(boolean checked);
  }
}
