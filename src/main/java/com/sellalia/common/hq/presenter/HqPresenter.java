package com.sellalia.common.hq.presenter;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import net.dramenia.transport.Frame;

import com.sellalia.common.base.BusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the quote presenters: listens (EventBus, main thread) to the quote replies of its
 * sub-function from start() until stop(). Started when made; with a lifecycle it stops when that
 * lifecycle is destroyed (then onDestroy), without one the owner calls stop() (and start() again to
 * resume).
 */
public abstract class HqPresenter {

    private final Lifecycle lifecycle;
    private boolean started = false;

    private final LifecycleEventObserver observer = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                stop();
                onDestroy();
                source.getLifecycle().removeObserver(this);
            }
        }
    };

    protected HqPresenter(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        start();
        if (lifecycle != null) {
            lifecycle.addObserver(observer);
        }
    }

    public void start() {
        if (!started) {
            started = true;
            EventBus.getDefault().register(this);
        }
    }

    public void stop() {
        if (started) {
            started = false;
            EventBus.getDefault().unregister(this);
        }
    }

    protected boolean isStarted() {
        return started;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        if (started && event.getType() == 0 && event.getArg2() == Frame.FUNC_QUOTE && handles(event.getArg1())) {
            onReply(event.getWhat(), event.getArg1(), event.getData());
        }
    }

    /**
     * When the lifecycle given is destroyed, after stop().
     */
    protected void onDestroy() {
    }

    /**
     * Whether replies of this sub-function are this presenter's.
     */
    protected abstract boolean handles(int sub);

    /**
     * A reply (what 100), push (101) or error (102, data the text) of a handled sub-function.
     */
    protected abstract void onReply(int what, int sub, Object data);
}
