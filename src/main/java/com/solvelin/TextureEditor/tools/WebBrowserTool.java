/*
 * Shows a web browser in the editor's tab area so the user can type an image address, then adds
 * the downloaded picture as a new image layer. onCreate inflates the browser layout and puts
 * searchQuery into the browser's address text. _recreateBottomView adds an instruction panel to
 * the bottom container. On apply, conclude checks the address against Android's WEB_URL pattern
 * and shows a warning dialog instead of concluding if the check fails. onConclusion then downloads
 * and decodes the file off the UI thread, optionally scales it to the canvas, adds it as a layer
 * and closes the tool; onDestroy removes every view the tool added.
 */
package com.solvelin.TextureEditor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.dialogs.DialogWarningFragment;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.helpers.BitmapHelper;
import com.solvelin.TextureEditor.helpers.EditorHelper;
import com.solvelin.TextureEditor.helpers.StorageHelper;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.utils.ImageShare;
import com.solvelin.appsupport.components.actionbar.ActionModeCompat;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.components.bebrowser.BeBrowser;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebBrowserTool extends Tool<Layer, Tool.Info<Layer>> {
	
	private static final long serialVersionUID = -2178945612396964510L;

	/**
	 * The factory ignores the target layer and builds a tool with no search text and resizing off.
	 */
	public static final Info<Layer>getNewInfo() {
		return new Info<Layer>(R.string.t_Web, R.drawable.ic_web_black_24dp, "Browser", "main menu") {
			private static final long serialVersionUID = -2135945612396964510L;
			
			@NonNull
			@Override
			public Tool<Layer, ?> createTool(@Nullable Layer targetLayer) {
				return new WebBrowserTool();
			}
		};
	}
	
	/**
	 * When true, the decoded bitmap is scaled to the document's canvas width and height before it
	 * becomes a layer; when false it keeps its downloaded size.
	 */
	private boolean
		resizeImageToCanvasSize = false;
	// transient init after tool deserialization:
	private transient BeBrowser // not serializable
		mBeBrowser;
	private transient LinearLayout // LinearLayout not serializable
		mBrowserViewRoot, // the browser and extra helper views root item are stored to clean up after reset
		mInternalLinearLayout; // bottom view showing the instructions
	/**
	 * Null when the tool is built with the no-argument constructor.
	 */
	private String searchQuery; // the url or image search keyword
	
	
	
	// -----
	// Init
	// -----
	public WebBrowserTool() {
		super(getNewInfo());
	}
	public WebBrowserTool(String searchQuery, boolean resizeImageToCanvasSize) {
		super(getNewInfo());
		this.searchQuery = searchQuery;
		this.resizeImageToCanvasSize = resizeImageToCanvasSize;
	}
	
	
	
	@Override
	public void onCreate(@NonNull CreateReason createReason){
		super.onCreate(createReason);
		// The browser views must exist before the query is written, because
		// _searchImageFromThisUrl writes straight into mBeBrowser.
		_initBrowserView();
		_searchImageFromThisUrl(searchQuery);
	}
	private void _searchImageFromThisUrl(String url) {
		mBeBrowser.setText(url);
	}
	private void _initBrowserView() {
		AppCompatActivity editor = TEApplication.getEditor();
		// Inflating with the tabs holder as parent attaches the layout to it, which is why the
		// next lookups can find the views through the activity.
		LayoutInflater.from(editor).inflate(R.layout.tool_browser, TEApplication.getEditor().getTabsHolder());
		mBrowserViewRoot = (LinearLayout) editor.findViewById(R.id.browser);
		mBeBrowser = (BeBrowser) editor.findViewById(R.id.browser_bb);
		mBrowserViewRoot.setVisibility(View.VISIBLE);
		ActionModeCompat mc = new ActionModeCompat(TEApplication.getEditor());
		mBeBrowser.setActionModeCompat(mc, false);
	}
	@Override
	public void onDestroy(@NonNull DestroyReason destroyReason){
		// The bottom panel is removed only when it exists, because it is built in
		// _recreateBottomView and not in onCreate.
		TEApplication.getEditor().getTabsHolder().removeView(mBeBrowser);
		TEApplication.getEditor().getTabsHolder().removeView(mBrowserViewRoot);
		if (mInternalLinearLayout != null)
			TEApplication.getEditor().getBottomContainer().removeView(mInternalLinearLayout);
		super.onDestroy(destroyReason);
	}
	@Override
	protected void _recreateBottomView(){
		TEEditorActivity ctx = TEApplication.getEditor();
		// init state dependent views
		mInternalLinearLayout = new LinearLayout(ctx);
		mInternalLinearLayout.setBackgroundColor(Color.WHITE);
		mInternalLinearLayout.setGravity(Gravity.CENTER);
		// A clickable panel takes the taps made on it, so they do not reach views underneath.
		mInternalLinearLayout.setClickable(true);
		TextView textView = new TextView(ctx);
		textView.setText(Tool.getString(R.string.t_WebBrowser_instructions));
		mInternalLinearLayout.addView(textView);
		ctx.getBottomContainer().addView(mInternalLinearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public void conclude(boolean isApply){
		// The keyboard is hidden on both apply and cancel, before validation.
		AH.hideKeyboard(TEApplication.getEditor(), mBeBrowser);
		// Only apply is validated. A bad address shows the dialog and returns without calling
		// super.conclude, so the tool stays open and the user can correct the text.
		if (isApply && isBadUrl()) {
			_showBadUrlErrorDialog();
			return;
		}
		super.conclude(isApply);
	}
	private boolean isBadUrl(){
		// The empty check runs first, so a null address is caught before the pattern matcher
		// receives it.
		return _isUrlEmpty() || !_isUrlValid() || !_isUrlImage();
	}
	private boolean _isUrlEmpty() {
		String url = mBeBrowser.getText();
		return url == null || url.equals("") || url.equals("http://");
	}
	private boolean _isUrlValid() {
		String url = mBeBrowser.getText();
		Pattern p = Patterns.WEB_URL;
		Matcher m = p.matcher(url);
		// matches() requires the whole text to fit the pattern, so an address with trailing extra
		// words fails.
		return m.matches();
	}
	private boolean _isUrlImage() {
		return true;
	}
	
	
	
	private void _showBadUrlErrorDialog() {
		// The invalid-address message and the help text are separated by a blank line.
		String msg = Tool.getString(R.string.t_WebBrowser_alert_invalid_address) + "\n" +
				"\n" + Tool.getString(R.string.t_WebBrowser_alert_help_google);
		_showDialogFragment(msg);
	}
	
	
	
	private void _showDialogFragment(String message){
		FragmentTransaction ft = TEApplication.getEditor().getSupportFragmentManager().beginTransaction();
		DialogFragment f = DialogWarningFragment.newInstance(message);
		f.show(ft, null);
	}
	
	
	@Override
	public void onConclusion(boolean isApply){
		if (!isApply) // cancel - do nothing
			return;
		downloadImageAndCloseBrowser();
	}



	private void downloadImageAndCloseBrowser() {
		TEEditorActivity ea = TEApplication.getEditor();
		ea.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The address is read on the UI thread, since mBeBrowser is a view, and kept final
				// so the download runnable can capture it.
				final String url = mBeBrowser.getText();
				TEApplication.getEditor().runOnNewThreadHandled("imageDownloadThread", new Runnable() {
					@Override
					public void run() {
						// A fixed name in the cache dir, deleted first so a failed download leaves
						// no earlier image to decode.
						String savePath = new File(StorageHelper.getCacheDir(), "download.jpg").getAbsolutePath();
						new File(savePath).delete();
						StorageHelper.downloadFile(url, savePath);
						// decodeFile returns null when the file is missing or is not a decodable
						// image; in that case a toast is shown and the tool is not closed.
						Bitmap bitmap = BitmapFactory.decodeFile(savePath, null);
						if (bitmap == null) {
							TEApplication.getEditor().toast(Tool.getString(R.string.t_WebBrowser_download_error));
							return;
						}
						// resize if requested
						if (resizeImageToCanvasSize)
							bitmap = BitmapHelper.resizedBitmap(bitmap, Tool.getDocument().getCanvasWidth(), Tool.getDocument().getCanvasHeight(), false);
						EditorHelper.addNewImageLayerAndRefreshAsync(Tool.getTab(), new ImageShare(TEApplication.getEditor(), bitmap));
						// The tool closes only after the new layer has been handed to
						// EditorHelper.
						close();
					}
				});
			}
		});
	}
}
