package scrollpicker;

import com.lczq.qqb.fz.R;

/**
 * View ids of the scroll picker's item layout, for the picker renderers.
 */
public final class PickerIds {
    public static final int tv_content = R.id.tv_content;

    private PickerIds() {
    }
}
