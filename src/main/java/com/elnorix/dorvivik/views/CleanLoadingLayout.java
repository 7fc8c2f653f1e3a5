/*
 * Shows a cleaning-scan screen: the constructor inflates a layout, binds its views, starts
 * rotation animations on three circle images and fills a RecyclerView with five fixed rows.
 * Callers then drive it through the public methods, which set the progress value, the path being
 * scanned and the size (split into number and unit), and mark rows as scanned. The row methods
 * change the ConfigItem objects first and then post notifyDataSetChanged to the given activity's
 * UI thread.
 */
package com.elnorix.dorvivik.views;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.adapter.LoadingAdapter;
import com.elnorix.dorvivik.bean.ConfigItem;
import com.elnorix.dorvivik.util.SizeFormatter;
import com.elnorix.dorvivik.util.StringResources;

import java.util.ArrayList;
import java.util.List;

public class CleanLoadingLayout extends ConstraintLayout {
    private static final String TAG = "CleanLoadingLayout";
    private TextView sizeText;
    private TextView unitText;
    private ProgressSeek progressSeek;
    private TextView scanningText;
    private ImageView fanCircle;
    private ImageView innerCircle;
    private ImageView outerCircle;
    private RecyclerView recyclerView;
    private List<ConfigItem> items;
    private LoadingAdapter adapter;

    /**
     * Both shorter constructors chain into the three-argument one with null attributes or a zero
     * style, so every path inflates and binds the views.
     */
    public CleanLoadingLayout(Context context) {
        this(context, null);
    }

    public CleanLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_clean_loading, this);

        // bindViews has to run before setupList, which uses the recyclerView that bindViews looks
        // up.
        bindViews();
        setupList();
    }

    private ConfigItem createItem(int order, String name) {
        ConfigItem item = new ConfigItem();
        item.priority=order;
        item.name =name;
        return item;
    }

    private void setupList() {
        items = new ArrayList<>();
        // Row priorities 0 to 4 equal the rows' list positions, so the index passed to markScanned
        // and the priority name the same row.
        items.add(createItem(0, StringResources.getInstance(getContext()).getString(R.string.text_stor_upt_at_rubb)));
        items.add(createItem(1, StringResources.getInstance(getContext()).getString(R.string.text_cac_rubb)));
        items.add(createItem(2, StringResources.getInstance(getContext()).getString(R.string.text_invalid_ap)));
        items.add(createItem(3, StringResources.getInstance(getContext()).getString(R.string.text_stor_upt_app_rubb)));
        items.add(createItem(4, StringResources.getInstance(getContext()).getString(R.string.en_th_big_tips_title)));

        // The adapter is given this list; markScanned and markAllScanned change these same
        // ConfigItem objects and then only ask the adapter to refresh.
        adapter = new LoadingAdapter(getContext(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration itemDecor = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shap_divider_cleaning));
        recyclerView.addItemDecoration(itemDecor);

        recyclerView.setAdapter(adapter);
    }

    private void bindViews() {
        sizeText = findViewById(R.id.tv_clean_loading_layout_size);
        unitText = findViewById(R.id.tv_clean_loading_layout_unit);
        recyclerView = findViewById(R.id.recyclerview_clean_loading_layout);
        progressSeek = findViewById(R.id.circleprogressbar_clean_loading);
        scanningText = findViewById(R.id.tv_clean_loading_layout_scanning);

        fanCircle = findViewById(R.id.f_circle);
        // The fan and inner circles load the same rotation resource into separate Animation
        // objects, so each view gets its own instance; the outer circle uses the semicircle
        // rotation.
        Animation fanRotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_point_circle);
        fanCircle.setAnimation(fanRotation);
        Animation innerRotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_point_circle);
        innerCircle = findViewById(R.id.i_circle);
        innerCircle.setAnimation(innerRotation);
        outerCircle = findViewById(R.id.c_circle);
        Animation outerRotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_semi_circle);
        outerCircle.setAnimation(outerRotation);
    }

    /**
     * mark all items scanned
     */
    public void markAllScanned(Activity activity) {
        for (ConfigItem item : items) {
            item.enabled = true;
        }
        // Items are changed on the calling thread, but the adapter refresh is posted to the
        // activity's UI thread, where view updates must happen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * mark the item at the given index scanned
     */
    public void markScanned(Activity activity, int index) {
        // index must be within 0 to 4; otherwise items.get throws IndexOutOfBoundsException before
        // anything is posted.
        items.get(index).enabled = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    public void setProgress(float progress) {
        // The cast truncates toward zero, so 42.9 becomes 42.
        progressSeek.setProgress((int) progress);
    }

    /**
     * set to scanning path
     */
    public void setScanPath(String path) {
        scanningText.setText(path);
    }

    /**
     * set the size need to clean (split to size and unit)
     */
    public void setText(long totalSize) {
        // The formatter's first part is the number and its second part is the unit; each goes to
        // its own text view.
        Pair<String, String> sizePair = SizeFormatter.formatSizeParts(totalSize);
        Log.d(TAG, "setText: " + sizePair.first + sizePair.second);
        sizeText.setText(sizePair.first);
        unitText.setText(sizePair.second);

    }
}
