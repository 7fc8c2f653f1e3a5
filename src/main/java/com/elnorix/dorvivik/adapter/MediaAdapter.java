/*
 * Shows video entries as thumbnail tiles with size, duration and a checkbox, opening the file on a
 * tap and reporting selection changes to an optional listener. Selection lives in each VideoInfo,
 * and the holder keeps the checkbox in step with it when a row is rebound.
 */
package com.elnorix.dorvivik.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivik.app.GlideApp;
import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.VideoInfo;
import com.elnorix.dorvivik.data.media.MediaStoreDeleter;

import java.io.File;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter {

  /**
   * May be null, and getItemCount then reports zero.
   */
  private List<VideoInfo> medias;
  private Context context;
  private LayoutInflater inflater;
  /**
   * Optional; with none set, ticking still updates the VideoInfo's selection.
   */
  private OnMediaCheckedListener listener;

  public MediaAdapter(Context context, List<VideoInfo> medias) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.medias = medias;
  }

  @NonNull public MediaViewHolder createMediaViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    View view = inflater.inflate(R.layout.item_media_view, viewGroup, false);
    return new MediaViewHolder(view);
  }

  public void setOnMediaCheckedListener(OnMediaCheckedListener listener) {
    this.listener = listener;
  }

  public void bindMediaViewHolder(@NonNull final MediaViewHolder holder, int position) {
    final VideoInfo media = medias.get(position);
    // The checkbox tag holds the position as a string.
    holder.checkBox.setTag(String.valueOf(position));

    holder.bind(position, media);
  }

  @Override public int getItemCount() {
    return medias == null ? 0 : medias.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    bindMediaViewHolder((MediaViewHolder) holder, position);
  }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return createMediaViewHolder(parent, viewType);
  }

  public interface OnMediaCheckedListener {

    void onChecked(VideoInfo video, boolean checked);
  }

  class MediaViewHolder extends RecyclerView.ViewHolder {

    ImageView thumbImage;
    TextView durationView;
    TextView sizeView;
    CheckBox checkBox;

    MediaViewHolder(View view) {
      super(view);

      checkBox = view.findViewById(R.id.chbMedia);
      thumbImage = view.findViewById(R.id.thumbImg);
      durationView = view.findViewById(R.id.tvDuration);
      sizeView = view.findViewById(R.id.tvSize);
    }

    private void openMedia(final VideoInfo video, View view) {
      // Hands the item's path to MediaStoreDeleter.open together with the adapter's context.
      MediaStoreDeleter.open(MediaAdapter.this.context, video.getPath());
    }

    /**
     * The early return covers the setChecked in bind: the new item's listener is already in place,
     * so restoring the saved state matches and neither flips the selection nor calls the listener
     * again.
     */
    private void onCheckChanged(VideoInfo video, CompoundButton buttonView, boolean isChecked) {
      if (video.isSelected() == isChecked) {
        return;
      }
      video.setSelected(isChecked);
      if (listener != null) {
        listener.onChecked(video, isChecked);
      }
    }

    void bind(int position, final VideoInfo video) {
      if (video == null) {
        return;
      }
      // Tapping the tile opens the file; ticking the checkbox only changes the selection.
      itemView.setOnClickListener(view -> openMedia(video, view));

      sizeView.setText(video.getSizeText());
      durationView.setText(video.getDurationText());

      // The listener must be replaced before setChecked, or a recycled row's old listener would
      // change the previous item's selection.
      checkBox.setOnCheckedChangeListener(
          (buttonView, isChecked) -> onCheckChanged(video, buttonView, isChecked));
      checkBox.setChecked(video.isSelected());

      // Loads the thumbnail from the local file path, cropped to fill the image view.
      GlideApp.with(itemView.getContext())
          .load(Uri.fromFile(new File(video.getPath())))
          .centerCrop()
          .into(thumbImage);
    }
  }
}
