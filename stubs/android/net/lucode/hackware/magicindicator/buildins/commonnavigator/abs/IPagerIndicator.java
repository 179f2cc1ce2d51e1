// Stand-in for the MagicIndicator library's IPagerIndicator (not served by Maven here): the mark that
// CommonNavigator moves under the titles as the pages scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;
import java.util.List;

public interface IPagerIndicator {
    /** The title views in order; their bounds share this indicator's coordinates. */
    void onPositionDataProvide(List<View> titleViews);

    /** Page position is shown, moved positionOffset (0..1) of the way towards position + 1. */
    void onPageScrolled(int position, float positionOffset);
}
