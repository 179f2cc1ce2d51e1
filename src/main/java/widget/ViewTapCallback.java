package widget;

import com.luck.picture.lib.photoview.OnViewTapListener;

public interface ViewTapCallback extends OnViewTapListener {
}
