/*
 * Lets the user edit a ShapeLayer drawn as a rectangle, an ellipse or a line. The shape's inner
 * bounds live in the four int fields rectL, rectT, rectR and rectB. Handles, whole-shape drags and
 * the Width/Height menu items all change those fields. onRefresh then turns them into the layer's
 * location and size, padding each side by half the stroke width. onCreate derives the bounds from
 * the layer by removing that padding and builds the handle set for the current shape. onRefresh
 * dereferences the menu items that only onCreateBottomMenu assigns.
 */
package com.solvelin.TextureEditor.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ShapeLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.EditCustomLayerTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.AbstractSpinnerMenu;
import com.solvelin.appsupport.components.menu.ColorMenu;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.components.menu.SeekbarsSubMenu;
import com.solvelin.appsupport.components.menu.SubMenu;
import com.solvelin.tengine.renderer.TRenderer;

public class ShapeTool extends EditCustomLayerTool<ShapeLayer, ShapeLayer.State>
{
    private static final long serialVersionUID = -6672626443038540950L;

    /*-********************************************
             Factory
    ***********************************************/
    public static
    @NonNull
    final Tool.Info<ShapeLayer> getNewInfo()
    {
        // The anonymous Info supplies the title, icon and labels and decides how a ShapeTool is
        // made for a layer.
        return new Tool.Info<ShapeLayer>(
                R.string.t_Shapes, R.drawable.ic_shapes_black_32dp, "Shapes", "main menu")
        {
            private static final long serialVersionUID = -5160961543080628621L;

            /*-********************************************
                     Section Extra && Toolchain
            ***********************************************/
            @Override
            public boolean validate(@NonNull Document document)
            {
                // A selected layer of any other kind is deselected rather than handed to this
                // tool; validation itself always reports success.
                Layer layer = document.getSelectedLayer();
                if(layer != null && ! (layer instanceof ShapeLayer))
                    document.setSelectedLayer(null);
                return true;
            }

            /*-********************************************
                     Factory
            ***********************************************/
            @NonNull
            @Override
            public ShapeTool createTool(@Nullable ShapeLayer o)
            {
                return new ShapeTool(o);
            }
        };
    }

    /**
     * The layer may be null; it is passed to the base class unchanged, together with a fresh Info.
     */
    ShapeTool(@Nullable ShapeLayer layer)
    {
        super(getNewInfo(), layer);
    }

    @Override
    public void onCreate(@NonNull Tool.CreateReason reason)
    {
        super.onCreate(reason);

        // This undoes onRefresh's padding. With stroke 5, border is 3, so a layer at x 10 and
        // width 100 gives rectL 13 and rectR 107, and onRefresh rebuilds x 10 and width 94 + 6 =
        // 100.
        int border = (int) Math.ceil(layer.getStrokeSize() / 2f);
        rectL = layer.getX() + border;
        rectT = layer.getY() + border;
        rectR = layer.getX() + layer.getWidth() - border;
        rectB = layer.getY() + layer.getHeight() - border;
        // Handles must exist for the current shape before the first refresh positions them.
        _recreateHandles();

        refresh();
    }

    @Nullable
    @Override
    public MenuBuilder onCreateBottomMenu(@NonNull final MenuBuilder b)
    {
        TEApplication.getEditor();

        // The builder is kept so onRefresh can tell it which items changed visibility.
        menuBuilder = b;

        b.add(new AbstractSpinnerMenu<ShapeLayer.Shape>(Tool.getString(R.string.t_Shape), layer.getShape())
                .add(Tool.getString(R.string.t_Rectangle), ShapeLayer.Shape.RECTANGLE, R.drawable.ic_crop_16_9_black_24dp)
                .add(Tool.getString(R.string.t_Oval), ShapeLayer.Shape.ELLIPSE, R.drawable.ic_data_usage_black_24dp)
                .add(Tool.getString(R.string.t_Line), ShapeLayer.Shape.LINE, R.drawable.ic_line_black_24dp)
                .setOnItemSelectedListener(new AbstractSpinnerMenu.OnItemSelectedListener<ShapeLayer.Shape>()
                {
                    @Override
                    public void onItemSelected(int position, @NonNull ShapeLayer.Shape id)
                    {
                        // Handles are rebuilt only on a real change, because each shape has its
                        // own handle set (eight, four or two).
                        if(id != layer.getShape())
                        {
                            layer.setShape(id);
                            _recreateHandles();
                            refresh();
                        }
                    }
                }));
        b.add(fillColorMnu = new ColorOpt(Tool.getString(R.string.t_Fill_color), R.drawable.ic_format_color_fill_black_24dp, layer.getFillColor(),
                new ColorMenu.OnColorChangedListener()
                {
                    @Override
                    public void onChanged(int color, boolean fromUser)
                    {
                        // Fill, roundness, colours and angles leave the bounds untouched, so a
                        // render is enough and no refresh is needed.
                        layer.setFillColor(color);
                        requestRender();
                    }
                }));
        b.add(new SubMenu(Tool.getString(R.string.t_Margin), R.drawable.ic_corner_black_24dp)
                .add(cornerRoundnessMnu = new PixelsOpt(Tool.getString(R.string.t_Round_corner), R.drawable.ic_corner_black_24dp, layer.getRectangleRoundnessSize(), 0, 300,
                        new OnChangedFloatListener() {
                            @Override
                            public void onChanged(float value) {
                                layer.setRectangleRoundnessSize(value);
                                requestRender();
                            }
                        }))
                .add(new ColorOpt(Tool.getString(R.string.t_Stroke_color), R.drawable.ic_border_color_black_24dp, layer.getStrokeColor(),
                        new ColorMenu.OnColorChangedListener()
                        {
                            @Override
                            public void onChanged(int color, boolean fromUser)
                            {
                                layer.setStrokeColor(color);
                                requestRender();
                            }
                        }))
                .add(new PixelsOpt(Tool.getString(R.string.t_Stroke_width), R.drawable.ic_view_array_black_24dp, layer.getStrokeSize(), 0, 300,
                        new OnChangedFloatListener() {
                            @Override
                            public void onChanged(float value) {
                                // Stroke width changes the padding added in onRefresh, so a full
                                // refresh is needed to recompute the layer's location and size.
                                layer.setStrokeSize(value);
                                refresh();
                            }
                        }))
        );
        b.add(sweepMnu = new SubMenu(Tool.getString(R.string.t_Sweep), R.drawable.ic_data_usage_black_24dp)
                .add(sweepAngleMnu = new DegreesOpt(Tool.getString(R.string.t_Sweep_angle), R.drawable.ic_rotate_left_black_24dp, layer.getEllipseSweepAngle(),
                        new DegreesOpt.OnChangedDegreesListener()
                        {
                            @Override
                            public void onChanged(float deg, float rad)
                            {
                                layer.setEllipseSweepAngleDeg(deg);
                                requestRender();
                            }
                        }))
                .add(startAngleMnu = new DegreesOpt(Tool.getString(R.string.t_Start_angle), R.drawable.ic_replay_black_24dp, layer.getEllipseStartAngle(),
                        new DegreesOpt.OnChangedDegreesListener()
                        {
                            @Override
                            public void onChanged(float deg, float rad)
                            {
                                layer.setEllipseStartAngleDeg(deg);
                                requestRender();
                            }
                        }))
        );
        // The Width and Height ranges run from 1 to twice the canvas size in that axis.
        b.add(new SeekbarsSubMenu("Size", R.drawable.ic_photo_size_select_large_black_24dp)
                .add(widthMnu = new PixelsOpt(Tool.getString(R.string.t_Width), R.drawable.ic_swap_horiz_black_24dp, layer.getWidth(), 1,
                        Tool.getDocument().getCanvasWidth() * 2, new OnChangedFloatListener()
                {
                    @Override
                    public void onChanged(float value)
                    {
                        // The left edge stays fixed and the right edge follows. With rectL 20 and
                        // value 49.6, rectR becomes 70. If the bounds were flipped (rectR <
                        // rectL), this unflips them, which also changes a line's slope.
                        rectR = rectL + Math.round(value);
                        refresh();
                    }
                }))
                .add(heightMnu = new PixelsOpt(Tool.getString(R.string.t_Height), R.drawable.ic_swap_vert_black_24dp, layer.getHeight(), 1,
                        Tool.getDocument().getCanvasHeight() * 2, new OnChangedFloatListener()
                {
                    @Override
                    public void onChanged(float value)
                    {
                        // The top edge stays fixed. As with width, a flipped vertical extent
                        // becomes unflipped.
                        rectB = rectT + Math.round(value);
                        refresh();
                    }
                }))
        );

        return b;
    }

    /**
     * The menu items are transient, so they are not serialized and are assigned again each time
     * onCreateBottomMenu runs.
     */
    private transient ColorMenu fillColorMnu;
    private transient PixelsOpt cornerRoundnessMnu;
    private transient PixelsOpt heightMnu;
    private transient PixelsOpt widthMnu;
    private transient DegreesOpt sweepAngleMnu;
    private transient DegreesOpt startAngleMnu;
    private transient SubMenu sweepMnu;
    /**
     * These are the shape's inner bounds in canvas pixels, excluding stroke padding. Handles may
     * cross, so L can exceed R and T can exceed B; readers use min and abs. For a line, they are
     * also its two endpoints.
     */
    private int rectL, rectT, rectR, rectB;

    @Override
    public void onRefresh(@Nullable ToolHandle selectedHandle)
    {
        ShapeLayer.Shape shape = layer.getShape();

        // Half the stroke is rounded up so odd strokes fit. Stroke 3 gives hw 2.
        int hw = (int) Math.ceil(layer.getStrokeSize() * 0.5f);
        // Normalising with min and abs turns crossed bounds into a valid box. With rectL 80, rectR
        // 30 and hw 2, x is 28 and width is 50 + 4 = 54.
        layer.setLocation(Math.min(rectL, rectR) - hw, Math.min(rectT, rectB) - hw);
        layer.setSize(Math.abs(rectR - rectL) + hw + hw, Math.abs(rectB - rectT) + hw + hw);

        // Only a line keeps its orientation, which is read from the unsorted corners.
        if(shape == ShapeLayer.Shape.LINE)
            layer.setLineSlopePositive(rectL > rectR ^ rectT > rectB);

        // Each option is shown only for the shapes that use it: roundness for rectangles, fill for
        // any shape except lines, sweep and start angle for ellipses.
        cornerRoundnessMnu.setVisible(shape == ShapeLayer.Shape.RECTANGLE);
        fillColorMnu.setVisible(shape != ShapeLayer.Shape.LINE);
        sweepMnu.setVisible(shape == ShapeLayer.Shape.ELLIPSE);
        startAngleMnu.setVisible(shape == ShapeLayer.Shape.ELLIPSE);
        sweepAngleMnu.setVisible(shape == ShapeLayer.Shape.ELLIPSE);

        // This runs after all toggles so the builder updates once for the whole batch.
        menuBuilder.updateAfterItemsToggledVisibility();

        // The size readouts show absolute extents, so they stay positive even when the bounds are
        // flipped.
        widthMnu.setValue(Math.abs(rectR - rectL));
        heightMnu.setValue(Math.abs(rectB - rectT));

        // The base refresh runs last, after the layer's geometry has been set from the bounds.
        super.onRefresh(selectedHandle);
    }

    /**
     * NaN in dragRectL means no drag is in progress. During a drag, the left and top edges
     * accumulate as floats so sub-pixel moves add up instead of being rounded away at each event.
     * dragRectT is read only after dragRectL has been seeded.
     */
    private float dragRectL = Float.NaN, dragRectT;

    @Override
    public void onDrag(float dx, float dy)
    {
        TRenderer renderer = Tool.getDocument();

        // The first event of a drag seeds the accumulators from the current bounds.
        if(Float.isNaN(dragRectL))
        {
            dragRectL = rectL;
            dragRectT = rectT;
        }
        // Screen deltas are converted to canvas units by the renderer before they are accumulated.
        dragRectL += renderer.getCanvasSizeX(dx);
        dragRectT += renderer.getCanvasSizeY(dy);

        // The signed extents are kept so a flipped shape, or a line's direction, survives the move
        // unchanged.
        int wi = rectR - rectL, hi = rectB - rectT;
        rectL = Math.round(dragRectL);
        rectT = Math.round(dragRectT);
        rectR = rectL + wi;
        rectB = rectT + hi;

        refresh();
    }

    @Override
    public void onDragEnd()
    {
        // Both accumulators are reset, so the next drag starts again from the bounds as they are
        // then.
        dragRectL = dragRectT = Float.NaN;
    }

    @NonNull
    @Override
    public CharSequence getTitle()
    {
        // Without an original state for an edited layer, the generic Shapes title is shown;
        // otherwise the base class's title is used.
        if(editLayerOriginalState == null)
            return Tool.getString(R.string.t_Shapes);
        else
            return super.getTitle();
    }

    /*-********************************************
             Layer
    ***********************************************/
    @NonNull
    @Override
    protected ShapeLayer _createNewLayer()
    {
        // A new layer starts as a 0 by 0 rectangle at the origin.
        return new ShapeLayer(0, 0, ShapeLayer.Shape.RECTANGLE);
    }

    /*-********************************************
             Handles
    ***********************************************/
    private void _recreateHandles()
    {
        // Old handles are removed first so handles from the previous shape don't remain active.
        _removeAllHandles();

        ShapeLayer.Shape shape = layer.getShape();
        switch(shape)
        {
            case RECTANGLE:
                _addRectangleHandles();
                break;
            case ELLIPSE:
                _addEllipseHandles();
                break;
            case LINE:
                _addLineHandles();
                break;
        }
    }

    /*-******************************
          Rectangle
      *******************************/
    private void _addRectangleHandles()
    {
        // Top left
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = -9102017713924433026L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                // Each corner handle sets the two edges it touches. Crossing the opposite edge is
                // allowed, and onRefresh normalises the result.
                rectL = Math.round(x);
                rectT = Math.round(y);
            }

            @Override
            public void onApplyConstraints()
            {
                _setXY(rectL, rectT);
            }
        });

        // Bottom left
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = 2410942837563945479L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                rectL = Math.round(x);
                rectB = Math.round(y);
            }

            @Override
            public void onApplyConstraints()
            {
                _setXY(rectL, rectB);
            }
        });

        // Top right
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = 4014989002564047759L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                rectR = Math.round(x);
                rectT = Math.round(y);
            }

            @Override
            public void onApplyConstraints()
            {
                _setXY(rectR, rectT);
            }
        });

        // Bottom right
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = -6036677994528742453L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                rectR = Math.round(x);
                rectB = Math.round(y);
            }

            @Override
            public void onApplyConstraints()
            {
                _setXY(rectR, rectB);
            }
        });

        // Top
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = -4757800222041096662L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                // An edge handle changes only its own edge and ignores motion along the edge.
                rectT = Math.round(y);
            }

            @Override
            public void onApplyConstraints()
            {
                // The handle is placed at the horizontal centre so it stays midway as the width
                // changes.
                _setXY(_centerX(), rectT);
            }
        });

        // Bottom
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = -1393894738269657632L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                rectB = Math.round(y);
            }

            @Override
            public void onApplyConstraints()
            {
                _setXY(_centerX(), rectB);
            }
        });

        // Left
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = 6469034692315425026L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                rectL = Math.round(x);
            }

            @Override
            public void onApplyConstraints()
            {
                _setXY(rectL, _centerY());
            }
        });

        // Right
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = -6842309850210228932L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                rectR = Math.round(x);
            }

            @Override
            public void onApplyConstraints()
            {
                _setXY(rectR, _centerY());
            }
        });
    }

    /*-******************************
          Ellipse
      *******************************/
    private void _addEllipseHandles()
    {
        // Top
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = 4651337874889562649L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                // This moves the opposite edge by the same amount in the other direction, which
                // keeps the centre fixed. With rectT 10 and rectB 90, a drag to y 20 gives rectB
                // 80 and rectT 20, and the centre stays at 50. rectB must be computed before rectT
                // is overwritten.
                rectB -= Math.round(y) - rectT;
                rectT = Math.round(y);
            }

            @Override
            public void onApplyConstraints()
            {
                _setXY(_centerX(), rectT);
            }
        });

        // Bottom
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = -1393894738269657632L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                // This mirrors the top handle. Dragging rectB from 90 to 100 moves rectT from 10
                // to 0.
                rectT -= Math.round(y) - rectB;
                rectB = Math.round(y);
            }

            @Override
            public void onApplyConstraints()
            {
                _setXY(_centerX(), rectB);
            }
        });

        // Left
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = 2765466366876804373L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                // The horizontal edges are mirrored around the centre in the same way. rectR uses
                // the old rectL, so the order of the two lines matters.
                rectR -= Math.round(x) - rectL;
                rectL = Math.round(x);
            }

            @Override
            public void onApplyConstraints()
            {
                _setXY(rectL, _centerY());
            }
        });

        // Right
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = -4757800222041096662L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                // This is the right-edge mirror. With rectL 10 and rectR 90, a drag to x 80 gives
                // rectL 20 and rectR 80.
                rectL -= Math.round(x) - rectR;
                rectR = Math.round(x);
            }

            @Override
            public void onApplyConstraints()
            {
                _setXY(rectR, _centerY());
            }
        });
    }

    /*-******************************
          Line
    *******************************/
    private void _addLineHandles()
    {
        // Start point
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = 6469034692315425026L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                // The line's start point is (rectL, rectT) and its end point is (rectR, rectB).
                // They are never sorted, so the endpoints can be anywhere relative to each other.
                rectL = Math.round(x);
                rectT = Math.round(y);
            }

            @Override
            public void onApplyConstraints()
            {
                _setXY(rectL, rectT);
            }
        });

        // End point
        addHandle(new ToolHandle()
        {
            private static final long serialVersionUID = -6842309850210228932L;

            @Override
            public void onUpdateConstraints(float x, float y)
            {
                rectR = Math.round(x);
                rectB = Math.round(y);

            }

            @Override
            public void onApplyConstraints()
            {
                _setXY(rectR, rectB);
            }
        });

    }

    /*-********************************************
             Methods
    ***********************************************/
    private float _centerX()
    {
        // The centre can fall on a half pixel. Bounds 10 and 25 give 17.5.
        return (rectL + rectR) / 2f;
    }

    private float _centerY()
    {
        return (rectT + rectB) / 2f;
    }

}
