/*
 * Backs an expandable list where each group row shows a title, the total size of its checked files
 * and a three-state check icon, and each child row shows one file with an icon, a size and its own
 * check toggle. The constructor copies the given groups into its own list, so adding to or
 * removing from the caller's list afterwards does not change what the adapter shows. A child tap
 * flips that file's checked flag, redraws only that child's icon and reports the file to the
 * listener. A group tap switches the group's type between 2 and 0 and reports the group. Each
 * group view built is recorded in groupViews under its position.
 */
package com.elnorix.dorvivik.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.clearlib.model.JunkFile;
import com.elnorix.dorvivik.clearlib.model.JunkGroup;
import com.elnorix.dorvivik.util.AppUtils;
import com.elnorix.dorvivik.util.StorageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description ： 清理类 适配器
 */
public class ExpandableCleanAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<JunkGroup> groups = new ArrayList<>();
    private OnItemCheckListener listener;

    private final LayoutInflater inflater;
    private final PackageManager packageManager;
    private final Drawable defaultIcon;

    /**
     * Maps a group position to the last view getGroupView returned for it; entries are overwritten
     * on each rebuild and never removed here, so a stored view may since have been reused for
     * another position.
     */
    public final HashMap<Integer, View> groupViews;

    public ExpandableCleanAdapter(Context context, List<JunkGroup> groups) {
        super();
        this.context = context;
        // Used for the default icon and to look up app icons for the app_cache group.
        packageManager = this.context.getPackageManager();
        this.groups.clear();
        this.groups.addAll(groups);
        inflater = LayoutInflater.from(context);
        defaultIcon = packageManager.getDefaultActivityIcon();
        groupViews = new HashMap<>();
    }

    public interface OnItemCheckListener {
        void onChildChecked(JunkFile file);

        void onGroupChecked(JunkGroup group);
    }

    /**
     * Sums the cache sizes of checked files only, so a group with nothing checked shows a
     * formatted zero; for example, files of 10 and 20 bytes with only the second checked give 20.
     */
    private long calculateGroupSize(JunkGroup group) {
        long size = 0;
        for(JunkFile file : group.getFiles()) {
            if(file.isChecked()) {
                size += file.getCacheSize();
            }
        }
        return size;
    }

    /**
     * 设置 选中图标
     */
    private void setCheckIcon(boolean isChecked, ImageView imageView) {
        if (!isChecked) {
            imageView.setImageResource(R.drawable.ic_circle_uncheck);
        } else {
            imageView.setImageResource(R.drawable.ic_circle_check);
        }
    }

    /**
     * 0 全部选中，1 部分选中，2 未选中
     */
    public int getCheckState(List<JunkFile> files) {
        // Counts checked files and maps the count to 0 when all are checked, 1 when some are and 2
        // when none are; for example, one of three checked gives 1, and an empty list gives 0
        // because 0 equals the size 0.
        int count = 0;
        for(JunkFile file : files) {
            if(file.isChecked()) {
                count++;
            }
        }
        return count == files.size() ? 0 : (count > 0 ? 1 : 2);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child data is read straight from groups in getChildView rather than through this method.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the plain child positions, so they are only unique within one group.
        return childPosition;
    }

    /**
     * 设置 子条目View
     */

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no state or click
        // listener from an earlier child carries over.
        LinearLayout llContent = (LinearLayout) inflater.inflate(R.layout.pho_rubb_cr_list_item, parent, false);

        View itemDesc = llContent.findViewById(R.id.item_desc);
        ImageView appIcon = itemDesc.findViewById(R.id.running_app_icon);
        final TextView leftTopText = itemDesc.findViewById(R.id.left_top_text);
        final TextView leftBottomText = itemDesc.findViewById(R.id.left_bottom_text);
        TextView rightText = itemDesc.findViewById(R.id.right_text);
        ImageView checkedView = itemDesc.findViewById(R.id.checked_view);

        final JunkGroup group = groups.get(groupPosition);
        // childPosition must be below the group's file count, which getChildrenCount reports.
        final JunkFile file = group.getFiles().get(childPosition);
        leftTopText.setText(file.getFileName());
        // Hidden by default; only the apk branch fills it and shows it again.
        leftBottomText.setVisibility(View.GONE);

        Drawable icon = null;
        // The group name chooses the icon, and any name outside these five throws, so every group
        // given to the adapter must use one of them.
        switch (group.getName()) {
            case "ad":
                icon = context.getResources().getDrawable(R.drawable.ic_ad_file);
                break;
            case "apk":
                // File type 0, 1 or 2 picks the installed, uninstalled or damaged wording, each
                // combined with the file version; any other type throws.
                switch (file.getType()) {
                    case 0:
                        leftBottomText.setText(context.getResources().getString(R.string.apk_desc, context.getResources().getString(R
                                .string.apk_installed), file.getVersion()));
                        break;
                    case 1:
                        leftBottomText.setText(context.getResources().getString(R.string.apk_desc, context.getResources().getString(R
                                .string.apk_uninstalled), file.getVersion()));
                        break;
                    case 2:
                        leftBottomText.setText(context.getResources().getString(R.string.apk_desc, context.getResources().getString(R
                                .string.apk_damaged), file.getVersion()));
                        break;
                    default:
                        throw new IllegalArgumentException("illegal type");
                }
                leftBottomText.setVisibility(View.VISIBLE);
                // The package's own icon is used when one was loaded, otherwise the broken-apk
                // drawable.
                if (file.getIcon() != null) {
                    icon = file.getIcon();
                } else {
                    icon = context.getResources().getDrawable(R.drawable.ic_apk_boken);
                }
                break;
            case "app_cache":
                icon = AppUtils.getAppIcon(file.getPackageName(), packageManager);
                break;
            case "big_file":
                icon = context.getResources().getDrawable(R.drawable.ic_big_file);
                break;
            case "redisual":
                icon = context.getResources().getDrawable(R.drawable.ic_residual);
                break;
            default:
                throw new IllegalArgumentException("unknown type.");
        }
        appIcon.setImageDrawable(icon);
        rightText.setText(StorageHelper.formatFileSize(file.getCacheSize()));

        checkedView.setImageResource(file.isChecked() ? R.drawable.ic_circle_check : R.drawable.ic_circle_uncheck);

        // Only this child's icon is redrawn; the group row's size and three-state icon are
        // recomputed only when getGroupView runs again.
        checkedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                file.setChecked(!file.isChecked());
                setCheckIcon(file.isChecked(), checkedView);
                if (listener != null) {
                    listener.onChildChecked(file);
                }
            }
        });
        return llContent;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getFiles().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    public JunkGroup getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 设置 组 View
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = null;
        // Reuses convertView when the list hands one back, so every field below is set again on
        // each bind.
        if (convertView == null) {
            view = inflater.inflate(R.layout.pho_rubb_cr_list_cate_item, parent, false);
        } else {
            view = convertView;
        }
        ImageView icon = view.findViewById(R.id.list_item_view_icon);
        TextView title = view.findViewById(R.id.list_item_view_title);
        ImageView checkedView = view.findViewById(R.id.group_title_checked);
        TextView groupSize = view.findViewById(R.id.group_title);
        final JunkGroup junkGroup = getGroupItem(groupPosition);
        // Type 2 becomes 0 and any other type becomes 2; for example, 1 becomes 2. This handler
        // changes neither the files' checked flags nor the icon, and leaves both to the listener.
        checkedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                junkGroup.setType(junkGroup.getType() == 2 ? 0 : 2);
                if (listener != null) {
                    listener.onGroupChecked(junkGroup);
                }
            }
        });

        // Stays empty for a name the switch does not match; unlike getChildView, no exception is
        // thrown here.
        String titleName = "";

        switch (junkGroup.getName()) {
            case "ad":
                titleName = context.getString(R.string.text_stor_upt_at_rubb);
                break;
            case "apk":
                titleName = context.getString(R.string.text_invalid_ap);
                break;
            case "big_file":
                titleName = context.getString(R.string.text_stor_upt_big_file_rubb);
                break;
            case "redisual":
                titleName = context.getString(R.string.text_stor_upt_app_rubb);
                break;
            case "app_cache":
                titleName = context.getString(R.string.text_cac_rubb);
                break;
        }

        title.setText(titleName);
        if (junkGroup.getName() != null) {
            groupSize.setText(StorageHelper.formatFileSize(calculateGroupSize(junkGroup)));
        }

        // The icon follows the files' checked flags rather than the group's type, so a group tap
        // shows only after the files change and this row is bound again.
        int state = getCheckState(junkGroup.getFiles());
        if(state == 0){
            checkedView.setImageResource(R.drawable.ic_circle_check);
        }else if(state == 1){
            checkedView.setImageResource(R.drawable.ic_circle_not_all_checked);
        }else if(state == 2){
            checkedView.setImageResource(R.drawable.ic_circle_uncheck);
        }
        
        // The arrow is set as the background, pointing up while the group is expanded.
        icon.setBackgroundResource(isExpanded ? R.drawable.av_arrow_up_small : R.drawable.av_arrow_bottom_small);
        groupViews.put(groupPosition, view);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public List<JunkGroup> getGroupList() {
        // Returns the adapter's own list, so changes made through it alter what the adapter shows
        // on the next refresh.
        return groups == null ? new ArrayList<JunkGroup>() : groups;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.listener = listener;
    }
}
