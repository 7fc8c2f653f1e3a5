/*
 * Runs the CPU scan stage. It records when the scan started, spins a scanner image, reads the CPU
 * temperature in the background and shows it, then tells the host after five seconds that the scan
 * is over. The temperature read runs on the io scheduler and delivers on the main thread. Each
 * emitted result is stored in temperatureResult, and doFinally then renders it in Celsius or
 * Fahrenheit according to a saved preference. The end of the scan depends only on the timer, not
 * on whether the read has finished. onDestroy cancels the animator and clears the disposables,
 * which ends a read that is still running.
 */
package com.elnorix.dorvivik.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.clearlib.temperature.CpuTemperatureReader;
import com.elnorix.dorvivik.clearlib.model.CpuTemperatureResult;
import com.elnorix.dorvivik.common.Logger;
import com.elnorix.dorvivik.common.Prefs;
import com.elnorix.dorvivik.util.TemperatureUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CpuCoolerScanFragment extends BaseFragment {

    private static final String LOG_TAG = "o";
    /**
     * Holds the temperature subscription so that onDestroy can dispose of it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private ImageView scanView;
    private TextView temperatureView;
    private ObjectAnimator scanAnimator;
    private ScanFragmentListener listener;
    /**
     * Null until the reader emits; a later emission replaces an earlier one, so doFinally shows
     * the last one.
     */
    private CpuTemperatureResult temperatureResult;

    private void bindViews(View view) {
        scanView = view.findViewById(R.id.iv_cpu_cooler_scanning_scanner);
        temperatureView = view.findViewById(R.id.tv_cpu_cooler_temp);
    }

    public static CpuCoolerScanFragment newInstance() {
        Bundle args = new Bundle();
        CpuCoolerScanFragment fragment = new CpuCoolerScanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * doFinally runs once the stream completes, fails or is disposed, so the label is updated even
     * when no result arrived; in that case it is hidden.
     */
    private void loadCpuTemperature() {
        disposables.add(CpuTemperatureReader.read()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run()  {
                        Logger.log(LOG_TAG,new Object[]{"doOnComplete"});
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run()  {
                        // Returns without rendering when the fragment has no host activity,
                        // because the rendering below needs its resources.
                        if (getActivity() == null) {
                            return;
                        }
                        Logger.log(LOG_TAG,new Object[]{"doFinally"});
                        // Stays 0 when no result arrived, and a reading of exactly 0 is treated
                        // the same way: both hide the label with INVISIBLE, which keeps its space
                        // in the layout.
                        double degree = 0;
                        if (temperatureResult != null) {
                            degree = temperatureResult.getTemp();
                        }
                        if (degree == 0) {
                            temperatureView.setVisibility(View.INVISIBLE);
                        } else {
                            temperatureView.setVisibility(View.VISIBLE);
                            // Defaults to true, so Celsius is used unless the preference has been
                            // saved as false. For example, a reading of 45.5 goes into
                            // cpu_cooler_unit_celsius as "45.5".
                            boolean isCelsiusUnit = Prefs.getInstance().getBoolean("key_is_celsius_unit",true);
                            if (isCelsiusUnit) {
                                temperatureView.setText(getActivity().getResources().getString(R.string.cpu_cooler_unit_celsius,String.valueOf(degree)));
                            } else {
                                // formatFahrenheit already returns a String; the String.valueOf
                                // call below passes it through unchanged unless it is null, which
                                // becomes "null".
                                String fahrenheit = TemperatureUtils.formatFahrenheit(degree);
                                temperatureView.setText(getActivity().getResources().getString(R.string.cpu_cooler_unit_fahrenheit,String.valueOf(fahrenheit)));
                            }
                        }
                    }
                })
                .subscribe(new Consumer<CpuTemperatureResult>() {
                    @Override
                    public void accept(CpuTemperatureResult cpuTemperatureResult)  {
                        Logger.log(LOG_TAG,new Object[]{"cpuTemperatureResult = " + cpuTemperatureResult});
                        temperatureResult = cpuTemperatureResult;
                    }
                })
        );
    }

    private void startScanAnimation() {
        scanAnimator = ObjectAnimator.ofFloat(scanView,"rotation", 0,360);
        scanAnimator.setDuration(2000);
        scanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scanAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.start();
    }

    @Override
    protected String getPageName() {
        return "CpuCoolerScanFragment";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            // Saves the start time of this scan under key_last_cpu_cool each time the scan begins.
            Prefs.getInstance().putLong("key_last_cpu_cool",System.currentTimeMillis());
            startScanAnimation();
            loadCpuTemperature();
            // Ends the scan after a fixed 5000 ms on the main thread, even if the temperature has
            // not arrived yet.
            scanView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onScanFinished();
                    }
                }
            }, 5000L);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ScanFragmentListener makes this cast throw a
        // ClassCastException.
        listener = (ScanFragmentListener)context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cpu_cooler_scan, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the scanner animation, which would otherwise repeat forever.
        cancelAnimator(scanAnimator);
        if (disposables != null) {
            // clear disposes of a read that is still running, and doFinally then runs for that
            // read.
            disposables.clear();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onActivityCreated, which uses scanView for the animation and the timer and
        // temperatureView for the label.
        bindViews(view);
    }
}
