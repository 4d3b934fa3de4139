/*
 * Renders String items in the default picker layout, tags each row with an ItemTag and restyles it
 * by selection. PickerAdapter falls back to it when no renderer is set.
 */
package picker.renderer;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import picker.ItemRenderer;
import picker.item.ItemTag;
import scrollpicker.PickerIds;
import scrollpicker.PickerLayouts;

/**
 * String 列表项渲染器
 */
public class StringItemRenderer implements ItemRenderer<String> {


    @Override
    public int getItemLayout() {
        return PickerLayouts.scroll_picker_default_item_layout;
    }

    @Override
    public void bindItem(View view, String item, int position) {
        TextView textView = view.findViewById(PickerIds.tv_content);
        ItemTag itemTag = new ItemTag<>(item, position);
        // A null padding item shows as empty text, since TextView treats null as empty.
        textView.setText(item);
        view.setTag(itemTag);
        textView.setTextSize(18);
    }

    @Override
    public void updateSelection(View view, boolean isSelected) {
        TextView tvContent = view.findViewById(PickerIds.tv_content);
        tvContent.setTextSize(isSelected ? 18 : 14);
        // Same sizes as AbstractTextRenderer, with different colors for selected and unselected
        // rows.
        tvContent.setTextColor(isSelected ? Color.parseColor("#ED5275") : Color.parseColor("#000000"));
    }
}
