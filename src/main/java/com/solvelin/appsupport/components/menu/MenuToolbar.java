package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DH;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a MenuBuilder: its items as a row of icon buttons. An opened item (SubMenu, SeekbarMenu...)
 * shows its page instead, after a back button (backIconRes) that returns to the previous page.
 */
public class MenuToolbar extends LinearLayout {
	@DrawableRes
	public int backIconRes = R.drawable.ic_arrow_back_black_24dp;

	/** White icons and text, for a dark background */
	private final boolean dark;
	@Nullable
	private MenuBuilder menuBuilder;
	/** Opened items, the shown one last */
	@NonNull
	private final ArrayList<AbstractMenu> opened = new ArrayList<>();
	private boolean rootBack;
	@Nullable
	private OnClickListener onBack;

	public MenuToolbar(@NonNull Context context, boolean dark) {
		super(context);
		this.dark = dark;
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Shows the menu on the UI thread, on its root page.
	 *
	 * @param rootBack Whether the root page has a back button too, which calls <code>onBack</code>
	 */
	public void showMenuAsync(@NonNull final MenuBuilderGetter getter, final boolean rootBack, @Nullable final OnClickListener onBack) {
		post(new Runnable() {
			@Override
			public void run() {
				menuBuilder = getter.getMenuBuilder();
				menuBuilder.toolbar = MenuToolbar.this;
				MenuToolbar.this.rootBack = rootBack;
				MenuToolbar.this.onBack = onBack;
				opened.clear();
				update();
			}
		});
	}

	void open(@NonNull AbstractMenu item) {
		opened.add(item);
		update();
	}

	/**
	 * Rebuilds the shown page.
	 */
	void update() {
		removeAllViews();
		if(menuBuilder == null)
			return;
		AbstractMenu page = opened.isEmpty() ? null : opened.get(opened.size() - 1);
		if(page != null || rootBack) {
			ImageButton back = createButton(backIconRes);
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!opened.isEmpty()) {
						opened.remove(opened.size() - 1);
						update();
					} else if(onBack != null)
						onBack.onClick(v);
				}
			});
			addView(back);
		}
		addView(page != null ? page.createPage(this) : createRow(menuBuilder.items), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	@NonNull
	View createRow(@NonNull List<AbstractMenu> items) {
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER);
		for(AbstractMenu item : items)
			if(item.isVisible())
				row.addView(item.createButton(this));
		HorizontalScrollView scroll = new HorizontalScrollView(getContext());
		scroll.setFillViewport(true);
		scroll.setHorizontalScrollBarEnabled(false);
		scroll.addView(row);
		return scroll;
	}

	@NonNull
	ImageButton createButton(@DrawableRes int icon) {
		ImageButton b = new ImageButton(getContext());
		TypedValue tv = new TypedValue();
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, tv, true);
		b.setBackgroundResource(tv.resourceId);
		int size = px(48);
		b.setMinimumWidth(size);
		b.setMinimumHeight(size);
		setIcon(b, icon);
		return b;
	}

	void setIcon(@NonNull ImageView v, @DrawableRes int icon) {
		v.setImageDrawable(icon == 0 ? null : dark ? DH.getTintedDrawable(getContext(), icon, Color.WHITE) : DH.getDrawable(getContext(), icon));
	}

	int getTextColor() {
		return dark ? Color.WHITE : Color.DKGRAY;
	}

	int px(int dp) {
		return AH.px(getContext(), dp);
	}

	public interface MenuBuilderGetter {
		MenuBuilder getMenuBuilder();
	}
}
