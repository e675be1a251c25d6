/*
 * Acts as the base, non-modal editor tool that runs when no layer tool is active. onCreate
 * inflates the document menu into the editor toolbar, then either inflates an advanced bottom view
 * with a done button or rebuilds the bottom view through the shortcuts base. Toolbar clicks run in
 * two stages: app-wide toggles and tools that need no document run in the editor's handled runner,
 * then document actions run inside the selected tab's interactHandled. Selecting a layer starts a
 * LayerTool as an extra, and toolchain changes hide the done button while a modal tool is current.
 */
package com.solvelin.TextureEditor.tools;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.app.TEApplicationTab;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.commands.MergeAllCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.helpers.EditorHelper;
import com.solvelin.TextureEditor.helpers.WidgetHelper;
import com.solvelin.TextureEditor.tools.abstracts.ShortcutsTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.TextureEditor.utils.ThumbsManager;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.runnables.CompletionListener;

public class DocumentTool extends ShortcutsTool {

	public static final long serialVersionUID = 6798791475598399608L;


	// start "new document" tool
	public static Tool.Info<Layer> getNewInfo() {
		// The info carries zero resources and empty labels, and createTool ignores the target
		// layer and returns a fresh DocumentTool each time.
		return new Tool.Info<Layer>(0, 0, "", "") {

			private static final long serialVersionUID = 7007181188811482238L;

			@Override
			@NonNull
			public DocumentTool createTool(@Nullable Layer targetLayer) {
				return new DocumentTool();
			}
		};
	}


	DocumentTool() {
		// Each instance builds its own anonymous Info through getNewInfo rather than sharing one.
		super(getNewInfo());
	}


	@Override
	public void onCreate(@NonNull Tool.CreateReason createReason) {
		TEEditorActivity editor = TEApplication.getEditor();
		LayoutInflater inflater = editor.getLayoutInflater();
		// The top menu is set up in both modes; only the bottom view depends on isAdvanced.
		_setupTopMenu();
		if(editor.isAdvanced())
			_setupAdvancedBottomView(editor, inflater);
		else
			_recreateBottomView();
	}


	@Override
	public void conclude(boolean accept) {
	}


	@Override
	public boolean isModal() {
		// Returning false keeps the done button visible while this tool is the current one,
		// because onToolchainChanged hides it only for modal tools.
		return false;
	}


	@Override
	public void onSelectedLayerChanged(@Nullable Layer layer) {
		// A null layer, such as a deselection, starts no tool.
		if(layer != null)
			Tool.getToolchain().startExtra(new LayerTool(layer));
	}


	@Override
	public void onShow() {
		super.onShow();
		TEA.sendEditorScreen();
	}


	@Override
	public boolean onBackPressed() {
		// Returning false leaves the back press unconsumed, so it is handled outside this tool.
		return false;
	}


	// ==================================================================================== advanced mode

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++ GUI

	@Nullable
	private transient View fab;

	@Override
	public void onToolchainChanged(@NonNull final Toolchain toolchain) {
		// fab is only assigned in advanced mode, so in basic mode this override does nothing
		// beyond the base call.
		super.onToolchainChanged(toolchain);
		if(fab != null) {
			TEApplication.getEditor().runOnUiThreadHandled(new Runnable() {
				@Override
				public void run() {
					// The current tool is read when the runnable runs on the UI thread, not when
					// it is posted.
					fab.setVisibility(toolchain.getCurrentTool().isModal() ? View.GONE : View.VISIBLE);
				}
			});
		}
	}


	private void _setupTopMenu() {
		final TEEditorActivity topEditor = TEApplication.getEditor();
		Menu menu = topEditor.menuToolbar.getMenu();
		topEditor.getMenuInflater().inflate(R.menu.document, menu);
		menu.findItem(R.id.actionShowEffectsNames).setChecked(topEditor.app.getShowEffectNames());
		// Check marks mirror the stored app settings so the menu opens in the saved state.
		menu.findItem(R.id.actionShowSlowEffects).setChecked(topEditor.app.getShowSlowEffects());
		menu.findItem(R.id.actionShowAdvancedEffects).setChecked(topEditor.app.getShowAdvancedEffects());
		// handle menu
		topEditor.menuToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				// The editor is looked up again at click time instead of using the captured one,
				// and the click is ignored if no editor exists.
				final TEEditorActivity editor = TEApplication.getEditorIfAny();
				if(editor == null) return false;
				editor.runHandled(new Runnable() {
					@Override
					public void run() {
						TEApplication app = TEApplication.getApp();
						// The tab is read once, before either stage runs, and may be null when no
						// tab is selected.
						final TEApplicationTab tab = editor.getSelectedTab();
						if (item.getItemId() == R.id.actionZoom) {
							TEA.sendMainMenuEvent("Zoom");
							TEA.sendMainMenuEvent("OpenOptions Zoom");
							TEA.sendOptionsScreen("Zoom");
							Tool.getToolchain().startExtra(new ZoomTool());
						} else if (item.getItemId() == R.id.actionShowEffectsNames) {
							// Each toggle flips the stored setting, sets the check mark from the
							// stored value, and notifies the shortcuts so they can re-filter
							// effects.
							app.setShowEffectNames(!app.getShowEffectNames());
							item.setChecked(app.getShowEffectNames());
							DocumentTool.this.notifyShortcutsUpdate();
						} else if (item.getItemId() == R.id.actionShowSlowEffects) {
							app.setShowSlowEffects(!app.getShowSlowEffects());
							item.setChecked(app.getShowSlowEffects());
							DocumentTool.this.notifyShortcutsUpdate();
						} else if (item.getItemId() == R.id.actionShowAdvancedEffects) {
							app.setShowAdvancedEffects(!app.getShowAdvancedEffects());
							item.setChecked(app.getShowAdvancedEffects());
							DocumentTool.this.notifyShortcutsUpdate();
						} else if (item.getItemId() == R.id.actionShowLayers) {
							// Passes the opposite of the item's current check state; the item's
							// check mark is not changed here.
							editor.setUserManualLayersShow(!item.isChecked());
							TEA.sendMainMenuEvent("Show_layers");
						} else if (item.getItemId() == R.id.actionActions) {
							Tool.getToolchain().startExtra(new ActionsTool());
							TEA.sendMainMenuEvent("Actions");
							TEA.sendMainMenuEvent("OpenOptions Actions");
							TEA.sendOptionsScreen("Actions");
						}

						// Document actions need a selected tab. Every click reaches this block, so
						// ids already handled above simply match nothing here.
						if (tab != null)
							tab.interactHandled(new Runnable() {
								@Override
								public void run() {
									Document document = tab.getDocument();
									if (item.getItemId() == R.id.actionDone)
										DocumentTool.this._handleDone(tab);
									else if (item.getItemId() == R.id.actionUndo) {
										// Undo, redo and revert run asynchronously, and their
										// callbacks re-render and refresh thumbnails once the
										// document has changed.
										document.undoUsync(new Runnable() {
											@Override
											public void run() {
												Tool.requestRender();
												ThumbsManager.notifyChanges();
											}
										});
										TEA.sendMainMenuEvent("Undo");
									} else if (item.getItemId() == R.id.actionRedo) {
										document.redoUsync(new Runnable() {
											@Override
											public void run() {
												Tool.requestRender();
												ThumbsManager.notifyChanges();
											}
										});
										TEA.sendMainMenuEvent("Redo");
									} else if (item.getItemId() == R.id.actionRevert) {
										document.revertUsync(new Runnable() {
											@Override
											public void run() {
												Tool.requestRender();
												ThumbsManager.notifyChanges();
											}
										});
										TEA.sendMainMenuEvent("Revert");
									} else if (item.getItemId() == R.id.actionMergeAllLayers) {
										Tool.executeUsync(new MergeAllCommand());
										TEA.sendMainMenuEvent("Merge_layers");
									} else if (item.getItemId() == R.id.actionSave) {
										TEA.sendMainMenuEvent("Save");
										WidgetHelper.showSaveDialog(tab, null);
									} else if (item.getItemId() == R.id.actionOverwrite) {
										TEA.sendMainMenuEvent("Quick_save");
										WidgetHelper.quickSave(tab);
									} else if (item.getItemId() == R.id.actionClose) {
										tab.close();
										TEA.sendMainMenuEvent("Close");
									} else if (item.getItemId() == R.id.actionFilters) {
										Tool.getToolchain().startExtra(new FiltersTool());
										TEA.sendMainMenuEvent("Effects");
									} else if (item.getItemId() == R.id.actionText) {
										// Content and transform actions open their tool through
										// its Info, passing the current document.
										TextTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Text");
									} else if (item.getItemId() == R.id.actionStickers) {
										StickersTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Stickers");
									} else if (item.getItemId() == R.id.actionFrames) {
										FramesTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Frames");
									} else if (item.getItemId() == R.id.actionDraw) {
										DrawTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Draw");
									} else if (item.getItemId() == R.id.actionGallery) {
										GalleryTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Gallery");
									} else if (item.getItemId() == R.id.actionCamera) {
										CameraTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Camera");
									} else if (item.getItemId() == R.id.actionWebBrowser) {
										WebBrowserTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Browser");
									} else if (item.getItemId() == R.id.actionShape) {
										ShapeTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Shape");
									} else if (item.getItemId() == R.id.actionPaste) {
										PasteTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Paste");
									} else if (item.getItemId() == R.id.actionEmptyLayer) {
										EmptyLayerTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("EmptyLayer");
									} else if (item.getItemId() == R.id.actionCrop) {
										CropTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Crop");
									} else if (item.getItemId() == R.id.actionSelect) {
										SelectTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Select");
									} else if (item.getItemId() == R.id.actionResize) {
										ResizeTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Resize");
									} else if (item.getItemId() == R.id.actionRotate) {
										RotateTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Rotate");
									} else if (item.getItemId() == R.id.actionTransform) {
										TransformTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Transform");
									} else if (item.getItemId() == R.id.actionAutoCrop) {
										AutoCropTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("AutoCrop");
									} else if (item.getItemId() == R.id.actionFlip) {
										FlipTool.getNewInfo().open(document);
										TEA.sendMainMenuEvent("Flip");
									} else if (item.getItemId() == R.id.actionSetWallpaper) {
										EditorHelper.setDeviceWallpaperAsync(editor, tab);
										TEA.sendMainMenuEvent("SetWallpaper");
									} else if (item.getItemId() == R.id.actionShare) {
										EditorHelper.shareAsync(editor, tab);
										TEA.sendMainMenuEvent("Share");
									}
								}});
					}
				});
				// Returns false for every item, including the ones it handled.
				return false;
			}
		});

		// Runs after the menu is inflated so the layers bar matches the editor's state.
		topEditor.updateLayersBarVisibility();
	}


	private void _setupAdvancedBottomView(@NonNull final TEEditorActivity activity, @NonNull LayoutInflater inflater) {
		ViewGroup bottomContainer = activity.getBottomContainer();
		// The layout is inflated straight into the bottom container.
		inflater.inflate(R.layout.tool_document_bottom, bottomContainer);

		// The button is found on the whole activity; if the layout lacks it, fab stays null and
		// toolchain changes skip the visibility update.
		fab = activity.findViewById(R.id.fabDone);
		if(fab != null)
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final BaseActivity editor = TEApplication.getEditorIfAny();
					if(editor == null) return;
					editor.runHandled(new Runnable() {
						@Override
						public void run() {
							// The selected tab is read when the runnable runs, so a tab switch
							// before that point is respected.
							TEApplicationTab tab = TEApplication.getEditor().getSelectedTab();
							if(tab != null) {
								DocumentTool.this._handleDone(tab);
							}
						}
					});
				}
			});

		// Turning off clipping lets children of the container draw outside its bounds.
		activity.getContainer().setClipChildren(false);
	}
	private void _handleDone(@NonNull final TEApplicationTab tab) {
		// A changed tab, or one opened from a temp file, is saved as a new gallery image before it
		// closes; an unchanged tab closes at once.
		if(tab.isChanged() || tab.isOpenedFromTempFile)
			tab.saveNewToGalleryAsync(new CompletionListener() {
				@Override
				public void onComplete(boolean isSuccess) {
					Activity activity = TEApplication.getEditorIfAny();
					if(activity != null)
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The close happens on the UI thread and only if the editor still
								// exists after the asynchronous save.
								if(TEApplication.getEditorIfAny() != null)
									tab.close();
							}
						});
				}
			});
		else
			tab.close();
		// The event is sent right away, before any asynchronous save finishes.
		TEA.sendMainMenuEvent("Done");
	}
}
