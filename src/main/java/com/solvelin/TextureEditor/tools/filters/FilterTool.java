/*
 * Runs a layer filter as a live, previewed tool. The constructor turns a preset into the working
 * filter. onCreate then gives the document a draw-override list in which the targeted layers, or
 * all layers when there is no target, are replaced by copies, and the filter is attached only to
 * those copies. Preset changes and the preview toggle swap the filter on the copies through
 * _reapplyLayersFilter, and onDestroy drops the override. Info subclasses describe each filter,
 * list its presets and build its tool.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.annotation.StringRes;
import android.view.MenuItem;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.RasterizeCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.FiltersTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.appsupport.components.menu.MoreSubMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class FilterTool<F extends Filter> extends Tool<Layer, FilterTool.Info<F>> {

    private static final long serialVersionUID = 934804018124297885L;

    /**
     * Null means the filter applies to every layer of the document.
     */
    @Nullable
    private Layer targetLayer;
    /**
     * This list is index-aligned with the document's layer list as it was in onCreate. It stays
     * null until then, which makes _reapplyLayersFilter do nothing.
     */
    @Nullable
    private List<Layer> drawOverrideLayers;

    @NonNull
    protected F filter;
    @NonNull
    protected Filter.PresetBase<F> preset;
    /**
     * showOptions records whether the options toolbar is open, so that a reset tool can reopen it.
     */
    private boolean preview = true, showOptions = false;

    FilterTool(@NonNull FilterTool.Info<F> info, @Nullable Layer targetLayer, @Nullable Filter.PresetBase<F> preset) {
        super(info);
        this.targetLayer = targetLayer;
        // At this point drawOverrideLayers is still null, so no layer is touched yet.
        _setPreset(preset == null ? info.getPresets()[0] : preset);
    }

    @NonNull
    public Filter.PresetBase<F> getPreset() {
        return preset;
    }

    public void setPreset(@NonNull Filter.PresetBase<F> preset) {
        _setPreset(preset);
        // The toolbar is rebuilt only if it already exists, so picking a preset without opening
        // the options adds no view.
        if (bottomToolbarContainer != null)
            super._recreateBottomView();
    }

    /**
     * This calls the base version directly because this class's own _recreateBottomView does
     * nothing.
     */
    public void showOptions() {
        showOptions = true;
        super._recreateBottomView();
    }

    public void hideOptions() {
        showOptions = false;
        super._removeBottomViews();
    }

    @Override
    public void onCreate(@NonNull CreateReason createReason) {
        _setPreview(true);
        super.onCreate(createReason);

        // This reopens the options that were open on the tool this one replaced through
        // _getResetTool.
        if (showOptions)
            showOptions();

        Document doc = getDocument();
        drawOverrideLayers = new ArrayList<>();
        List<Layer> allLayers = doc.getLayers();
        for (Layer l : allLayers) {
            // Targeted layers are copied with duplicate(false) so that adding the filter leaves
            // the document's real layers unchanged; untargeted layers are shared as they are.
            boolean duplicate = targetLayer == null || l == targetLayer;
            drawOverrideLayers.add(duplicate ? l.duplicate(false) : l);
        }
        doc.setDrawOverrideLayers(drawOverrideLayers);
        // Null is passed as the old filter because the fresh copies have nothing to remove yet.
        _reapplyLayersFilter(null);
        refresh();
    }

    @Override
    public void onDestroy(@NonNull DestroyReason destroyReason) {
        Document doc = getDocument();
        // When another tool replaces this one, the preset preview keeps running.
        if (destroyReason != DestroyReason.REPLACE)
            FiltersTool.stopPresetPreview();
        doc.setDrawOverrideLayers(null);

        super.onDestroy(destroyReason);

        // This restores the target as the selected layer; with no target it passes null.
        doc.setSelectedLayer(targetLayer);
        if (destroyReason == DestroyReason.REMOVE)
            doc.requestRender();
    }

    @Override
    public void onConclusion(boolean rasterize) {
        if (rasterize)
            executeUsync(new RasterizeCommand(filter));
        else
            requestRender();
    }

    @Override
    public void conclude(boolean save) {
        // Cancelling while the options are open only closes them and keeps the tool running.
        // Saving, or cancelling with the options closed, concludes the tool.
        if (showOptions && !save)
            hideOptions();
        else
            super.conclude(save);
    }

    @NonNull
    @Override
    protected Tool _getResetTool() {
        // The replacement is built from the current preset, so it gets a new filter from
        // createFilter rather than this tool's edited one.
        FilterTool t = info.createTool(targetLayer, preset);
        t.showOptions = showOptions;
        return t;
    }

    @Nullable
    @Override
    protected MoreSubMenu _createMoreSubMenu() {
        MoreSubMenu m = super._createMoreSubMenu();
        if (m == null)
            m = new MoreSubMenu();

        // The preview toggle is inserted at position 0, so it is the first entry in the menu.
        m.add(0, new CheckOpt(Tool.getString(R.string.t_Preview), R.drawable.ic_compare_black_24dp,
                preview, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                _setPreview(!preview);
                refresh();

                TEA.sendMainMenuEvent("Preview");
                return true;
            }
        }));
        return m;
    }

    @Override
    protected void _sendAnalyticsEventOnToolApply() {
        TEA.sendOptionsMenuEvent("CloseOptionsOk Effects");

        TEA.sendFilterAppliedEvent(info.getAnalyticsLabel());
        // The preset event is sent only when no bottom toolbar container exists.
        if (bottomToolbarContainer == null)
            TEA.sendFilterPresetAppliedEvent(info.getAnalyticsLabel(), preset.getAnalyticsLabel());
    }

    private void _setPreview(boolean preview) {
        this.preview = preview;
        // Passing the current filter first detaches it from the copies, and it is re-added only
        // while preview is on.
        _reapplyLayersFilter(filter);
    }

    private void _setPreset(@NonNull Filter.PresetBase<F> preset) {
        // The old instance is kept so it can be detached from the copies after the new filter
        // replaces it.
        F oldFilter = filter;
        this.preset = preset;
        filter = preset.createFilter(_getTargetBounds());
        _reapplyLayersFilter(oldFilter);
        refresh();
    }

    /**
     * This returns the target layer's bounds, or the whole canvas when the tool covers all layers.
     */
    Rect _getTargetBounds() {
        return targetLayer != null ? targetLayer.getBounds() : getDocument().getCanvasRect();
    }

    private void _reapplyLayersFilter(@Nullable F oldFilter) {
        if (drawOverrideLayers == null)
            return;

        Document doc = getDocument();
        List<Layer> allLayers = doc.getLayers();
        int count = allLayers.size();
        // This requires the document's layer list to still match drawOverrideLayers index for
        // index, because i selects both the real layer and its copy.
        for (int i = 0; i < count; i++) {
            Layer l = allLayers.get(i);
            if (targetLayer != null && l != targetLayer)
                continue;
            Layer dup = drawOverrideLayers.get(i);
            if (oldFilter != null)
                dup.removeFilter(oldFilter);
            if (preview)
                dup.addFilter(filter);
        }
    }

    /**
     * Left empty so that base-class calls do not rebuild the toolbar; only the explicit super
     * calls above do.
     */
    @Override
    protected void _recreateBottomView() {
        // the bottom view is recreated explicitly through super._recreateBottomView()
    }


    public static abstract class Info<F extends Filter> extends Tool.Info<Layer> {
        private static final long serialVersionUID = 764925656374412595L;

        @NonNull
        private String filterAnalyticsCat;

        public Info(@StringRes int name, @DrawableRes int icon, @NonNull String filterAnalyticsLabel,
                    @NonNull String filterAnalyticsCat) {
            // Every descriptor passes the category "layer menu" to the base class and keeps its
            // filter category separately.
            super(name, icon, filterAnalyticsLabel, "layer menu");
            this.filterAnalyticsCat = filterAnalyticsCat;
        }

        public Info(@StringRes int name, @NonNull String filterAnalyticsLabel, @NonNull String filterAnalyticsCat) {
            this(name, 0, filterAnalyticsLabel, filterAnalyticsCat);
        }

        ///////////////////////////////////////////////  Info overrides  ////////////////
        @NonNull
        @Override
        public Tool createTool(@Nullable Layer targetLayer) {
            // A null preset makes the tool start from the first preset.
            return createTool(targetLayer, null);
        }

        @IntRange(from = 0, to = 360)
        public int getHue() {
            // -1 marks the hue as not yet computed. Seeding with the class hash gives every
            // instance of one descriptor class the same hue, between 0 and 359, within a run.
            if (hue == -1)
                hue = new Random(this.getClass().hashCode()).nextInt(360);
            return hue;
        }
        private int hue = -1;

        @NonNull
        public String getFilterAnalyticsCat() { return filterAnalyticsCat; }

        public boolean isAdvanced() { return false; }

        public boolean isSlow() { return false; }


        ///////////////////////////////////////////////  Abstract  ////////////////
        @NonNull
        public abstract FilterTool createTool(@Nullable Layer targetLayer, @Nullable Filter.PresetBase<F> preset);

        /**
         * This must hold at least one preset, because FilterTool takes index 0 as the default.
         */
        @NonNull
        @Size(min = 1)
        public abstract Filter.PresetBase<F>[] getPresets();
    }
}
