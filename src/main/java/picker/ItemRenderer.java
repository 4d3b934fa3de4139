/*
 * Contract PickerAdapter uses to supply a row layout, fill a row from an item, and restyle it by
 * selection.
 */
package picker;

import android.view.View;

public interface ItemRenderer<T> {

    int getItemLayout();

    void bindItem(View view, T item, int position);
    void updateSelection(View view, boolean isSelected);
}
