/*
 * Lists photos or videos in a grid with check boxes, keeps a running count and byte total of the
 * checked items, and forwards the delete button press to the host activity. The caller must pass
 * the data through setPhotos or setVideos before the view is created, because updateList reads
 * mediaType and the list only once, from initViews. Item check events from an adapter pass through
 * onItemChecked into selectItem, which updates the totals, the delete label and the select-all
 * box; the select-all box in turn drives selectAll and an adapter refresh.
 */
package com.elnorix.dorvivik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnorix.dorvivik.adapter.MediaAdapter;
import com.elnorix.dorvivik.adapter.PictureAdapter;
import com.dorvivik.app.R;
import com.elnorix.dorvivik.bean.FileInfo;
import com.elnorix.dorvivik.bean.VideoInfo;
import com.elnorix.dorvivik.util.SizeFormatter;

import java.util.List;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass that lists photos or videos
 * and lets the user select them for deletion.
 */
public class MediaListFragment extends BaseFragment {

    // 1 = photos, 2 = videos
    private int mediaType;
    /**
     * Only one of the two adapters is created, chosen by mediaType in updateList; the other stays
     * null.
     */
    private MediaAdapter videoAdapter;
    private PictureAdapter photoAdapter;
    private MediaListListener listener;

    /**
     * Byte total of the whole list as given to the setter; selectAll copies it into selectedSize
     * instead of summing the items.
     */
    private long totalSize = 0;
    private long selectedSize = 0;
    private int selectedCount = 0;
    private List<FileInfo> photos;
    private List<VideoInfo> videos;
    private RecyclerView mediaRecycler;
    private TextView sizeValueText;
    private TextView countText;
    private TextView sizeUnitText;
    private CheckBox selectAllBox;
    private Button deleteButton;

    public MediaListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_media_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        mediaRecycler = view.findViewById(R.id.mediaRecycler);
        
        deleteButton = view.findViewById(R.id.btnDelete);
        // Shows the current selected size, which is zero for a new instance.
        deleteButton.setText(getString(R.string.delete_size,SizeFormatter.formatSize(selectedSize)));
        
        sizeValueText = view.findViewById(R.id.tvSizeVaule);
        countText = view.findViewById(R.id.tvCount);
        sizeUnitText = view.findViewById(R.id.tvSizUnit);
        selectAllBox = view.findViewById(R.id.chkAll);


        updateList();

        bindListeners();

    }

    private void bindListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDelete();
            }
        });
        // Box changes, from the user or from onItemChecked calling setChecked, all arrive here.
        selectAllBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSelectAllChanged(buttonView,isChecked));
    }

    private void onSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one item while none were selected makes onItemChecked tick this box; with the
        // count already at 1 this return keeps that from selecting the whole list.
        if(selectedCount > 0 && isChecked) {
            return;
        }
        // Likewise, unchecking the last item clears the box with the count already at 0, and this
        // return stops a redundant clear-all.
        if(selectedCount == 0 && !isChecked){
            return;
        }

        // Reaching here means a real select-all (box ticked with nothing selected) or clear-all
        // (box cleared with some selected).
        deleteButton.setEnabled(isChecked);
        selectAll(isChecked);
        // The flags were changed on the data objects, so the visible adapter must rebind to redraw
        // its check marks.
        if(mediaType == 1) {
            photoAdapter.notifyDataSetChanged();
        }else{
            videoAdapter.notifyDataSetChanged();
        }
    }

    private void onPhotoChecked(FileInfo file, boolean isChecked) {
        onItemChecked(file.getSize(),isChecked);
    }

    private void onVideoChecked(VideoInfo video, boolean isChecked) {
        onItemChecked(video.getVideoSize(),isChecked);
    }

    private void onItemChecked(long size, boolean isChecked) {
        // Totals are updated before the label and box are set, since both read the new values.
        selectItem(size,isChecked);
        deleteButton.setText(getString(R.string.delete_size,SizeFormatter.formatSize(selectedSize)));

        // The box mirrors whether anything is selected; setChecked only calls its listener when
        // the state actually changes.
        if(selectedCount>0) {
            deleteButton.setEnabled(true);
            selectAllBox.setChecked(true);
        }else{
            deleteButton.setEnabled(false);
            selectAllBox.setChecked(false);
        }
    }

    private void updateList() {
        // Any value other than 1, including the default 0 when neither setter ran, takes the video
        // branch, and a null list shows a count of zero.
        if(mediaType == 1) {
            // Photos use four columns and videos two.
            mediaRecycler.setLayoutManager(new GridLayoutManager(activity,4));
            photoAdapter = new PictureAdapter(activity,photos);
            photoAdapter.setOnPictureCheckedListener((f, c) -> onPhotoChecked(f, c));
            mediaRecycler.setAdapter(photoAdapter);
            countText.setText(activity.getString(R.string.total_photo,
                    photos==null?0:photos.size()));
        }else {
            mediaRecycler.setLayoutManager(new GridLayoutManager(activity,2));
            videoAdapter = new MediaAdapter(activity,videos);
            videoAdapter.setOnMediaCheckedListener((v, c) -> onVideoChecked(v, c));
            mediaRecycler.setAdapter(videoAdapter);
            countText.setText(activity.getString(R.string.total_video,
                    videos==null?0:videos.size()));
        }
        
        // The total is split into a number and a unit that go into separate text views.
        Pair<String,String> size = SizeFormatter.formatSizeParts(totalSize);
        sizeValueText.setText(size.first);
        sizeUnitText.setText(size.second);
    }


    @Override
    protected String getPageName() {
        return mediaType == 2? "VideoListFragment":"PhotoListFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MediaListListener; any other host makes onAttach throw.
        if (context instanceof MediaListListener) {
            this.listener = (MediaListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference here makes requestDelete a no-op once the fragment is detached.
        this.listener = null;
    }

    /**
     * Adds or removes one item's size; each uncheck must match an earlier check, since nothing
     * stops the count or size from going below zero.
     */
    public void selectItem(long fileSize, boolean checked) {
        if(checked){
            selectedCount++;
            selectedSize += fileSize;
        }else{
            selectedCount --;
            selectedSize -= fileSize;
        }
    }

    /**
     * Sets the video mode; must be called before the view is created for updateList to use it.
     */
    public void setVideos(List<VideoInfo> videos, long totalSize) {
        this.mediaType = 2;
        this.videos = videos;
        this.totalSize = totalSize;
    }

    /**
     * Sets the flag on every item of the active list and sets the totals to either the full list
     * or zero, e.g. selecting all of 12 photos with totalSize 30 MB gives a count of 12 and 30 MB.
     */
    public void selectAll(boolean selected) {
        if(mediaType== 1) {
            for (FileInfo file : photos) {
                file.setSelected(selected);
            }
            if (!selected) {
                selectedCount = 0;
                selectedSize = 0;
            } else {
                selectedCount = photos.size();
                selectedSize = totalSize;
            }
        }else if (videos != null) {
            // A fragment the system re-created has no list; like the adapter, it counts as empty.
            for (VideoInfo video : videos) {
                video.setSelected(selected);
            }
            if (!selected) {
                selectedCount = 0;
                selectedSize = 0;
            } else {
                selectedCount = videos.size();
                selectedSize = totalSize;
            }
        }
        // The label is refreshed here because this path does not go through onItemChecked.
        deleteButton.setText(getString(R.string.delete_size, SizeFormatter.formatSize(selectedSize)));
    }

    public void requestDelete() {
        if (null != listener) {
            listener.onDeleteRequested();
        }
    }

    /**
     * Sets the photo mode; like setVideos, it only takes effect if called before the view is
     * created.
     */
    public void setPhotos(List<FileInfo> photos, long totalSize) {
        this.mediaType = 1;
        this.photos = photos;
        this.totalSize = totalSize;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment so that a delete request can be passed to the activity.
     */
    public interface MediaListListener {
        /**
         * Called when the delete button is pressed.
         */
        void onDeleteRequested();
    }
}
