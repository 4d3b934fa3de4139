/*
 * Contract for a view that takes a presenter and observes a lifecycle: once registered as an
 * observer, its annotated methods run on the ON_CREATE and ON_DESTROY events.
 */
package com.sellalia.common.basenew;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.sellalia.common.base.BasePresenter;

public interface LifecycleView<V> extends LifecycleObserver {

    void setPresenter(BasePresenter presenter);

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner owner);
}
