package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.util.AttributeSet;

/** The bottom pager: its pages change only when a tool is chosen, never by a swipe, and at once. */
public class CustomViewPager extends com.brinelin.imageeditlibrary.editimage.view.CustomViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
