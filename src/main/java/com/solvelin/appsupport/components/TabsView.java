package com.solvelin.appsupport.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solvelin.appsupport.helper.AH;

/**
 * A scrolling row (or column, when vertical) of tab views. At most one tab is selected; separators
 * are drawn between the tabs, full length or short.
 */
public class TabsView<T extends View> extends FrameLayout {

	protected Context context;
	protected FrameLayout scrollView;
	protected LinearLayout tabsLayout;
	protected boolean vertical;

	// XML: separators on and short, horizontal
	public TabsView(Context context, AttributeSet attrs) {
		this(context, attrs, true, true, false);
	}

	public TabsView(Context context, @Nullable AttributeSet attrs, boolean useSeparators, boolean smallSeparator, boolean vertical) {
		super(context, attrs);
		this.context = context;
		this.vertical = vertical;

		scrollView = vertical ? new ScrollView(context) : new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);
		super.addView(scrollView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		tabsLayout = new LinearLayout(context);
		tabsLayout.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		scrollView.addView(tabsLayout, vertical
				? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
				: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		int px = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
		GradientDrawable separator = new GradientDrawable();
		separator.setColor(0x40808080);
		separator.setSize(px, px);
		tabsLayout.setDividerDrawable(separator);
		setUseSeparators(useSeparators);
		setSmallSeparator(smallSeparator);
	}

	public void setUseSeparators(boolean useSeparators) {
		tabsLayout.setShowDividers(useSeparators ? LinearLayout.SHOW_DIVIDER_MIDDLE : LinearLayout.SHOW_DIVIDER_NONE);
	}

	/** A small separator leaves a gap at both ends; otherwise it spans the whole strip. */
	public void setSmallSeparator(boolean smallSeparator) {
		tabsLayout.setDividerPadding(smallSeparator ? AH.px(getContext(), 12) : 0);
	}

	public void addTab(@NonNull View tab) {
		_addTab(tab, -1);
	}

	public void addTab(@NonNull T tab, int index) {
		_addTab(tab, index);
	}

	protected void _addTab(@NonNull View tab, int index) {
		// A tab may come from another strip (cached items are relisted)
		if (tab.getParent() instanceof ViewGroup)
			((ViewGroup) tab.getParent()).removeView(tab);
		tabsLayout.addView(tab, index, vertical
				? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public int indexOfTab(View tab) {
		return tabsLayout.indexOfChild(tab);
	}

	@Nullable
	public View getTabAt(int index) {
		return tabsLayout.getChildAt(index);
	}

	public void removeAllTabs() {
		tabsLayout.removeAllViews();
	}

	/** Selects the tab at index (unselecting the others) and scrolls it into view. */
	public void selectTab(int index) {
		for (int i = 0; i < tabsLayout.getChildCount(); i++)
			tabsLayout.getChildAt(i).setSelected(i == index);
		final View tab = tabsLayout.getChildAt(index);
		if (tab != null)
			tab.requestRectangleOnScreen(new Rect(0, 0, tab.getWidth(), tab.getHeight()));
	}

	/** Scrolls the tabs, not this frame. */
	@Override
	public void scrollTo(int x, int y) {
		if (scrollView != null)
			scrollView.scrollTo(x, y);
		else
			super.scrollTo(x, y);
	}
}
