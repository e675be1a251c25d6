/*
 * Renders styled text into a texture for a document layer. All text attributes live in the nested
 * State, and each setter writes its field into that state and then rebuilds the texture, with only
 * an unchanged wrap width skipping the rebuild; the layer's width and height are then taken from
 * that texture. Measuring and drawing both go through State.applyToAndMeasure, which styles a
 * throwaway TextView, measures it and widens the bounds to make room for the shadow.
 * TextBitmapLoadable then draws that view onto a bitmap at an offset. Views and fonts are created
 * through the editor activity returned by TEApplication.getEditor, so that activity must be
 * available whenever the texture is built or measured.
 */
package com.solvelin.TextureEditor.documents.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.widget.EditText;
import android.widget.TextView;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.documents.layers.abstracts.EditableLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.documents.layers.abstracts.TextureLayer;
import com.solvelin.TextureEditor.documents.loadables.MemoryBitmapLoadable;
import com.solvelin.TextureEditor.tools.TextTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.utils.FontInfo;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.appsupport.helper.VH;
import com.solvelin.system.In;
import com.solvelin.tengine.loadables.BitmapLoadable;
import com.solvelin.tengine.renderer.TRenderer;
import com.solvelin.tengine.textures.TTexture;
import com.zalvotec.utils.MemoryTrimmer;

import java.io.IOException;
import java.io.ObjectInputStream;

public class TextLayer extends TextureLayer<TextLayer.State> implements EditableLayer<TextLayer>
{
    private static final long serialVersionUID = -9007967354085248879L;
    /**
     * The default multiplier of 1.0 adds no extra space between lines.
     */
    private final static float TEXT_LINE_SPACING_MULT = 1.0f;

    /**
     * This field is not serialized, and readObject only runs defaultReadObject, so it is null
     * after deserialization until getTexture rebuilds it.
     */
    @Nullable
    protected transient TTexture texture;
    /**
     * This starts false, so renameToUserTextOnFirstApply renames the layer once, even though the
     * constructor already named it after the initial text.
     */
    private boolean layerNameIsUserText;

    public TextLayer(@NonNull String text)
    {
        this(new TextLayer.State(text));
    }

    /**
     * The texture is built before anything else so that state.width and state.height hold the
     * rendered size from the start.
     */
    private TextLayer(@NonNull TextLayer.State state)
    {
        super(state);
        _recreateTexture();

        setName(state.text);
        layerNameIsUserText = false;
    }

    /**
     * Measures with a fresh TextView and leaves the current texture untouched.
     */
    public Measure measureSize()
    {
        TextView smallView = new TextView(TEApplication.getEditor());
        return state.applyToAndMeasure(smallView);
    }

    /**
     * width and height are the full bitmap size including the shadow, textX and textY are where
     * the text origin sits inside it, and textWidth and textHeight cover the text alone.
     */
    public static class Measure
    {
        public int width, height;
        public int textWidth, textHeight, textX, textY;

        @Override
        public String toString()
        {
            return OH.format(this, "size=%dx%d, textPos=%dx%d", width, height, textX, textY);
        }
    }

    /**
     * If the text is empty, the flag stays false, so a later non-empty text still triggers the
     * rename.
     */
    public void renameToUserTextOnFirstApply()
    {
        // rename the layer to its text only once, and only if the text isn't empty
        if(!layerNameIsUserText && !("".equals(getText())))
        {
            setName(getText());
            layerNameIsUserText = true;
        }
    }

    @Override
    public void setSize(int width, int height)
    {
        // The size always comes from the rendered text in _recreateTexture, so outside resizing is
        // refused.
        throw new RuntimeException("TextLayer's size must not be changed directly");
    }

    @NonNull
    public String getText()
    {
        return state.text;
    }

    public void setText(@NonNull String text)
    {
        state.text = text;
        _recreateTexture();
    }

    @ColorInt
    public int getTextColor()
    {
        return state.textColor;
    }

    public void setTextColor(@ColorInt int color)
    {
        state.textColor = color;
        _recreateTexture();
    }

    public float getTextSize()
    {
        return state.textSize;
    }

    public void setTextSize(float textSize)
    {
        state.textSize = textSize;
        _recreateTexture();
    }

    @Nullable
    public String getFontName()
    {
        return state.fontName;
    }

    public void setFontName(@Nullable String fontName)
    {
        state.fontName = fontName;
        _recreateTexture();
    }

    public boolean getBold()
    {
        return state.bold;
    }

    public void setBold(boolean bold)
    {
        state.bold = bold;
        _recreateTexture();
    }

    public boolean getItalic()
    {
        return state.italic;
    }

    public void setItalic(boolean italic)
    {
        state.italic = italic;
        _recreateTexture();
    }

    public boolean getUnderline()
    {
        return state.underline;
    }

    public void setUnderline(boolean underline)
    {
        state.underline = underline;
        _recreateTexture();
    }

    public boolean getStrikethrough()
    {
        return state.strikethrough;
    }

    public void setStrikethrough(boolean strikethrough)
    {
        state.strikethrough = strikethrough;
        _recreateTexture();
    }

    public int getAlignment()
    {
        return state.alignment;
    }

    public void setAlignment(int alignment)
    {
        state.alignment = alignment;
        _recreateTexture();
    }

    public boolean getCastShadow()
    {
        return state.castShadow;
    }

    public void setCastShadow(boolean castShadow)
    {
        state.castShadow = castShadow;
        _recreateTexture();
    }

    public float getShadowRadius()
    {
        return state.shadowRadius;
    }

    public void setShadowRadius(float radius)
    {
        state.shadowRadius = radius;
        _recreateTexture();
    }

    public int getShadowColor()
    {
        return state.shadowColor;
    }

    public void setShadowColor(int color)
    {
        state.shadowColor = color;
        _recreateTexture();
    }

    public float getShadowOffsetX()
    {
        return state.shadowOffsetX;
    }

    public float getShadowOffsetY()
    {
        return state.shadowOffsetY;
    }

    public void setShadowOffset(float offsetX, float offsetY)
    {
        state.shadowOffsetX = offsetX;
        state.shadowOffsetY = offsetY;
        _recreateTexture();
    }

    public float getLineSpacing()
    {
        return state.lineSpacingMult;
    }

    public void setLineSpacing(float lineSpacing)
    {
        state.lineSpacingMult = lineSpacing;
        _recreateTexture();
    }

    public int getWrapWidth()
    {
        return state.wrapWidth;
    }

    public void setWrapWidth(int wrapWidth)
    {
        // Skipping an equal value avoids allocating a new texture and calling the renderer's GC
        // for nothing.
        if(wrapWidth != state.wrapWidth)
        {
            state.wrapWidth = wrapWidth;
            _recreateTexture();
        }
    }

    @Override
    public void setState(@NonNull @In TextLayer.State state)
    {
        // A new state can change any attribute, so the texture must be rebuilt to match it.
        super.setState(state);
        _recreateTexture();
    }

    @Override
    @NonNull
    public TTexture getTexture()
    {
        // This covers the null texture left by deserialization, because the field is transient.
        if(texture == null)
            _recreateTexture();
        return texture;
    }

    @Override
    public TextLayer duplicate(boolean almostDuplicate)
    {
        // The copied state uses "copy" as its name prefix, and the new layer's constructor renders
        // a fresh texture from it.
        return _duplicateFieldsTo(new TextLayer(state.duplicate(almostDuplicate, "copy")));
    }

    @Override
    @NonNull
    public Tool.Info<TextLayer> getEditToolInfo()
    {
        return TextTool.getNewInfo();
    }

    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException
    {
        aInputStream.defaultReadObject();
    }

    /**
     * Each call replaces the texture with one whose loadable holds this same State object, then
     * reads the width and height back from it. This is why the layer size follows the text and
     * setSize is refused.
     */
    private void _recreateTexture()
    {
        texture = new TTexture(new TextBitmapLoadable(state), true);
        texture.setName("TLt");
        TRenderer.GC();
        state.width = texture.getWidth();
        state.height = texture.getHeight();
    }

    /* *********************************** State and loadables *************************************************************** */

    public static class State extends Layer.State
    {
        private static final long serialVersionUID = 6727738271542143581L;

        protected @NonNull String text = "Text";
        protected @ColorInt int textColor = 0xffffffff;
        protected @FloatRange(from = 0.0, fromInclusive = false) float textSize = 40f;
        @Nullable
        protected String fontName;
        protected boolean bold, italic, underline, strikethrough;
        protected int alignment;
        protected boolean castShadow = true;
        /**
         * The shadow radius and offsets are fractions of textSize: at textSize 40 a radius of 0.15
         * gives a 6 px blur and the 0.10 offsets shift the shadow 4 px each way.
         */
        protected @FloatRange(from = 0.0, fromInclusive = false) float shadowRadius = 0.15f;
        protected @ColorInt int shadowColor = 0xff000000;
        protected @FloatRange float shadowOffsetX = 0.10f, shadowOffsetY = 0.10f;
        protected @FloatRange(from = 0.0, fromInclusive = false) float lineSpacingMult =
                TEXT_LINE_SPACING_MULT;
        protected int wrapWidth = 0;

        public State(@NonNull String text)
        {
            // The 1x1 size is overwritten by _recreateTexture once the layer builds its texture.
            super(1, 1);
            this.text = text;
        }

        public void applyTo(@NonNull TextView text)
        {
            // The text is replaced only when it differs, so an EditText keeps its cursor. When it
            // is replaced, the old selection is clamped to the new length, so a selection of 8..10
            // on a 5-character text becomes 5..5.
            if(!text.getText().toString().equals(this.text))
            {
                int selStart = text.getSelectionStart();
                int selEnd = text.getSelectionEnd();

                text.setText(this.text);

                if(text instanceof EditText)
                    ((EditText)text).setSelection(Math.min(selStart, this.text.length()),
                            Math.min(selEnd, this.text.length()));
            }
            // Paint.set copies every attribute of the fresh Paint, including its default color and
            // size, so the text color and size must be set after it.
            Paint p = new Paint();
            applyTo(p);
            TextPaint tp = text.getPaint();
            tp.set(p);
            text.setTextColor(textColor);
            text.setTextSize(textSize);
            text.setGravity(alignment);
            // A non-positive multiplier is skipped, which leaves the view's current line spacing
            // as it is.
            if(lineSpacingMult > 0)
                text.setLineSpacing(0f, lineSpacingMult);
        }

        private void applyTo(@NonNull Paint p)
        {
            p.setAntiAlias(true);
            p.setStrikeThruText(strikethrough);
            p.setUnderlineText(underline);
            if(castShadow)
                p.setShadowLayer(shadowRadius * textSize, shadowOffsetX * textSize, shadowOffsetY * textSize, shadowColor);
            else
                p.clearShadowLayer();
            _applyTypeface(p);
        }

        @NonNull
        private Measure applyToAndMeasure(TextView t)
        {
            applyTo(t);
            // measure
            Point measured = VH.measureViewSize(t, wrapWidth);
            int bounds = t.getPaint().getFontMetricsInt(null);
            int lineH = t.getLineHeight();
            // remove the extra line spacing included in the measured height
            int expectedH = measured.y;
            int currentH = bounds;
            // For example, with a font spacing of 47 and a multiplier of 1.5, the line height is
            // about 71, so 24 is removed from a measured height of 142, giving 118. The result is
            // never allowed below 1.
            int missingH = lineH - currentH;
            measured.y = Math.max(expectedH - missingH, 1);
            // Worked example: for a 100x50 text at textSize 40, offsetting by 4 gives
            // (4,4,104,54), and the 6 px inset widens it to (-2,-2,110,60).
            RectF effectiveBounds = new RectF(0, 0, measured.x, measured.y); // the layer picture bounds by its natural drawing
            if(castShadow)
            {
                effectiveBounds.offset(shadowOffsetX * textSize, shadowOffsetY * textSize); // and shadow effect
                effectiveBounds.inset(-shadowRadius * textSize, -shadowRadius * textSize);
            }
            Rect pret = new Rect();
            effectiveBounds.roundOut(pret);
            // The union keeps the text's own area inside the bounds even when the shadow is offset
            // away from it.
            pret.union(new Rect(0, 0, measured.x, measured.y));
            Measure r = new Measure();
            r.width = Math.max(measured.x, pret.width());
            r.height = Math.max(measured.y, pret.height());
            // For the (-2,-2,110,60) bounds this gives a 112x62 bitmap with the text drawn at
            // (2,2), leaving room for the shadow on the left and top.
            r.textX = Math.max(-pret.left, 0);
            r.textY = Math.max(-pret.top, 0);
            r.textWidth = measured.x;
            r.textHeight = measured.y;
            return r;
        }

        @Override
        public int getVisualHash()
        {
            // Every visual attribute is folded into the hash, so changing any of them changes the
            // layer's visual hash.
            return OH.hash(new int[]{super.getVisualHash(),
                    text.hashCode(),
                    OH.hash(textColor),
                    OH.hash(textSize),
                    fontName != null ? fontName.hashCode() : 0,
                    OH.hash(bold),
                    OH.hash(italic),
                    OH.hash(underline),
                    OH.hash(strikethrough),
                    OH.hash(alignment),
                    OH.hash(castShadow),
                    OH.hash(shadowRadius),
                    OH.hash(shadowColor),
                    OH.hash(shadowOffsetX),
                    OH.hash(shadowOffsetY),
                    OH.hash(lineSpacingMult),
                    OH.hash(wrapWidth)});
        }

        @Override
        public State duplicate(boolean almostDuplicate, @Nullable String newLayerNamePrefix)
        {
            // almostDuplicate is not used here; the new State gets the text and then every field
            // through copyTo.
            return copyTo(new State(text), newLayerNamePrefix);
        }

        /**
         * The generic return type lets subclass states reuse this copy; the base fields and the
         * name prefix are then handled by Layer.State.copyTo.
         */
        public <S extends TextLayer.State> S copyTo(@NonNull S target, @Nullable String newLayerNamePrefix)
        {
            target.text = text;
            target.textColor = textColor;
            target.textSize = textSize;
            target.fontName = fontName;
            target.bold = bold;
            target.italic = italic;
            target.underline = underline;
            target.strikethrough = strikethrough;
            target.alignment = alignment;
            target.castShadow = castShadow;
            target.shadowRadius = shadowRadius;
            target.shadowColor = shadowColor;
            target.shadowOffsetX = shadowOffsetX;
            target.shadowOffsetY = shadowOffsetY;
            target.lineSpacingMult = lineSpacingMult;
            target.wrapWidth = wrapWidth;
            return super.copyTo(target, newLayerNamePrefix);
        }

        protected void _applyTypeface(@NonNull Paint paint)
        {
            final TEEditorActivity a = TEApplication.getEditor();
            // When fontName is null or unknown, the first entry of the font list is used, so that
            // list must not be empty.
            FontInfo fi = a.getFontInfo(fontName);
            if(fi == null)
                // use default font
                fi = a.getFontInfosList().get(0);

            Typeface t = null;
            // Device fonts are asked for the real bold or italic style, while other fonts get the
            // normal face with faked bold and a -0.25 skew for italic.
            if(fi.isDeviceFont())
            {
                // For example, bold plus italic yields Typeface.BOLD | Typeface.ITALIC, which is
                // BOLD_ITALIC.
                int sr = 0 | (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
                t = fi.tryGetTypeface(sr);

            } else
            {
                t = fi.tryGetTypeface(Typeface.NORMAL);
                if(bold)
                    paint.setFakeBoldText(true);
                if(italic)
                    paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(t);
        }
    }

    private static class TextBitmapLoadable extends BitmapLoadable
    {
        private static final long serialVersionUID = 8709120274202663274L;
        /**
         * This is the layer's own State object, not a copy, so each load reflects the field values
         * at the time it runs.
         */
        @NonNull
        protected State state;

        TextBitmapLoadable(@NonNull State state)
        {
            this.state = state;
        }

        @Override
        public void load(@NonNull BitmapLoadable.Writer writer)
        {
            TextView t = new TextView(TEApplication.getEditor());
            // Measurement is repeated here so that the bitmap matches the size reported by
            // _readSize.
            Measure measured = state.applyToAndMeasure(t);

            // init bitmap
            Bitmap.Config bc = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = MemoryTrimmer.createBitmap(measured.width, measured.height, bc);

            // init canvas; clipping is ignored
            Canvas canvas = new Canvas(bitmap)
            {
                @Override
                public boolean clipRect(float left, float top, float right, float bottom)
                {
                    return true;
                }
            };
            // The translation moves the text to textX and textY, so a shadow that extends up or
            // left stays inside the bitmap.
            canvas.translate(measured.textX, measured.textY);
            t.layout(0, 0, measured.width, measured.height);
            t.draw(canvas);
            writer.createFrom(bitmap);
        }

        @Override
        @NonNull
        protected Point _readSize()
        {
            // This uses the same measuring path as load, so the reported size and the bitmap that
            // is loaded agree.
            TextView t = new TextView(TEApplication.getEditor());
            Measure measured = state.applyToAndMeasure(t);
            return new Point(measured.width, measured.height);
        }

        @Override
        @Nullable
        public MemoryBitmapLoadable asMemory()
        {   // no memory-backed form
            return null;
        }
    }
}
