// Stand-in for the MagicIndicator library's IPagerTitleView (not served by Maven here): a title view that
// CommonNavigator tells about selection and about the swipe between two pages.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The page of this title is being swiped away; percent runs from 0 (still selected) to 1 (gone). */
    void onLeave(int index, int totalCount, float percent);

    /** The page of this title is being swiped in; percent runs from 0 (not shown) to 1 (selected). */
    void onEnter(int index, int totalCount, float percent);
}
