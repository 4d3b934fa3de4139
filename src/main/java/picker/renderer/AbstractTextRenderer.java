/*
 * Base ItemRenderer for text rows. Subclasses only convert an item to a String through toText.
 * This class inflates the default picker layout, writes the text, tags the row with an ItemTag and
 * restyles it on selection.
 */
package picker.renderer;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import picker.ItemRenderer;
import picker.item.ItemTag;
import scrollpicker.PickerIds;
import scrollpicker.PickerLayouts;

public abstract class AbstractTextRenderer<T> implements ItemRenderer<T> {

    @Override
    public int getItemLayout() {
        return PickerLayouts.scroll_picker_default_item_layout;
    }

    @Override
    public void bindItem(View view, T item, int position) {
        // toText also receives null for padding blanks.
        TextView textView = view.findViewById(PickerIds.tv_content);
        ItemTag itemTag = new ItemTag<>(item, position);
        textView.setText(toText(item));
        view.setTag(itemTag);
        // 默认字体18sp
        textView.setTextSize(18);
    }

    @Override
    public void updateSelection(View view, boolean isSelected) {
        TextView tvContent = view.findViewById(PickerIds.tv_content);
        // The selected row keeps bindItem's 18 sp; other rows shrink to 14 sp and switch color.
        tvContent.setTextSize(isSelected ? 18 : 14);
        tvContent.setTextColor(isSelected ? Color.parseColor("#000000") : Color.parseColor("#d8d8d8"));
    }

    /**
     * 列表项转文字： eg  User -> user.getName()
     * @param item 列表项
     * @return 列表项对应的文字
     */
    public abstract String toText(T item);
}
