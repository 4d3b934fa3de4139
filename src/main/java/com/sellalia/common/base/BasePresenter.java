/*
 * Holds a single paused flag that pause sets and resume clears; it starts false.
 */
package com.sellalia.common.base;

/**
 * 页面业务基类：页面离开前台时 pause，回到前台时 resume；paused 期间子类不再刷新页面。
 */
public abstract class BasePresenter {

    protected boolean paused;

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
