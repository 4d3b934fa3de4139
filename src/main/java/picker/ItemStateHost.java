/*
 * Settings and a selection hook a picker adapter exposes: visible count, text color, padding and
 * loop flag.
 */
package picker;

import android.view.View;

public interface ItemStateHost {
    int getVisibleCount();

    int getTextColor();

    int getPadding();

    boolean isLoop();

    void bindSelection(View itemView, boolean isSelected);
}
