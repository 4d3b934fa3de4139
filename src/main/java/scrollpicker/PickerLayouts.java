package scrollpicker;

import com.lczq.qqb.fz.R;

/**
 * Layouts of the scroll picker, for the picker renderers.
 */
public final class PickerLayouts {
    public static final int scroll_picker_default_item_layout = R.layout.scroll_picker_default_item_layout;

    private PickerLayouts() {
    }
}
