/*
 * Renderers set it as a row's tag, and PickerAdapter reads the item and position back from it.
 */
package picker.item;

/**
 * 列表项标签:
 *  包含列表项的信息：列表项、位置
 */
public class ItemTag<T> {

    public T item;
    public int position;

    public ItemTag(T item, int position) {
        this.item = item;
        this.position = position;
    }
}
