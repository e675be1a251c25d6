/*
 * Builds the thumbnail list item for one filter in the effects list and wires its clicks. Tapping
 * a filter opens a FilterTool with the first preset and refills the presets bar with a thumbnail
 * for each preset. Tapping a preset either previews it on the open tool or opens its options.
 * Static weak references track the highlighted filter and preset views, shared by every
 * FilterShortcut, so only one of each stays selected. The static pose must be assigned before any
 * view is built, because thumbnails take their size from it.
 */
package com.solvelin.TextureEditor.tools.shortcuts;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.abstracts.Filter.PresetBase;
import com.solvelin.TextureEditor.tools.FiltersTool;
import com.solvelin.TextureEditor.tools.Toolchain;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.filters.FilterTool;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.TextureEditor.utils.ThumbsManager;
import com.solvelin.TextureEditor.widgets.FilterThumb;
import com.solvelin.appsupport.components.ListItem;
import com.solvelin.appsupport.components.TabsView;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.helper.OH;

import java.lang.ref.WeakReference;

public class FilterShortcut<F extends Filter> extends ToolShortcut<FilterTool.Info<F>, Layer> {

	private static final long serialVersionUID = 7119594039142729487L;

	/**
	 * Weak so that the shared selection state does not keep detached views alive.
	 */
	private static WeakReference<View> selectedFilterViewRef, selectedFilterPresetViewRef;
	public static ThumbsManager.Pose pose;

	FilterShortcut(@NonNull FilterTool.Info<F> toolInfo) {
		super(toolInfo);
	}

	/**
	 * Unselects the previously tracked filter view, if it still exists, before marking the new
	 * one. Passing null clears both the filter and the preset selection.
	 */
	public static void selectFilter(@Nullable View v) {
		if (selectedFilterViewRef != null) {
			final View cv = selectedFilterViewRef.get();
			if (cv != null)
				cv.setSelected(false);
		}
		if (v != null) {
			v.setSelected(true);
			selectedFilterViewRef = new WeakReference<>(v);
		} else {
			selectedFilterViewRef = null;

			/* Also unselect preset */
			_selectFilterPreset(null);
		}
	}

	@UiThread
	private static void _selectFilterPreset(@Nullable View v) {
		if (selectedFilterPresetViewRef != null) {
			final View cv = selectedFilterPresetViewRef.get();
			if (cv != null)
				cv.setSelected(false);
		}
		if (v != null) {
			v.setSelected(true);
			selectedFilterPresetViewRef = new WeakReference<>(v);
		} else {
			selectedFilterPresetViewRef = null;
		}
	}

	/**
	 * Both conditions must hold: a slow filter shows only when slow effects are enabled, and an
	 * advanced one only when advanced effects are enabled.
	 */
	@Override
	public boolean isVisible() {
		TEApplication app = TEApplication.getApp();
		return (app.getShowSlowEffects() || ! toolInfo.isSlow())
				&& (app.getShowAdvancedEffects() || ! toolInfo.isAdvanced());
	}

	@Override
	public ListItem createView(@NonNull Context context) {
		final PresetBase[] presets = toolInfo.getPresets();
		// The first preset is the default, so the presets array must be non-empty or this index
		// throws.
		final PresetBase defaultPreset = presets[0];
		return _createThumbItem(defaultPreset, toolInfo.getTitle(),
				new OnClickListener() {
					@Override
					public void onClick(@UiThread View v) {
						TEEditorActivity editor = TEApplication.getEditor();
						// Tapping the already-selected filter only stops the preset preview
						// instead of reopening the tool.
						if (v.isSelected()) {
							FiltersTool.stopPresetPreview();
						} else {
							selectFilter(v);
							v.setSelected(true);
							_openTool(defaultPreset);

							ViewGroup list = (ViewGroup) editor.findViewById(R.id.presets_bar);
							// The slide-up animation plays only when the bar was hidden, so
							// switching between filters does not replay it.
							if (list.getVisibility() != View.VISIBLE) {
								list.setVisibility(View.VISIBLE);
								list.clearAnimation();
								list.setAnimation(AnimationUtils.loadAnimation(editor, R.anim.filter_presets_slide_up));
							}

							// Uses the same hue and HSI values as the thumbnail overlays, so the
							// bar matches the filter's colour.
							list.setBackgroundColor(DH.getColorForHSI(toolInfo.getHue(), 0.7f, 0.6f));

							final TabsView presetsList = (TabsView) editor.findViewById(R.id.presets_list);
							presetsList.setBackgroundDrawable(null);

							presetsList.setSmallSeparator(false);
							// The bar is rebuilt from scratch on every filter selection, so tabs
							// from a previous filter never remain.
							presetsList.removeAllTabs();
							for (final PresetBase preset : presets) {
								presetsList.addTab(_createThumbItem(
										preset, preset.getTitle(editor),
										new OnClickListener() {
											@UiThread
											@Override
											public void onClick(@UiThread View v) {
												Tool tool = TEApplication.getEditor().getCurrentTool();
												if (tool instanceof FilterTool) {
													FilterTool filterTool = ((FilterTool) tool);
													// A second tap on the active preset opens its
													// options. Any other preset is previewed by swapping
													// the preset on the existing tool rather than
													// creating a new one.
													if (filterTool.getPreset() == preset) {
														filterTool.showOptions();
														TEA.sendFilterChosenEvent(filterTool.getInfo().getAnalyticsLabel());
													} else { // another preset clicked -> preview it
														_selectFilterPreset(v);
														filterTool.setPreset(preset);
														TEA.sendFilterPresetSelectedEvent(filterTool.getInfo().getAnalyticsLabel(), preset.getAnalyticsLabel());
													}
												} else {
													// If the current tool is not a FilterTool, this
													// preset opens a fresh tool instead.
													_openTool(preset);
												}
											}
										}));
							}
							// Highlights the first tab's thumbnail to match the default preset
							// just opened. Child 0 is the FilterThumb that _createThumbItem placed
							// inside the ListItem.
							_selectFilterPreset(((ListItem) presetsList.getTabAt(0)).getChildAt(0));
							presetsList.scrollTo(0, 0);
						}
					}
				});
	}

	@Override
	public String toString() {
		return OH.format(this, "toolInfo=%s", toolInfo);
	}

	/**
	 * Does nothing when no document is selected. A current FilterTool is replaced rather than
	 * stacked, so at most one filter tool sits on top of the toolchain from here.
	 */
	@UiThread
	private void _openTool(@NonNull PresetBase<F> preset) {
		TEEditorActivity editor = TEApplication.getEditor();
		Toolchain toolchain = editor.getToolchain();

		Document document = editor.getSelectedDocument();
		if (document != null) {
			FilterTool<F> tool = toolInfo.createTool(document.getSelectedLayer(), preset);

			if (toolchain.getCurrentTool() instanceof FilterTool)
				toolchain.replaceCurrentTool(tool, false);
			else
				toolchain.add(tool);

			// Analytics
			TEA.sendOptionsScreen("Effects");
			TEA.sendToolOpenEvent(toolInfo.getAnalyticsAction(), "OpenOptions Effects");
			TEA.sendFilterSelectedEvent(tool.getInfo().getAnalyticsLabel());
		}
	}

	@UiThread
	@NonNull
	private ListItem _createThumbItem(@NonNull PresetBase preset, @NonNull CharSequence title, @NonNull OnClickListener clickListener) {
		TEEditorActivity editor = TEApplication.getEditor();
		ListItem item = new ListItem(editor);

		FilterThumb thumb = new FilterThumb(editor);

		thumb.setOverlayColor(DH.getColorForHSI(toolInfo.getHue(), 0.7f, 0.6f));
		thumb.setLabel(title);
		thumb.setOnClickListener(clickListener);
		thumb.setShowName(TEApplication.getApp().getShowEffectNames());
		thumb.updateThumbLabel();

		// The pose's maximum size sets both the filter's bounds and the thumbnail's layout size,
		// so the preview matches the view.
		int w = pose.getMaxWidth();
		int h = pose.getMaxHeight();
		Filter filter = preset.createFilter(new Rect(0, 0, w, h));
		ThumbsManager.SelectionSourceGenerator selectionSourceGenerator = new ThumbsManager.SelectionSourceGenerator();
		// Registers the thumb view with ThumbsManager together with the pose and this filter
		// instance, so the manager can produce the preview image for it.
		ThumbsManager.add(new ThumbsManager.Target(thumb.thumbView, selectionSourceGenerator, pose, filter));

		item.setPadding(0, 0, 0, 0);
		AH.addViewToParent(thumb, item, false, new LinearLayout.LayoutParams(w, h));
		return item;
	}
}
