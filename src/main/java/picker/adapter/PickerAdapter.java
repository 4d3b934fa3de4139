/*
 * RecyclerView adapter for a scrolling picker. Builder fills the item list, and build then pads it
 * with null blanks before and after the data. Rows are inflated and filled by an ItemRenderer,
 * with StringItemRenderer as the fallback. The renderer stores an ItemTag on each row.
 * bindSelection later reads that tag to restyle the row, report the selection and wire the click
 * listener. ItemStateHost exposes the configured count, color, padding and loop flag.
 */
package picker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import picker.ItemRenderer;
import picker.ItemStateHost;
import picker.item.ItemTag;
import picker.renderer.StringItemRenderer;

/**
 * Padding rows carry null items, so renderers and listeners must accept null for T.
 */
public class PickerAdapter<T> extends RecyclerView.Adapter<PickerAdapter.ViewHolder> implements ItemStateHost {

    private Context context;
    /**
     * Raw type; when it is left null, the first onCreateViewHolder sets it to StringItemRenderer.
     */
    private ItemRenderer renderer;
    // 列表总数据
    private List<T> items;
    // 可见项数
    private int visibleCount = 3;
    // 显示项颜色
    private int textColor;
    // 填充显示项 (添加空白项)
    private int padding;
    // 列表适配器item的最小高度
    private int maxHeight = 0;

    /**
     * Largest width measured so far. Like maxHeight it only grows, and both are applied as minimum
     * sizes.
     */
    private int  maxWidth = 0;

    /**
     * Stored and reported only through isLoop; the adapter's item count does not depend on it.
     */
    private boolean loop = false;

    /**
     * Set through the Builder. Either listener may stay null, which the calls below check.
     */
    private OnItemClickListener clickListener;
    private OnItemSelectListener selectListener;

    /**
     * Only Builder constructs adapters; the list starts empty until setItems fills it.
     */
    private PickerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (renderer == null) {
            renderer = new StringItemRenderer();
        }
        View itemView = LayoutInflater.from(context)
                .inflate(renderer.getItemLayout(), parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the padded list, so blank rows pass a null item to the renderer.
        renderer.bindItem(holder.itemView, items.get(position), position);
    }

    @Override
    public int getVisibleCount() {
        return visibleCount;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public int getPadding() {
        return padding;
    }

    @Override
    public boolean isLoop() {
        return loop;
    }

    @Override
    public void bindSelection(View itemView, boolean isSelected) {
        renderer.updateSelection(itemView, isSelected);
        adjustMinSize(itemView);

        // 回调选中项信息
        if (isSelected && selectListener != null) {
            // The tag is the ItemTag set by the renderer's bindItem, so the view must be bound
            // first. The position counts padding: with padding 1, the first real item reports 1.
            ItemTag itemTag = (ItemTag) itemView.getTag();
            Object item = itemTag.item;
            int position = itemTag.position;
            selectListener.onItemSelected(itemView, (T) item, position);
        }

        // 仅选中项可点击，其余项清除点击事件
        itemView.setOnClickListener(isSelected ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The tag is re-read at click time, so a row rebound to another item reports
                    // its current item.
                    ItemTag itemTag = (ItemTag) itemView.getTag();
                    Object item = itemTag.item;
                    clickListener.onItemClick(view, (T) item);
                }
            }
        } : null);
    }

    // ViewHolder
    static class ViewHolder extends RecyclerView.ViewHolder {

        private View itemView;

        /**
         * Only wraps the inflated view; renderers look up child views on every bind.
         */
        private ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public static class Builder<T> {

        private PickerAdapter adapter;
        public Builder(Context context) {
            adapter = new PickerAdapter<>(context);
        }

        /**
         * visibleCount and padding are read only in build, so the setters may be called in any
         * order before it.
         */
        public Builder<T> setVisibleCount(int count) {
            adapter.visibleCount = count;
            return this;
        }

        public Builder<T> setClickListener(OnItemClickListener<T> listener) {
            adapter.clickListener = listener;
            return this;
        }

        /**
         * Copies the given elements into the adapter's own list, replacing any earlier setItems
         * contents.
         */
        public Builder<T> setItems(List items) {
            adapter.items.clear();
            adapter.items.addAll(items);
            return this;
        }

        public Builder<T> setPadding(int padding) {
            adapter.padding = padding;
            return this;
        }

        public Builder<T> setRenderer(ItemRenderer renderer) {
            adapter.renderer = renderer;
            return this;
        }

        /**
         * Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException on
         * text it does not recognize.
         */
        public Builder<T> setTextColor(String textColor) {
            adapter.textColor = Color.parseColor(textColor);
            return this;
        }

        public Builder<T> setLoop(boolean loop) {
            adapter.loop = loop;
            return this;
        }

        public Builder<T> setSelectListener(OnItemSelectListener<T> listener) {
            adapter.selectListener = listener;
            return this;
        }

        /**
         * Padding is added to the adapter's own list, so each further build call adds another set
         * of blanks.
         */
        public PickerAdapter build() {
            addPadding(adapter.items);
            adapter.notifyDataSetChanged();
            return adapter;
        }

        /**
         * Example: visibleCount 3, padding 1 and items [A, B] give [null, A, B, null]. That is one
         * null in front and 3 - 1 - 1 = 1 null after. If padding is visibleCount or more, size is
         * zero or negative and no trailing blank is added.
         */
        private void addPadding(List items) {
            int visibleCount = this.adapter.visibleCount;
            int padding = this.adapter.padding;
            // 在数据前添加padding项
            for (int i = 0; i < this.adapter.padding; i++) {
                items.add(0, null);
            }
            // 在数据后添加空白项
            int size = visibleCount - padding - 1;
            for (int i = 0; i < size; i++) {
                items.add(null);
            }
        }
    }

    /**
     * 调整空白view的尺寸: 保持与正常Item一致
     * @param view Item 或空白View
     */
    private void adjustMinSize(View view) {
        // getHeight and getWidth return 0 before layout, which leaves the maxima unchanged. Once
        // the largest row has been measured, blank rows get the same minimum size.
        int height = view.getHeight();
        if (height > maxHeight) {
            maxHeight = height;
        }
        int width = view.getWidth();
        if(width > maxWidth) {
            maxWidth = width;
        }
        view.setMinimumHeight(maxHeight);
        view.setMinimumWidth(maxWidth);
    }

    /**
     * Item点击事件
     * @param <T> 列表项
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item);
    }

    /**
     * Item选中事件
     * @param <T> 列表项
     */
    public interface OnItemSelectListener<T> {
        void onItemSelected(View view, T item, int position);
    }
}
