/*
 * ViewPager subclass whose only change is to replace the pager's child drawing order callback with
 * the identity mapping.
 */
package com.solvelin.TextureEditor.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerExt extends ViewPager {

	// CTR
	
    public ViewPagerExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ViewPagerExt(Context context) {
    	super(context);
    }
    
    // overrides
    
    // draws children in their index order
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Drawing step i draws child i, so later children paint over earlier ones. ViewGroup
        // consults this only when custom drawing order is enabled.
        return i;
    }

}
