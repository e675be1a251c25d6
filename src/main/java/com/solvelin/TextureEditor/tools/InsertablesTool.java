/*
 * Builds a horizontally scrolling strip of buttons in the editor's bottom container and turns a
 * chosen image into a new layer. Subclasses supply parallel arrays of insertable names and values,
 * a search query, a resize flag and click handlers. Each value's icon is found as a drawable named
 * by a prefix plus the lowercased value. The strip ends with a collections button and a web-search
 * button. The static importFromCollection path loads the installed apps and opens an app chooser;
 * CollectionImportCallback then adds the picked image on the document worker, either as a
 * canvas-sized frame or with a TransformTool on top.
 */
package com.solvelin.TextureEditor.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.helpers.BitmapHelper;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.components.ListItem;
import com.solvelin.appsupport.components.menu.MoreSubMenu;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.runnables.Runnable1;
import com.solvelin.appsupport.subclasses.StaticRequestCallback;
import com.solvelin.system.ScaleMode;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.textures.TTexture;
import com.zalvotec.appchooser.AppChooser;
import com.zalvotec.appchooser.AppsService;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

abstract class InsertablesTool extends Tool<Layer, Tool.Info<Layer>> {

	private static final long serialVersionUID = -8769978050123123792L;

	/**
	 * Thumbnail size in dp, converted to pixels in _getInsertableBitmap only when a button icon is
	 * built with resizing on.
	 */
	private static final int STICKER_THUMB_WIDTH_DP = 60;
	private static final int STICKER_THUMB_HEIGHT_DP = 48;

	@NonNull
	private final String drawableResourcePrefix;
	@DrawableRes
	private final int collectionIconRes;
	/**
	 * Transient, so the view is not serialized; it stays null until _recreateBottomView first
	 * builds the strip.
	 */
	@Nullable
	private transient HorizontalScrollView bottomScrollView;

	InsertablesTool(@NonNull final Info<Layer> info,
		@NonNull final String drawableResourcePrefix, @DrawableRes final int collectionIconRes)
	{
		super(info);
		this.drawableResourcePrefix = drawableResourcePrefix;
		this.collectionIconRes = collectionIconRes;
	}

	/**
	 * The loadSuccess flag is ignored, so the chooser opens even if loading the app list failed.
	 * The action becomes the intent action, and asFrame is carried into the result callback.
	 */
	static void importFromCollection(@NonNull final String action, final boolean asFrame)
	{
		final AppsService appsService = new AppsService(TEApplication.getEditor());
		appsService.loadApps(new Runnable1<Boolean>() {
			@Override
			public void run(Boolean loadSuccess)
			{
				final Activity editor = TEApplication.getEditorIfAny();
				// The editor may have gone away while the app list was loading; in that case
				// nothing is shown.
				if (editor == null)
					return;
				editor.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						// choose target image
						final Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(action);

						// The callback is a static nested class holding only asFrame, so it keeps
						// no reference to a tool instance.
						AppChooser.startActivity(TEApplication.getEditor(), appsService.apps, intent,
							new CollectionImportCallback(asFrame), false, false);
					}
				});
			}
		});
	}

	@Override
	protected void _recreateBottomView()
	{
		final TEEditorActivity editor = TEApplication.getEditor();

		// Drops the strip built earlier so repeated recreation does not stack several scroll
		// views.
		if (bottomScrollView != null)
			editor.getBottomContainer().removeView(bottomScrollView);

		final LinearLayout innerBottomLineal = new LinearLayout(editor);
		innerBottomLineal.setBackgroundColor(Color.WHITE);
		bottomScrollView = new HorizontalScrollView(editor);
		bottomScrollView.addView(innerBottomLineal, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		bottomScrollView.setHorizontalScrollBarEnabled(false);
		// fillViewport stretches the row to at least the container's width when there are only a
		// few buttons.
		bottomScrollView.setFillViewport(true);

		_addBottomButtons(innerBottomLineal);

		editor.getBottomContainer().addView(bottomScrollView, ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	@Nullable
	protected MoreSubMenu _createMoreSubMenu()
	{
		return null;
	}

	/**
	 * Draws the bitmap filled into a new texture with the document's canvas dimensions, then frees
	 * the source texture's local copy. The caller owns the returned texture. The annotation
	 * requires the GL thread.
	 */
	@NonNull
	@GLThread
	static TTexture _getCanvasSizedTexture(@NonNull Bitmap bitmap)
	{
		final Document doc = Tool.getDocument();
		final TTexture insertableTexture = new TTexture(bitmap, true);
		final TTexture canvasSizedTextTexture = new TTexture(doc.getCanvasWidth(), doc.getCanvasHeight(), true);
		insertableTexture.drawFilledTo(canvasSizedTextTexture);
		insertableTexture.deleteLocalIfAny();
		return canvasSizedTextTexture;
	}

	@Override
	protected void _removeBottomViews()
	{
		// Null when the strip was never built, so there is nothing to detach.
		if (bottomScrollView != null)
			TEApplication.getEditor().getBottomContainer().removeView(bottomScrollView);

		super._removeBottomViews();
	}

	/**
	 * Parallel to getInsertableValues: the entry at index i labels the value at index i.
	 */
	@NonNull
	@Size(min = 1)
	protected abstract String[] getInsertableNames();

	@NonNull
	@Size(min = 1)
	protected abstract String[] getInsertableValues();

	protected abstract boolean shouldResizeToCanvas();

	@NonNull
	protected abstract String getSearchQuery();

	protected abstract void onButtonClicked(@NonNull Bitmap insertable);

	protected abstract void onCollectionsClick();

	private void _addBottomButtons(@NonNull LinearLayout bottomLineal)
	{
		// The loop runs over the values array, so a names array shorter than the values array
		// throws ArrayIndexOutOfBoundsException.
		final String[] insertables = getInsertableValues();
		final String[] insertableNames = getInsertableNames();
		for (int i = 0, l = insertables.length; i < l; i++) {
			final int iconRes = _getInsertableIconResId(insertables[i]);
			final String name = insertableNames[i];
			_createStickerButton(bottomLineal, name, iconRes, true, new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// The click passes the full-size drawable bitmap, while the button's icon uses
					// the resized thumbnail.
					onButtonClicked(_getInsertableBitmap(iconRes, false));
				}
			});
		}

		// Images from the collection apps
		_createStickerButton(bottomLineal, getString(R.string.t_Collections), collectionIconRes, false, new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				onCollectionsClick();
			}
		});

		// Web search shortcut
		_createWebShortcutButton(bottomLineal);
	}

	/**
	 * Adds a labeled bottom button showing the given drawable.
	 */
	private void _createStickerButton(@NonNull LinearLayout bottomLineal, @NonNull String name,
		@DrawableRes int resId, boolean resizeIfScreens, @NonNull View.OnClickListener onClickListener)
	{
		final Resources res = TEApplication.getEditor().getResources();
		final ListItem tb = new ListItem(TEApplication.getEditor());
		tb.setText(name);
		tb.setIcon(new BitmapDrawable(res, _getInsertableBitmap(resId, resizeIfScreens)));
		tb.setOnClickListener(onClickListener);
		bottomLineal.addView(tb);
	}

	private void _createWebShortcutButton(@NonNull final LinearLayout bottomLineal)
	{
		final ListItem tb = new ListItem(TEApplication.getEditor());
		// The title and the tinted icon are taken from a fresh WebBrowserTool info, so this button
		// matches that tool's own entry.
		tb.setText(WebBrowserTool.getNewInfo().getTitle());
		tb.setIcon(DH.getDrawableTinted(TEApplication.getEditor(), WebBrowserTool.getNewInfo().getIconRes()));
		tb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The subclass's query is appended as is as the q parameter of an image-search
				// URL.
				final String url = "https://www.google.com/search?tbm=isch&q=" + getSearchQuery() +
					"&tbs=ift:png,isz:ex,iszw:512,iszh:512,imgo:1)";

				// Starts the browser as an extra tool on the toolchain. The resize flag comes from
				// the subclass.
				Tool.getToolchain().startExtra(_createWebBrowserTool(url, shouldResizeToCanvas()));
			}
		});

		bottomLineal.addView(tb);
	}

	@NonNull
	Bitmap _getInsertableBitmap(@DrawableRes int resId, boolean resizeIfScreens)
	{
		// The cast assumes the resource is a bitmap drawable; any other drawable type throws
		// ClassCastException.
		final BitmapDrawable stickerDrawable = (BitmapDrawable) TEApplication.getEditor().getResourceDrawable(resId);
		final Bitmap stickerBitmap;
		// With resizing on, the bitmap is scaled to the thumbnail size in pixels; without it, the
		// drawable's own bitmap is returned.
		if (resizeIfScreens) {
			final int stickerThumbWidth = AH.pxFromDp(TEApplication.getEditor(), STICKER_THUMB_WIDTH_DP);
			final int stickerThumbHeight = AH.pxFromDp(TEApplication.getEditor(), STICKER_THUMB_HEIGHT_DP);
			stickerBitmap = BitmapHelper.resizedBitmap(stickerDrawable.getBitmap(), stickerThumbWidth,
				stickerThumbHeight, true);
		} else
			stickerBitmap = stickerDrawable.getBitmap();

		return stickerBitmap;
	}

	/**
	 * Resolves the drawable by name. For example, prefix "sticker_" and value "Heart" look up
	 * "sticker_heart". Locale.US keeps the lowercasing free of locale-specific case rules.
	 */
	int _getInsertableIconResId(String insertable)
	{
		return AH.getResourceId(TEApplication.getEditor(),
			drawableResourcePrefix + insertable.toLowerCase(Locale.US), "drawable");
	}

	@NonNull
	private WebBrowserTool _createWebBrowserTool(String url, final boolean resizeBitmapToCanvas)
	{
		// The anonymous subclass also closes this insertables tool once the browser concludes,
		// whether applied or cancelled.
		return new WebBrowserTool(url, resizeBitmapToCanvas) {
			private static final long serialVersionUID = -4693521690218119914L;

			@Override
			public void onConclusion(boolean isApply)
			{
				super.onConclusion(isApply);

				// Close the basic insertables tool
				InsertablesTool.this.close();
			}
		};
	}

	/**
	 * Serializable through custom writeObject/readObject, which store only asFrame.
	 */
	private static class CollectionImportCallback extends StaticRequestCallback {
		private static final long serialVersionUID = -787420216441656478L;

		private boolean asFrame;

		CollectionImportCallback(boolean asFrame)
		{
			this.asFrame = asFrame;
		}

		@Override
		public void onSuccess(@NonNull BaseActivity activity, @Nullable Intent src)
		{
			// A null result intent ends quietly, with no dialog.
			if (src == null)
				return;

			final Uri uri = src.getData();
			final String path;
			if (uri != null)
				path = AH.getPath(TEApplication.getEditor(), uri);
			else
				path = null;

			final Bitmap bitmap;
			// The assignment inside the condition runs only when path is non-null. A missing path
			// and an unloadable bitmap both lead to the same "not found" dialog.
			if (path == null || (bitmap = BitmapHelper.tryLoadBitmap(path)) == null) {
				TEApplication.getEditor().dialogInfo(
					R.string.t_tool_Insertables_image_not_found_dialog_title,
					R.string.t_tool_Insertables_image_not_found_dialog_message);

				return;
			}

			// destroy all our extra tools
			final Toolchain toolchain = Tool.getToolchain();
			// Clears all extra tools before the new layer is added.
			toolchain.removeAllExtra(false);

			final Document doc = Tool.getDocument();
			// Layer creation is queued on the document worker, so onSuccess returns before the
			// layer exists.
			doc.runInWorkerAsync(new Runnable() {
				@Override
				public void run()
				{
					final ImageLayer imgLay;
					// A frame is stretched into a canvas-sized texture; otherwise the layer keeps
					// the bitmap's own size.
					if (asFrame) imgLay = new ImageLayer(_getCanvasSizedTexture(bitmap));
					else imgLay = new ImageLayer(bitmap);
					doc.addLayers(imgLay);
					doc.setSelectedLayer(imgLay);

					// A frame only needs a redraw. Any other image is fit to the view and gets a
					// TransformTool, so it can be resized.
					if (asFrame)
						doc.requestRender();
					else {
						// view the whole image
						doc.setViewUsync(ScaleMode.FIT);

						// start an editor on top of image so user can resize it if larger than canvas
						Tool.getToolchain().startExtra(new TransformTool(imgLay, true));
					}
				}});
		}

		/**
		 * Writes only asFrame, with no default fields, so readObject must read exactly one boolean
		 * in the same order.
		 */
		private void writeObject(ObjectOutputStream s)
			throws IOException
		{
			s.writeBoolean(asFrame);
		}

		private void readObject(ObjectInputStream s)
			throws IOException, ClassNotFoundException
		{
			asFrame = s.readBoolean();
		}

	}
}
