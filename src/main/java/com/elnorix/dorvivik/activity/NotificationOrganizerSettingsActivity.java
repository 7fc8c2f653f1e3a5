package com.elnorix.dorvivik.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.adapter.SettingsAdapter;
import com.elnorix.dorvivik.bean.AppItem;
import com.elnorix.dorvivik.fragment.NotificationOrganizerSettingsViewModel;

import java.util.List;

/**
 * One switch per user app: the notifications of the apps switched on are organized.
 */
public class NotificationOrganizerSettingsActivity extends BaseAppCompatActivity {

    private NotificationOrganizerSettingsViewModel viewModel;
    private SettingsAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationOrganizerSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "page_notification_organizer_settings";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_organizer_settings);
        setTitle(R.string.organizer_settings_title);

        recyclerView = findViewById(R.id.rv_settings);
        progressBar = findViewById(R.id.pb);

        viewModel = ViewModelProviders.of(this).get(NotificationOrganizerSettingsViewModel.class);

        // The adapter shares the view model's list, which loadApps refills in place.
        adapter = new SettingsAdapter(viewModel.getAppItems());
        adapter.setOnSwitchChangeListener(new SettingsAdapter.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(int position, AppItem appItem) {
                viewModel.updateListenerSet(appItem);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
        viewModel.getAppList().observe(this, new Observer<List<AppItem>>() {
            @Override
            public void onChanged(@Nullable List<AppItem> appItems) {
                adapter.notifyDataSetChanged();
            }
        });

        viewModel.loadApps();
    }
}
