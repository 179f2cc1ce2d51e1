// Stand-in for the MagicIndicator library's CommonNavigatorAdapter (not served by Maven here): supplies the
// titles and the indicator that CommonNavigator lays out.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    /** The returned object must be a View. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The returned object must be a View; null shows no indicator. */
    public abstract IPagerIndicator getIndicator(Context context);
}
