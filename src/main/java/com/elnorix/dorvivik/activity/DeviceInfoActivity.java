/*
 * Shows a read-only device report as a vertical list of four sections: basic info, storage, CPU
 * and battery. Each section has an icon, a title and its own nested list of key/value rows.
 * buildSections reads every value once, in onCreate, from DeviceSpecProvider, MemoryUtils,
 * StorageHelper and BatteryInfo, and wraps each group's InfoItem rows in a SubInfoAdapter. It
 * hands the four InfoSection objects to SectionAdapter, which binds each outer row by attaching
 * that section's SubInfoAdapter to the row's inner RecyclerView, given a ListDividerDecoration
 * line between rows. Nothing reloads the values afterwards, so they reflect the moment the screen
 * was created.
 */
package com.elnorix.dorvivik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.clearlib.util.MemoryUtils;
import com.elnorix.dorvivik.hardware.battery.BatteryInfo;
import com.elnorix.dorvivik.hardware.device.DeviceSpecProvider;
import com.elnorix.dorvivik.util.SizeFormatter;
import com.elnorix.dorvivik.util.StorageHelper;
import com.elnorix.dorvivik.util.StorageInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoActivity extends BaseAdActivity {

    private SectionAdapter sectionAdapter;

    /**
     * Launcher for this screen; the caller's tag travels as the "source" string extra.
     */
    public static void start(Context context, String source) {
        Intent starter = new Intent(context, DeviceInfoActivity.class);
        starter.putExtra("source", source);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain rvDevice, and each outer row layout must contain rvSub, or the
        // lookups below return null.
        setContentView(R.layout.activity_device_info);

        RecyclerView rvDevice = findViewById(R.id.rvDevice);
        rvDevice.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Sections are built synchronously before the adapter is attached, so the first layout
        // pass already has all four rows and no notify call is needed.
        sectionAdapter = new SectionAdapter();
        sectionAdapter.setSections(buildSections());
        rvDevice.setAdapter(sectionAdapter);
    }

    @Override
    protected String getPageName() {
        return "page_device";
    }

    /**
     * Adds rows and sections in display order; numeric getters are turned into text with
     * String.valueOf, so a core count of 8 shows as "8".
     */
    private List<InfoSection> buildSections() {
        List<InfoSection> list = new ArrayList<>();
        List<InfoItem> basicList = new ArrayList<>();
        basicList.add(new InfoItem(getString(R.string.device_info_brand), String.valueOf(DeviceSpecProvider.getInstance().getBrand())));
        basicList.add(new InfoItem(getString(R.string.device_info_model), String.valueOf(DeviceSpecProvider.getInstance().getModel())));
        basicList.add(new InfoItem(getString(R.string.device_info_android), String.valueOf(Build.VERSION.RELEASE)));
        basicList.add(new InfoItem(getString(R.string.device_info_resolution), DeviceSpecProvider.getInstance().getResolution()));
        basicList.add(new InfoItem(getString(R.string.device_info_screen_size), DeviceSpecProvider.getInstance().getScreenSize()));

        SubInfoAdapter basicInfoAdapter = new SubInfoAdapter();
        basicInfoAdapter.setItems(basicList);

        List<InfoItem> storageList = new ArrayList<>();
        // The RAM value spans two lines, "<total label> <size>", a newline, then "<free label>
        // <size>", with sizes formatted by SizeFormatter.
        storageList.add(new InfoItem(
                getString(R.string.device_info_ram),
                getString(R.string.device_info_storage_total_pre) + " " + SizeFormatter.formatSize(MemoryUtils.getTotalMemory()) + "\n" +
                        getString(R.string.device_info_storage_free_pre) + " " + SizeFormatter.formatSize(MemoryUtils.getAvailableMemory()))
        );
        StorageInfo externalStorage = StorageHelper.getExternalStorageInfo();
        StorageInfo internalStorage = StorageHelper.getInternalStorageInfo(this);
        // External and internal volumes are summed when external info exists, e.g. 64 GB total /
        // 10 GB free plus 32 GB / 5 GB gives 96 GB / 15 GB; otherwise internal alone is shown.
        // internalStorage is dereferenced in both branches, so it must be non-null here.
        long freeBytes;
        long totalBytes;
        if (externalStorage != null) {
            freeBytes = externalStorage.availableBytes + internalStorage.availableBytes;
            totalBytes = externalStorage.totalBytes + internalStorage.totalBytes;
        } else {
            freeBytes = internalStorage.availableBytes;
            totalBytes = internalStorage.totalBytes;
        }
        storageList.add(new InfoItem(
                getString(R.string.device_info_internal_storage),
                getString(R.string.device_info_storage_total_pre)
                        + " " + SizeFormatter.formatSize(totalBytes) + "\n" +
                        getString(R.string.device_info_storage_free_pre) + " " + SizeFormatter.formatSize(freeBytes)
        ));
        SubInfoAdapter storageInfoAdapter = new SubInfoAdapter();
        storageInfoAdapter.setItems(storageList);

        List<InfoItem> cpuList = new ArrayList<>();
        cpuList.add(new InfoItem(getString(R.string.device_info_cpu_model), DeviceSpecProvider.getInstance().getCpuModel()));
        cpuList.add(new InfoItem(getString(R.string.device_info_cores), String.valueOf(DeviceSpecProvider.getInstance().getCoreCount())));
        cpuList.add(new InfoItem(getString(R.string.device_info_clock_range), DeviceSpecProvider.getInstance().getClockRange()));
        cpuList.add(new InfoItem(getString(R.string.device_info_clock_speed), DeviceSpecProvider.getInstance().getClockSpeed()));
        SubInfoAdapter cpuInfoAdapter = new SubInfoAdapter();
        cpuInfoAdapter.setItems(cpuList);

        List<InfoItem> batteryList = new ArrayList<>();
        // Only a health value of 1 shows the good text; every other value shows the having-issues
        // text.
        int health = BatteryInfo.getHealth();
        String healthStatus = null;
        if(health == 1){
            healthStatus = getString(R.string.device_info_battery_health_good);
        }else{
            healthStatus = getString(R.string.device_info_battery_health_having_issues);
        }
        batteryList.add(new InfoItem(getString(R.string.device_info_battery_health_status), healthStatus));

        int level = BatteryInfo.getLevel();
        // The cast truncates rather than rounds, e.g. 3999.7 becomes 3999, which is then inserted
        // into the mAh format string.
        int capacityInt =(int)BatteryInfo.getCapacity();
        batteryList.add(new InfoItem(getString(R.string.device_info_battery_total_capacity),getString(R.string.device_info_battery_mah_unit, String.valueOf(capacityInt))));
        batteryList.add(new InfoItem(getString(R.string.device_info_battery_current_capacity), level + "%"));
        // Dividing by 1000f turns the reading into volts, e.g. 3850 becomes 3.85 and shows as
        // "3.85V".
        float voltage = BatteryInfo.getVoltage()/1000f;
        batteryList.add(new InfoItem(getString(R.string.device_info_battery_voltage),voltage + "V"));
        batteryList.add(new InfoItem(getString(R.string.device_info_temperature),BatteryInfo.getTemperature()));
        boolean charging = BatteryInfo.isCharging();
        int chargingStatus = 0;
        if(charging){
            chargingStatus = R.string.device_battery_status_charging;
        }else{
            chargingStatus = R.string.device_battery_status_uncharging;
        }
        batteryList.add(new InfoItem(getString(R.string.device_info_battery_status),getString(chargingStatus)));
        // Plug type 0 maps to USB, 1 to AC and 2 to wireless; any other value gets the
        // unknown-source text. This row is added whether or not the battery is charging.
        int chargingType = BatteryInfo.getPluggedType();
        int chargingStatusFrom = 0;
        switch (chargingType){
            case 0:
                chargingStatusFrom = R.string.device_battery_charging_status_usb;
                break;
            case 1:
                chargingStatusFrom = R.string.device_battery_charging_status_ac;
                break;
            case 2:
                chargingStatusFrom = R.string.device_battery_charging_status_wireless;
                break;
            default:
                chargingStatusFrom = R.string.device_battery_charging_status_unknown_source;
                break;
        }
        batteryList.add(new InfoItem(getString(R.string.device_info_battery_charging_status),getString(chargingStatusFrom)));
        SubInfoAdapter batteryInfoAdapter = new SubInfoAdapter();
        batteryInfoAdapter.setItems(batteryList);

        // The order of these adds is the order the sections appear on screen.
        list.add(new InfoSection(R.mipmap.device_baseinfo, getString(R.string.device_info_basic_info), basicInfoAdapter));
        list.add(new InfoSection(R.mipmap.device_storage, getString(R.string.device_info_storage), storageInfoAdapter));
        list.add(new InfoSection(R.mipmap.device_cpu, getString(R.string.device_info_cpu), cpuInfoAdapter));
        list.add(new InfoSection(R.mipmap.device_battery, getString(R.string.device_info_battery), batteryInfoAdapter));
        return list;
    }

    /**
     * Outer adapter with one row per InfoSection, plus an extra slot when mHeaderView is set. It
     * extends the raw Adapter type, so holders are checked and cast when bound.
     */
    class SectionAdapter extends RecyclerView.Adapter {

        private List<InfoSection> sections = new ArrayList<>();
        private View mHeaderView = null;

        /**
         * Copies into its own list so later changes to the caller's list have no effect; it does
         * not notify, so it must run before the adapter is attached, as onCreate does.
         */
        void setSections(List<InfoSection> sections) {
            this.sections.clear();
            this.sections.addAll(sections);

        }

        @Override
        public int getItemCount() {
            // The count grows by one for the header slot when a header view exists.
            return null == mHeaderView ? sections.size() : sections.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if(mHeaderView == null){
                return 1;
            }else{
                if(position == 1){
                    return 0;
                }else{
                    return 1;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if(getItemViewType(position) == 0){
                return;
            }
            if(mHeaderView != null){
                if(position >= 1){
                    position = position - 1;
                }
            }
            // Only SectionViewHolder rows are bound; other holders are left untouched.
            if(viewHolder instanceof SectionViewHolder){
                SectionViewHolder sectionViewHolder = (SectionViewHolder)viewHolder;
                InfoSection section = sections.get(position);
                sectionViewHolder.iconView.setImageResource(section.iconRes);
                sectionViewHolder.titleView.setText(section.title);
                // A fresh non-scrolling layout manager on every bind makes the inner list lay out
                // all of its rows at full height, leaving all scrolling to the outer list.
                sectionViewHolder.subList.setLayoutManager(new LinearLayoutManager(DeviceInfoActivity.this) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });

                // A recycled row keeps the divider it got on its first bind.
                if (sectionViewHolder.subList.getItemDecorationCount() == 0) {
                    // Adding a decoration on every bind would stack another decoration per rebind,
                    // adding another 2 px gap under each row each time. HORIZONTAL here draws
                    // lines across the width beneath each row.
                    sectionViewHolder.subList.addItemDecoration(new ListDividerDecoration(DeviceInfoActivity.this,LinearLayoutManager.HORIZONTAL, 2,
                            getResources().getColor(R.color.app_list_divider_color)));
                }
                // The same SubInfoAdapter stays with its InfoSection, so a rebind reattaches the
                // same item list; the notify call forces the inner rows to bind again.
                sectionViewHolder.subList.setAdapter(section.adapter);
                section.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if(null != mHeaderView && i == 0){
                return new SectionViewHolder(mHeaderView);
            }
            // Inflating with a null root ignores the layout_* attributes on the layout's root
            // view.
            View view = View.inflate(DeviceInfoActivity.this, R.layout.item_device_root, null);
            return new SectionViewHolder(view);
        }


        class SectionViewHolder extends RecyclerView.ViewHolder {

            AppCompatImageView iconView;

            TextView titleView;

            RecyclerView subList;

            /**
             * The header view skips the lookups, so its three fields stay null; binding returns
             * before touching them for view type 0.
             */
            SectionViewHolder(View itemView) {
                super(itemView);
                if(itemView == mHeaderView){
                    return;
                }
                iconView = itemView.findViewById(R.id.item_device_info_root_icon);
                titleView = itemView.findViewById(R.id.item_device_info_root_title);
                subList = itemView.findViewById(R.id.rvSub);
            }
        }
    }

    /**
     * Holds a section's icon resource id, its title, and the adapter that owns its rows.
     */
    class InfoSection {
        int iconRes;
        String title;
        SubInfoAdapter adapter;

        InfoSection(int iconRes, String title, SubInfoAdapter adapter) {
            this.iconRes = iconRes;
            this.title = title;
            this.adapter = adapter;
        }
    }

    class SubInfoAdapter extends RecyclerView.Adapter {
        List<InfoItem> items = new ArrayList<>();

        /**
         * Replaces the rows by copying; there is no notify here, and the outer bind calls
         * notifyDataSetChanged after attaching this adapter.
         */
        void setItems(List<InfoItem> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            if (holder instanceof SubViewHolder) {
                SubViewHolder subViewHolder = (SubViewHolder) holder;
                InfoItem info = items.get(i);
                subViewHolder.keyView.setText(info.title);
                subViewHolder.valueView.setText(info.value);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Same null-root inflation as the outer rows, so the sub row's root layout_*
            // attributes are ignored.
            View view = View.inflate(DeviceInfoActivity.this, R.layout.item_device_sub, null);
            return new SubViewHolder(view);
        }

        class SubViewHolder extends RecyclerView.ViewHolder {

            TextView keyView;
            TextView valueView;


            SubViewHolder(View itemView) {
                super(itemView);

                keyView = itemView.findViewById(R.id.item_device_info_sub_key);
                valueView = itemView.findViewById(R.id.item_device_info_sub_value);

            }
        }
    }

    /**
     * A label/value pair; the value may contain newlines, as the RAM and storage rows do.
     */
    class InfoItem {
        String title;
        String value;

        InfoItem(String title, String value) {
            this.title = title;
            this.value = value;
        }
    }

    /**
     * Reserves dividerHeight pixels below every item except the last, then paints the theme's
     * listDivider drawable and/or a solid rectangle for each visible child.
     */
    public class ListDividerDecoration extends RecyclerView.ItemDecoration {
        /**
         * Raw pixels, not dp; the four-argument constructor overwrites it.
         */
        private int dividerHeight = 2;

        private int orientation;

        private Drawable divider;

        /**
         * Read through obtainStyledAttributes, so index 0 of the result is
         * android.R.attr.listDivider.
         */
        private final int[] attrs = new int[]{
                android.R.attr.listDivider
        };

        private Paint paint;

        public ListDividerDecoration(Context context, int orientation) {
            // Only the two LinearLayoutManager orientation constants are accepted; anything else
            // throws IllegalArgumentException.
            if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
                throw new IllegalArgumentException("请输入正确的参数！");
            }
            this.orientation = orientation;

            // The drawable can be null when the theme defines no list divider; both draw methods
            // check for that.
            final TypedArray array = context.obtainStyledAttributes(attrs);
            divider = array.getDrawable(0);
            // The TypedArray must be recycled after reading; the drawable is kept.
            array.recycle();
        }

        /**
         * Adds a solid fill paint on top of the theme drawable; when both exist both are drawn,
         * the rectangle last, so the color covers the drawable.
         */
        public ListDividerDecoration(Context context, int orientation, int dividerHeight, int color) {
            this(context, orientation);
            this.dividerHeight = dividerHeight;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // With 4 items lastPos is 3, so positions 0 to 2 get a bottom gap of dividerHeight and
            // the last row gets none.
            final int lastPos = state.getItemCount() - 1;
            if (parent.getChildAdapterPosition(view) < lastPos) {
                outRect.set(0, 0, 0, dividerHeight);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // VERTICAL draws vertical lines to the right of each child; the other accepted value,
            // HORIZONTAL, draws horizontal lines below each child.
            if (orientation == LinearLayoutManager.VERTICAL) {
                drawVerticalDividers(c, parent);
            } else {
                drawHorizontalDividers(c, parent);
            }
        }


        /**
         * Each line spans the padded width and starts at the child's bottom plus its bottom
         * margin, e.g. bottom 120, margin 0 and height 2 give y from 120 to 122.
         */
        private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerHeight;
                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
                if (paint != null) {
                    c.drawRect(left, top, right, bottom, paint);
                }
            }
        }

        /**
         * Each line spans the padded height and starts at the child's right edge plus its right
         * margin, dividerHeight pixels wide.
         */
        private void drawVerticalDividers(Canvas c, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

            final int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + layoutParams.rightMargin;
                final int right = left + dividerHeight;
                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }

                if (paint != null) {
                    c.drawRect(left, top, right, bottom, paint);
                }
            }
        }
    }
}
