/*
 * Runs one timer at a time on the main thread. startTimer emits count ticks, the first after
 * initialDelay and then every period milliseconds. Each tick goes to the callback, and onFinished
 * is called on completion or error. The instance is process-wide and every start stops the
 * previous subscription, so a new timer replaces any running one, whoever started it.
 */
package com.elnorix.dorvivik.util;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class RxTimer{
    private static RxTimer instance;
    private CompositeDisposable disposables;

    private RxTimer() {
    }

    /**
     * Lazily creates the one shared instance.
     */
    public static RxTimer getInstance() {
        if (instance == null) {
            synchronized (RxTimer.class) {
                if (instance == null) {
                    instance = new RxTimer();
                }
            }
        }
        return instance;
    }

    public void startTimer(long initialDelay, long period, long count, TimerCallback<Long> callback) {
        stopTimer();
        // The new container receives this run's subscription in onSubscribe, so stopTimer can
        // cancel it.
        disposables = new CompositeDisposable();

        // take(count) ends the stream after count ticks, so onComplete follows the last onNext.
        // onTerminateDetach drops the reference to the observer once the stream ends.
        Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS)
                .take(count).observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe(new Observer<Long>() {
                    public void onTick(Long tick) {
                        callback.onTick(tick);
                    }

                    @Override
                    public void onComplete() {
                        // Stops before notifying, so a callback that starts a new timer is not
                        // cleared afterwards.
                        stopTimer();
                        callback.onFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        stopTimer();
                        callback.onFinished();
                    }

                    @Override
                    public void onNext(Long tick) {
                        onTick(tick);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }
                });
    }

    public void stopTimer() {
        // Clearing disposes the subscriptions but leaves the container usable; with no timer
        // running this does nothing.
        if (disposables != null && disposables.size() > 0 && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    public interface TimerCallback<T> {
        void onTick(T tick);

        void onFinished();
    }

}
