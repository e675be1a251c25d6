/*
 * Lists a document's layers as thumbnail tabs and keeps them in step with layer events that can
 * arrive on any thread. UI changes are posted through the editor's runOnUiThreadHandled. The
 * shared item map is synchronized and is locked explicitly whenever it is iterated. A rebuild
 * clears every tab and re-adds one item per layer, reusing items cached in a weak map keyed by
 * layer instead of creating new thumbnails. Clicking an item selects that layer in the editor's
 * selected document and requests a render. The static pose has to be assigned before any item is
 * built, because thumbnail sizing calls it.
 */
package com.solvelin.TextureEditor.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.TextLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.utils.ThumbsManager;
import com.solvelin.appsupport.components.ListItem;
import com.solvelin.appsupport.components.TabsView;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.WH;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LayersView extends TabsView<ListItem> {

    /**
     * Shared by every ThumbItem, both for its layout size and for its thumbnail target.
     */
    public static ThumbsManager.Pose pose;
    /**
     * A single base filter program, created at class load and passed to every thumbnail target.
     */
    private static FilterProgram baseFilterProgram = FilterProgram.createBase();

    /**
     * Weak keys let an entry disappear once its Layer is no longer referenced elsewhere. Layer
     * name and visibility changes read it from other threads, so it is synchronized, and
     * iterations hold its lock.
     */
    private Map<Layer, ThumbItem> itemsByLayer = Collections.synchronizedMap(new WeakHashMap<Layer, ThumbItem>());


    // CTR

    public LayersView(Context context) {
        super(context, null, false, false, true);
    }


    // public

    @AnyThread
    public void onLayersListEmpty() {
        // Null arguments make the rebuild clear all tabs and return before adding any.
        _recreateLayers(null, null);
    }

    @AnyThread
    public void onLayersListChanged(@NonNull final List<Layer> layers, @NonNull Document document) {
        _recreateLayers(layers, document);
    }

    /**
     * @param selectedLayer can be null
     */
    @AnyThread
    public void onSelectedLayerChanged(@Nullable final Layer selectedLayer) {
        TEApplication.getEditor().runOnUiThreadHandled(new Runnable() {
            @Override
            public void run() {
                // Locked explicitly because iterating a synchronizedMap view is not synchronized
                // by itself. Layers are compared by identity, so a null selection deselects every
                // item.
                synchronized (itemsByLayer) {
                    for (Map.Entry<Layer, ThumbItem> entry : itemsByLayer.entrySet())
                        (entry.getValue()).setSelected(entry.getKey() == selectedLayer);
                }
            }
        });
    }

    @AnyThread
    public void onLayerNameChanged(@NonNull final Layer layer) {
        // The lookup runs on the calling thread, and a layer without a cached item is ignored.
        final ThumbItem item = itemsByLayer.get(layer);
        if (item != null)
            TEApplication.getEditor().runOnUiThreadHandled(new Runnable() {
                @Override
                public void run() {
                    // The name is read when the runnable executes, so a quick second rename still
                    // shows the latest value.
                    item.setText(layer.getName());
                }
            });
    }

    @AnyThread
    public void onLayerVisibleChanged(@NonNull final Layer layer) {
        final ThumbItem item = itemsByLayer.get(layer);
        if (item != null)
            TEApplication.getEditor().runOnUiThreadHandled(new Runnable() {
                @Override
                public void run() {
                    item.setVisible(layer.getVisible());
                }
            });
    }


    // protected

    /**
     * @param layers can be null
     * @param document can be null
     */
    @AnyThread
    protected void _recreateLayers(@Nullable final List<Layer> layers, @Nullable final Document document) {
        TEApplication.getEditor().runOnUiThreadHandled(new Runnable() {
            @Override
            public void run() {

                // Tabs are always cleared first, so a null layer list or document leaves the view
                // empty.
                removeAllTabs();
                if (layers == null || document == null)
                    return;

                for (final Layer layer : layers) {
                    // Reused items keep their thumbnail, and _updateThumbItem only refreshes the
                    // label of text layers.
                    ThumbItem item = itemsByLayer.get(layer);
                    if (item == null) {
                        item = _createThumbItem(layer, document);
                        item.setStyle(ListItem.Style.Hover);
                        itemsByLayer.put(layer, item);
                    }
                    else
                        _updateThumbItem(layer, item);
                    // Each item is inserted at index 0, so the tab order is the reverse of the
                    // list: layers [A, B, C] appear as C, B, A.
                    addTab(item, 0);
                }

                // drop cached items of removed layers once enough have piled up
                if (itemsByLayer.size() > layers.size() + 10) {
                    // The lock must be held while removing through the entry iterator of a
                    // synchronized map.
                    synchronized (itemsByLayer) {
                        Iterator<Map.Entry<Layer, ThumbItem>> it = itemsByLayer.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<Layer, ThumbItem> entry = it.next();
                            if (!layers.contains(entry.getKey()))
                                it.remove();
                        }
                    }
                }
            }
        });
    }

    protected ThumbItem _createThumbItem(@NonNull final Layer layer, @NonNull Document document) {
        final ThumbItem item = new ThumbItem(context, layer, document);
        // The theme's selectable background gives the item touch feedback.
        item.setBackgroundResource( AH.getCurrentThemeAttrRid(context, R.attr.selectableItemBackground) );
        // A layer with a null name keeps the item's default text.
        if (layer.getName() != null) {
            item.setText(layer.getName());
            item.getTextView().setSingleLine(true);
        }
        item.setTag(this);
        item.setSelected(false);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection goes through the editor's currently selected document, not the
                // document this item was built with.
                _selectLayer(layer);
            }
        });
        WH.applyToolTipListener(item, item.getText());
        return item;
    }

    protected void _updateThumbItem(@NonNull Layer layer, @NonNull ThumbItem item) {
        // update text if needed
        if (layer instanceof TextLayer && ! item.getText().equals(layer.getName())) {
            item.setText(layer.getName());
            WH.applyToolTipListener(item, item.getText());
        }
    }

    protected void _selectLayer(@NonNull Layer layer) {
        // Does nothing when no document is selected.
        Document doc = TEApplication.getEditor().getSelectedDocument();
        if (doc == null) return;
        doc.setSelectedLayer(layer);
        doc.requestRender();
    }



    // utils

    @SuppressLint("ViewConstructor")
    public static class ThumbItem extends ListItem {

        @NonNull
        private ImageView thumbView, visibleOverlay;

        /**
         * Builds a frame with the thumbnail and the hidden-layer icon stacked on top of it, and
         * inserts the frame as the item's first child.
         */
        public ThumbItem(@NonNull Context context, @NonNull Layer layer, @NonNull Document document) {
            super(context);

            // One params object, sized by the pose for the layer's width and height, serves both
            // the thumbnail and its frame.
            ViewGroup.LayoutParams plp = _getThumbLayoutParams(layer.getWidth(), layer.getHeight());
            FrameLayout fl = new FrameLayout(context);
            thumbView = _createThumbView(layer, document);
            fl.addView(thumbView, plp);
            visibleOverlay = new ImageView(context);
            visibleOverlay.setImageDrawable(TEApplication.getEditor().getDrawableTinted(R.drawable.ic_visibility_off_black_24dp));
            fl.addView(visibleOverlay);
            addView(fl, 0, plp);

            setVisible(layer.getVisible());
        }

        public void setVisible(boolean visible) {
            // The crossed-eye icon shows only while the layer is hidden.
            visibleOverlay.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        protected ImageView _createThumbView(@NonNull Layer layer, @NonNull Document document) {
            ImageView iv = new FastImageView(getContext());
            // Starts with a placeholder icon. The view is then registered with ThumbsManager as a
            // target, together with a source generator for this layer in this document.
            iv.setImageResource(R.drawable.ic_more_horiz_black_24dp);
            ThumbsManager.LayerSourceGenerator sg = new ThumbsManager.LayerSourceGenerator(layer, document);
            ThumbsManager.Target t = new ThumbsManager.Target(iv, sg, pose, baseFilterProgram);
            ThumbsManager.add(t);

            return iv;
        }

        private ViewGroup.LayoutParams _getThumbLayoutParams(int w, int h) {
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Width and height come directly from the pose, so pose must be non-null at this
            // point.
            Point size = pose.getThumbSize(w, h);
            p.width = size.x;
            p.height = size.y;

            return p;
        }
    }
}
