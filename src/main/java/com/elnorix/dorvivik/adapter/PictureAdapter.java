/*
 * Shows picture files as thumbnails, each with its size text and a checkbox tied to the FileInfo
 * selected flag. The FileInfo name is treated as a file path, which is used both to load the
 * thumbnail through Glide and to open the picture through PhotoFilter when the row is tapped.
 * Checkbox changes reach the listener only when they differ from the stored flag, so binding a row
 * never reports a change on its own.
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
import com.elnorix.dorvivik.bean.FileInfo;
import com.elnorix.dorvivik.module.picture.PhotoFilter;

import java.io.File;
import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<FileInfo> pictures;
    private OnPictureCheckedListener listener;
    private LayoutInflater inflater;

    public PictureAdapter(Context context, List<FileInfo> pictures) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.pictures = pictures;
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        ImageView thumbView;
        TextView sizeView;

        PictureViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.chbPicture);
            thumbView = itemView.findViewById(R.id.thumbImg);
            sizeView = itemView.findViewById(R.id.tv_size);
        }

        /**
         * The picture is opened by the path held in the FileInfo name.
         */
        private void openPicture(FileInfo info, View view) {
            PhotoFilter.open(context, info.getName());
        }

        private void onPictureChecked(FileInfo info, CompoundButton compoundButton, boolean checked) {
            // Binding calls setChecked with the stored flag, which fires this callback; an equal
            // value means nothing changed, so it returns before notifying the listener.
            if(info.isSelected() == checked) return;

            info.setSelected(checked);
            if(listener != null) {
                listener.onChecked(info, checked);
            }
        }

        void bindPicture(FileInfo info) {
            // A null item returns early and leaves the row showing whatever it was last bound to.
            if(info == null) {
                return;
            }

            itemView.setOnClickListener(v -> openPicture(info, v));

            // The listener is attached before setChecked below, so on a recycled row the new
            // item's listener handles that call and the equality guard keeps it silent.
            checkBox.setOnCheckedChangeListener((compoundButton, checked) -> onPictureChecked(info, compoundButton, checked));

            sizeView.setText(info.getSizeStr());
            checkBox.setChecked(info.isSelected());

            // The name is taken as a local file path and turned into a file URI for Glide.
            File file = new File(info.getName());
            Uri uri = Uri.fromFile(file);
            GlideApp.with(itemView.getContext())
                    .load(uri)
                    .centerCrop()
                    .into(thumbView);

        }
    }

    public interface OnPictureCheckedListener {
        void onChecked(FileInfo info, boolean isChecked);
    }

    @NonNull
    public PictureViewHolder createPictureHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_view_picture, parent, false);
        return new PictureViewHolder(view);
    }

    public void setOnPictureCheckedListener(OnPictureCheckedListener listener) {
        this.listener = listener;
    }

    public void bindPictureHolder(@NonNull PictureViewHolder holder, int position) {
        holder.bindPicture(pictures.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns PictureViewHolder.
        bindPictureHolder((PictureViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPictureHolder(parent, viewType);
    }
}
