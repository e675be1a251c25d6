/*
 * Previews and applies a flood fill on one layer. On a fresh creation it places an origin handle
 * at the centre of the layer, or at 0,0 in erase mode. Then, on the document worker, it rasterizes
 * the target layer and puts that copy in the layer's slot among the drawn layers. It also reads
 * the copy's pixels into an original bitmap and makes an output bitmap of the same size. Each
 * refresh fills from the original into the output at the handle, using the current color,
 * tolerance, erase and transparency settings, and uploads the result to the preview layer.
 * Confirming runs a FillCommand with the same settings; cancelling only asks for a redraw.
 */
package com.solvelin.TextureEditor.tools;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.commands.FillCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.RasterizedLayerTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.ColorMenu;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.renderer.TRenderer;
import com.zalvotec.utils.MemoryTrimmer;

public class FillTool extends RasterizedLayerTool{
    public static final long serialVersionUID = -6757761901728866387L;
    @ColorInt
    private int fillColor = Color.GREEN;
    /**
     * Limited to 0..255. The constructor always overwrites this with 128 in erase mode or 255
     * otherwise.
     */
    @IntRange(from = 0, to = 255)
    private int tolerance = 255;
    private boolean erase = false;
    private boolean preserveTransparency = false;
    /**
     * These are transient because the worker task in onCreate rebuilds them on every creation,
     * including after an interface recreation.
     */
    private transient ImageLayer fillLayer;
    private @Nullable transient Bitmap originalBmp, filledBmp;
    /**
     * Serialized with the tool, unlike the bitmaps, so the chosen fill point survives an interface
     * recreation.
     */
    private ToolHandle originHandle;
    /**
     * Set by onCreateBottomMenu; _updateMenuItemsVisibility reads it, so the menu must already be
     * built when that method runs.
     */
    private transient ColorOpt colorOpt;

    public static Info<Layer> getNewInfo(){
        return new Info<Layer>(R.string.t_Fill_area, R.drawable.ic_format_color_fill_black_24dp, "FillArea", "layer menu"){

            private static final long serialVersionUID = 2627512387973625984L;

            @Override
            public boolean validate(@NonNull Document document){
                // if single layer active, select it
                if(document.getLayers().size() == 1){
                    document.setSelectedLayer(document.getLayers().get(0));
                } else{
                    if(document.getSelectedLayer() == null){
                        TEApplication.getEditor().toast(R.string.t_tool_FillArea_empty_selection_toast, true);
                        return false;
                    }
                }
                return true;
            }

            @NonNull
            @Override
            public Tool createTool(@Nullable Layer singleLayerTarget){
                if(singleLayerTarget == null)
                    throw new IllegalArgumentException("FillTool only supports single layer application for now");
                // Passes this same info object to the new tool, where EraseAreaTool passes its
                // own.
                return new FillTool(this, singleLayerTarget, false);
            }

        };
    }

    /**
     * @param info tool info, so that similar tools can reuse this one with their own info
     */
    protected FillTool(@NonNull Info<Layer> info, @NonNull Layer targetLayer, boolean erase){
        super(info, targetLayer);

        this.erase = erase;
        // Erase mode starts with a narrower tolerance of 128; a normal fill starts at 255.
        this.tolerance = erase ? 128 : 255;
    }

    public FillTool(@NonNull Layer targetLayer){
        this(getNewInfo(), targetLayer, false);
    }

    @Override
    public void onCreate(@NonNull CreateReason createReason){
        super.onCreate(createReason);

        _updateMenuItemsVisibility();

        // After an interface recreation the serialized handle already exists, so a new one is only
        // made on other create reasons.
        if(createReason != CreateReason.INTERFACE_RECREATION){
            // create origin handle
            Rect cRect = targetLayer.getBounds();
            // Starts at the centre of the layer bounds; for example, bounds 0,0 to 100,50 give
            // 50,25.
            addHandle(this.originHandle = new ToolHandle(cRect.centerX(), cRect.centerY()){
                private static final long serialVersionUID = 8129507383842279266L;

                @Override
                public void onApplyConstraints(){
                    Rect cRect = targetLayer.getBounds();
                    // Snaps the handle to the centre of a pixel inside the layer. For example,
                    // with left 0 and right 100, x 250.7 clamps to 99 and becomes 99.5, and x 12.3
                    // becomes 12.5. The -1 keeps the handle on the last pixel instead of past the
                    // edge.
                    _setXY(
                            0.5f + (int)MH.clamp(getX(), cRect.left, cRect.right - 1),
                            0.5f + (int)MH.clamp(getY(), cRect.top, cRect.bottom - 1)
                    );
                }
            });
            // In erase mode the origin starts at document position 0,0 instead of the layer
            // centre.
            if(erase)
                originHandle.setLocation(0, 0);
        }

        /* deferred initialization, on the worker */
        getDocument().runInWorkerAsync(new Runnable(){
            @Override
            public void run(){
                // rasterize layer
                fillLayer = targetLayer.rasterize();

                // draw the fill layer in place of the target layer
                int li = getDocument().getLayers().indexOf(targetLayer);
                // The rasterized copy takes the target layer's index in drawOverrideLayers, so the
                // preview is drawn in place of the layer while the layer itself stays untouched.
                drawOverrideLayers.set(li, fillLayer);

                // read original pixels
                originalBmp = fillLayer.getTexture().readPixels(false);
                // The output bitmap matches the original's size in ARGB_8888, so fillBitmap can
                // write every pixel it reads.
                filledBmp = MemoryTrimmer.createBitmap(originalBmp.getWidth(), originalBmp.getHeight(), Bitmap.Config.ARGB_8888);

                // init
                refresh();
            }
        });
    }

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mBuilder){
        return mBuilder
                .add(colorOpt = new ColorOpt(
                        Tool.getString(R.string.t_Fill_color),
                        Integer.valueOf(R.drawable.ic_format_color_fill_black_24dp),
                        fillColor,
                        new ColorMenu.OnColorChangedListener(){
                            @Override
                            public void onChanged(int color, boolean isPreview){
                                fillColor = color;
                                refresh();
                            }
                        }))
                .add(new PixelsOpt(
                        Tool.getString(R.string.t_Tolerance),
                        Integer.valueOf(R.drawable.ic_brightness_2_black_24dp),
                        tolerance,
                        0, 255,
                        new OnChangedFloatListener(){

                                        @Override
                                        public void onChanged(float value){
                                            // The slider's float is cut down to an int within the
                                            // 0..255 range given to PixelsOpt.
                                            tolerance = (int)value;
                                            refresh();
                                        }
                                    }
                ))
                .add(new CheckOpt(
                        Tool.getString(R.string.t_Erase),
                        Integer.valueOf(R.drawable.ic_erase_black_24dp),
                        erase,
                        new MenuItem.OnMenuItemClickListener(){
                            @Override
                            public boolean onMenuItemClick(MenuItem item){
                                // Toggling erase also hides or shows the color option, since an
                                // erase fill ignores fillColor.
                                erase = item.isChecked();
                                _updateMenuItemsVisibility();
                                refresh();
                                return false;
                            }
                        }
                ))
                .add(new CheckOpt(
                        Tool.getString(R.string.t_Preserve_transparency),
                        Integer.valueOf(R.drawable.ic_fill_all_black_24dp),
                        preserveTransparency,
                        new MenuItem.OnMenuItemClickListener(){
                            @Override
                            public boolean onMenuItemClick(MenuItem item){
                                preserveTransparency = item.isChecked();
                                refresh();
                                return false;
                            }
                        }
                ));
    }

    @Override
    public void onRefresh(@Nullable ToolHandle handle){

        // Before the worker task has read the pixels, a refresh only runs the base class step.
        if(originalBmp != null){
            getDocument().scheduleRunnable(new Runnable(){
                @Override
                public void run(){
                    // transform correctly pos
                    int fx = (int)originHandle.getX() - targetLayer.getX(); // handles work in document coordinates, so we must subtract layer offset to get layer bitmap coordinates
                    // The same offset applies to y; for example, a handle x of 40.5 on a layer at
                    // x 10 gives fx 30.
                    int fy = (int)originHandle.getY() - targetLayer.getY();

                    // Always fills from the untouched original into filledBmp, so changing a
                    // setting never builds on an earlier preview; erase fills with color 0, which
                    // is transparent.
                    FillCommand.fillBitmap(originalBmp, filledBmp, erase?0:fillColor, fx, fy, tolerance, preserveTransparency);
                    // Uploads the filled pixels to the preview layer's texture, which is what is
                    // drawn in place of the target.
                    fillLayer.getTexture().setPixels(filledBmp, true);
                }
            });
        }

        super.onRefresh(handle);
    }

    @Override
    public void onTap(float screenX, float screenY){
        TRenderer doc = getDocument();
        // Converts screen coordinates to canvas coordinates; the handle's constraints then keep
        // the point on a pixel inside the layer.
        originHandle.setLocation(doc.getCanvasX(screenX), doc.getCanvasY(screenY));
        refresh();
    }

    @Override
    public void onConclusion(boolean confirmed){
        if(confirmed){
            // confirmed
            int fx = (int)originHandle.getX();
            int fy = (int)originHandle.getY();
            executeUsync(new FillCommand(erase?0:fillColor, fx, fy, tolerance, preserveTransparency));
        } else{
            // not confirmed: request a frame to redraw
            requestRender();
        }
    }

    private void _updateMenuItemsVisibility(){
        // The fill color option only shows when not erasing; calling this needs colorOpt and
        // menuBuilder to be set.
        colorOpt.setVisible(!erase);
        menuBuilder.updateAfterItemsToggledVisibility();
    }
}
