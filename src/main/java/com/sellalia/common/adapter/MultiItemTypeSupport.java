/*
 * An abstract strategy for lists with several row layouts: for each item it gives the layout id,
 * the item's type and the number of types.
 */
package com.sellalia.common.adapter;

/**
 * 多种布局的列表：按项给出布局、类型数与类型（类型从 1 起时 BaseListAdapter 自行换算）。
 */
public abstract class MultiItemTypeSupport<T> {

    public abstract int getLayoutId(int position, T t);

    public abstract int getViewTypeCount();

    public abstract int getItemViewType(int position, T t);
}
