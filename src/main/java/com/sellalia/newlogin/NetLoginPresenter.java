package com.sellalia.newlogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import net.dramenia.hq.HqNet;

/**
 * Common part of the start-up login presenters: the handler the net's replies arrive on (main
 * thread), one result per start, and destroy() when the owner's lifecycle ends (lifecycle may be
 * null, then the owner calls destroy()).
 */
abstract class NetLoginPresenter {

    protected final Lifecycle lifecycle;
    protected HqNet net;
    protected Handler handler;
    private boolean done = false;

    private final LifecycleEventObserver observer = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                destroy();
            }
        }
    };

    NetLoginPresenter(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void init() {
        done = false;
        if (handler != null) return;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!done) {
                    onReply(msg);
                }
            }
        };
        if (lifecycle != null) {
            lifecycle.addObserver(observer);
        }
    }

    public abstract void start();

    public void destroy() {
        done = true;
        if (net != null && net.getHandler() == handler) {
            net.setHandler(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (lifecycle != null) {
            lifecycle.removeObserver(observer);
        }
    }

    /**
     * Points the net's replies at this presenter; init() has opened the attempt.
     */
    protected void listen(HqNet net) {
        this.net = net;
        net.setHandler(handler);
    }

    /**
     * Ends this attempt; later replies are ignored. False when it had already ended.
     */
    protected boolean finish() {
        if (done) return false;
        done = true;
        if (net != null && net.getHandler() == handler) {
            net.setHandler(null);
        }
        return true;
    }

    protected abstract void onReply(Message msg);
}
