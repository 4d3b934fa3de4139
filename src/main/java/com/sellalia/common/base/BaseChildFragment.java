/*
 * Extends BaseFragment with a single parent-supplied int that subclasses read; it stays 0 until
 * setFragmentType is called.
 */
package com.sellalia.common.base;

/**
 * 嵌在父页面页签中的子页面，fragmentType 由父页面在添加前设定，区分所在的父页面。
 */
public abstract class BaseChildFragment extends BaseFragment {

    protected int fragmentType;

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }
}
