package com.solvelin.TextureEditor.activities.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.AnyThread;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.View;
import android.view.ViewGroup;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.dialogs.DialogCloseFragment;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.SaveFormat;
import com.solvelin.TextureEditor.documents.drawables.MiniMap;
import com.solvelin.TextureEditor.documents.history.HistoryStep;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.documents.layers.abstracts.TextureLayer;
import com.solvelin.TextureEditor.helpers.MediaHelper;
import com.solvelin.TextureEditor.helpers.StorageHelper;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.TextureEditor.utils.ThumbsManager;
import com.solvelin.TextureEditor.widgets.BlockingStatusView;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseActivityTab;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DocumentHelper;
import com.solvelin.appsupport.helper.IS;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.appsupport.runnables.CompletionListener;
import com.solvelin.appsupport.subclasses.ObjectSerializable;
import com.solvelin.tengine.renderer.TRenderer;
import com.solvelin.tengine.views.TRendererView;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class TEApplicationTab extends TabbedBaseActivityTab {
    public static final long serialVersionUID = 1902506755637599432L;

    /**
     * Shared by all tabs in the process. hashCode() returns the id taken from it.
     */
    public static final AtomicInteger nextId = new AtomicInteger(1);
    private static final AtomicInteger nextUntitledId = new AtomicInteger(1);
    /** Tab id */
    private int tabId = nextId.getAndIncrement();

    /**
     * Read from threads other than the one running destroy().
     */
    private volatile boolean destroyed = false;

    public SaveFormat saveFormat = SaveFormat.DEFAULT;
    /** Uri of the source file */
    @Nullable
    private ObjectSerializable<Uri> uri;
    /** Legacy source file, migrated to uri on deserialization */
    @Deprecated
    @Nullable
    private File sourceFile;
    /** True if the file specified by uri can be overridden */
    private boolean sourceFileOverridable;
    public boolean isOpenedFromTempFile;
    /** Null if document is new and was not yet saved */
    @Nullable
    private HistoryStep saveHistoryStep;

    /** GL view */
    @NonNull
    private final Document document;
    @Nullable
    private transient TRendererView rendererView; // is user visible GL view

    private transient BlockingStatusView blockingStatusView;

    /**
     * Create a new document
     * @param name the document name (template)
     */
    public TEApplicationTab(@Nullable String name, @Nullable Uri uri, @IntRange(from = 1) int uWidth, @IntRange(from = 1) int uHeight) {
        super(name);
        // The untitled counter advances only when no name is given.
        if (Str.isEmpty(this.name))
            this.name = TEApplication.getEditor().getString(R.string.t_document_untitled_title, nextUntitledId.getAndIncrement());
        // The wrapper is created even for a null uri, so uri is non-null after construction but
        // may hold null.
        this.uri = new ObjectSerializable<>(uri);
        saveFormat = _getFileSaveFormat(uri);

        {
            document = new Document(uWidth, uHeight);
            document.setBackgroundColor(AH.getColorFromThemeAttr(TEApplication.getEditor(), R.attr.editorBackgroundColor));
            // there is always a minimap
            document.addDrawables(new MiniMap());
        }

        _initTransients();
    }

    /**
     * Execute a command, on the document worker if it requires a GL context
     * @param cmd
     */
    @AnyThread
    public void executeUsync(@NonNull final Command cmd) {
        // The tool is notified on the calling thread, before execution, which may be deferred to
        // the worker.
        TEApplication.getEditor().getCurrentTool().onBeforeCommandExecution(cmd);

        // GL commands run later on the document worker. All other commands run synchronously on
        // the calling thread. In both cases onAfterExecute() follows execute().
        if (cmd.requiresGLContext()) {
            document.runInWorkerAsync(
                new Runnable() { public void run() { document.execute(cmd); onAfterExecute(); } });
        } else {
            document.execute(cmd);
            onAfterExecute();
        }
    }

    @AnyThread
    public void onAfterExecute() {
        // This may run on the worker thread, so the render request is posted to the UI thread.
        TEApplication.getEditor().runOnUiThreadHandled(
            new Runnable() { public void run() { document.requestRender(); } });

        ThumbsManager.notifyChanges();
        TRenderer.GC();

        _persistStateAsync();
    }

    /**
     * Save document to gallery.
     */
    @AnyThread
    public void saveNewToGalleryAsync(@Nullable final CompletionListener saveCompleteListener) {
        // A null output uri makes the worker generate a new file name. Quality is fixed at 100.
        saveAsync(SaveFormat.PNG, 100, null, saveCompleteListener);
    }

    /**
     * Save document over the given uri
     */
    @AnyThread
    public void saveToOverwriteAsync(@NonNull Uri uri, @Nullable final CompletionListener saveCompleteListener) {
        // The format follows the extension of the target uri.
        saveAsync(_getFileSaveFormat(uri), 100, uri, saveCompleteListener);
    }

    @AnyThread
    public void saveAsync(@NonNull final SaveFormat saveFormat, @IntRange(from = 0, to = 100) int saveQuality,
                          @Nullable final Uri outputFile, @Nullable final CompletionListener saveCompleteListener) {
        document.runInWorkerAsync(
            new Runnable() {
                public void run() {
                    BaseActivity editor = TEApplication.getEditor();
                    StorageHelper.invalidateDirs();

                    // no outputFile specified --> generate a new filename from scratch
                    Uri writeFile = (outputFile != null) ? outputFile : _generateNewSaveFile(saveFormat);

                    // Shown before writing and cancelled if the file cannot be opened.
                    editor.toastNow(R.string.t_image_save_start);

                    saveNow(writeFile, saveFormat, saveQuality, saveCompleteListener);
                }
            });
    }

    /**
     * This should be called in worker thread
     */
    private void saveNow(@NonNull final Uri outFile, @NonNull final SaveFormat saveFormat, @IntRange(from = 0, to = 100) final int saveQuality,
                         @Nullable final CompletionListener saveCompleteListener) {
        final TEEditorActivity editor = TEApplication.getEditor();

        // duplicate doc so it can be rendered to a Bitmap in the worker thread
        Bitmap bitmap = null;
        try {
            // Rendering works on a shallow duplicate so that the transparent background, missing
            // canvas background and unflipped Y below never touch the visible document.
            final HistoryStep savedStep = document.getHistory().getCurrentStep();
            Document savedDoc = document.shallowDuplicate(false);
            savedDoc.setBackgroundColor(Color.TRANSPARENT);
            savedDoc.setCanvasBackground(null);
            savedDoc.setDrawYFlipped(false);
            bitmap = savedDoc.renderCanvasAsBitmap(true);

            try {
                final Bitmap finalBitmap = bitmap;
                IS.writeToUri(TEApplication.getEditor(), outFile, new IS.FileOutputRunnable<FileOutputStream>() { public void run(FileOutputStream t) throws IOException {
                    finalBitmap.compress(saveFormat.getCompressFormat(), saveQuality, t);
                }});
            }
            catch (FileNotFoundException e) {
                editor.cancelLastToast();
                StorageHelper.logSaveError(e, outFile.toString());
                TEA.sendDebugEvent("save() error", "writeFile=" + outFile.toString() +
                        ", saveFormat=" + saveFormat + ", quality=" + saveQuality + ", e=" + TEA.errorInfo(e));
                // On this path uri and saveHistoryStep are left untouched, so the document still
                // counts as changed.
                CompletionListener.propagateError(e, saveCompleteListener);
                return;
            }
            catch (IOException e) {
                // Any other IOException escapes as an Error, so the listener is not called; the
                // finally block still recycles the bitmap.
                throw new Error(e);
            }

            updateMediaScanner(editor, outFile);

            // Overwrite permission applies only to the uri it was granted for, so saving anywhere
            // else clears it before the new uri is taken over.
            if (uri == null || !outFile.equals(uri.get()))
                sourceFileOverridable = false;
            this.uri = new ObjectSerializable<>(outFile);
            this.saveFormat = saveFormat;
            // Recording the history step taken before rendering makes isChanged() return false
            // until a later command adds a step.
            this.saveHistoryStep = savedStep;

            D.i("Image saved to " + outFile.toString());

            editor.toastNow(editor.getString(R.string.t_image_save_done, outFile.toString()));

            if (saveCompleteListener != null)
                saveCompleteListener.onComplete(true);

        } finally {
            // Runs on every exit, including the early return after FileNotFoundException, so the
            // bitmap is always recycled.
            if (bitmap != null)
                bitmap.recycle();
        }
    }


    /* Update the media scanner with a newly created file
     */
    public static void updateMediaScanner(@NonNull Context context, @Nullable Uri fileUri) {
        final String filePath = DocumentHelper.getDocumentPath(context, fileUri);
        if (filePath == null)
            return;
        MediaHelper.scanFile(context, filePath, null);
    }

    /**
     * Run the runnable, unless the document is busy
     */
    public void interactHandled(@NonNull Runnable runnable) {
        // While the document is blocked, the runnable is dropped and only a toast is shown.
        if (blockingStatusView.isBlocked())
            TEApplication.getEditor().toastNow(R.string.t_document_busy_toast);
        else
            TEApplication.getEditor().runHandled(runnable);
    }

    /**
     * Run a job while the document is blocked
     * @param statusStr status to show
     * @param runnable the job to run
     */
    @WorkerThread
    public void runBlocking(@NonNull String statusStr, @NonNull Runnable runnable) {
        blockingStatusView.run(statusStr, runnable);
    }

    /**
     * @return true if document history is not at the last saved step
     */
    public boolean isChanged() {
        // History steps are compared by reference, not by content. A document that has never been
        // saved keeps a null step here.
        return saveHistoryStep != document.getHistory().getCurrentStep();
    }


	@AnyThread
    public void resetDocument() {
        document.clearHistory();

        // After clearing history, a document with a source uri counts as unchanged. One without a
        // uri keeps a null step, so it is compared against the new current step.
        this.saveHistoryStep = getSourceFile() != null ? document.getHistory().getCurrentStep() : null;

        _persistStateAsync();
    }
    
    /**
     * Trim memory (eg textures recycle)
     * @param onTrimMemoryLevel
     */
    @AnyThread
    public void trimMemory(int onTrimMemoryLevel) {
        document.trimMemory(onTrimMemoryLevel);
    }
    
    /**
     * Close this doc, if doc is changed show dialog before closing
     */
    @UiThread
    public void close() {
        TEEditorActivity ed = TEApplication.getEditorIfAny();

        if (ed != null) {
            // Same reference check as isChanged(): unsaved changes open the close dialog instead
            // of removing the tab.
            if (saveHistoryStep != document.getHistory().getCurrentStep())
                new DialogCloseFragment().show(ed.getSupportFragmentManager(), null);
            else {
                // The tab may already have been removed, and removing it twice must be avoided.
                if (ed.getTabs().contains(this)) // may have already been removed
                    ed.removeTab(this);
            }
        } else if (!AH.isUiThread()) {
            // Without an editor, a debug event is sent only when not on the UI thread.
            TEA.sendDebugEvent("TEEditorActivityTab.close() null editor", "trace=" + D.getTrace() + ", info=" + TEA.stdInfo());
        }
    }

    public int getId() {
        return tabId;
    }

    @Nullable
    public Uri getSourceFile() {
        return uri != null ? uri.get() : null;
    }

    public boolean isSourceFileOverridable() {
        return sourceFileOverridable;
    }

    public void setSourceFileOverridable(boolean sourceFileOverridable) {
        this.sourceFileOverridable = sourceFileOverridable;
    }

    @NonNull
    public Document getDocument() {
        return document;
    }

    @NonNull
    public TRendererView getDocumentView() {
        // Valid only between createContentView() and destroy().
        if (rendererView == null) throw new IllegalStateException();
        return rendererView;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @NonNull
    @Override
    public View createContentView(@Nullable ViewGroup root) {
        TEEditorActivity editor = TEApplication.getEditor();

        View view = editor.getLayoutInflater().inflate(R.layout.tab, root, false);

        rendererView = (TRendererView)view.findViewById(R.id.renderer);
        rendererView.setRenderer(document);
        rendererView.setOnInteractionListener(editor.getToolchain());

        blockingStatusView = (BlockingStatusView)view.findViewById(R.id.blocking_status);

        return view;
    }

    @Override
    public void setVisible(boolean visible) {
        View contentView = getContentView();
        if (contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            // A hidden tab stays in the layout at 1x1 px instead of being removed.
            params.width = visible ? ViewGroup.LayoutParams.MATCH_PARENT : 1;
            params.height = visible ? ViewGroup.LayoutParams.MATCH_PARENT : 1;

            // when hidden, also shift the 1px view up with a negative top margin
            if (params instanceof ViewGroup.MarginLayoutParams)
                ((ViewGroup.MarginLayoutParams)params).topMargin = visible ? 0 : -1;

            contentView.setLayoutParams(params);
        }
    }

    @Override
    public void onPersistState() {
        _persistStateAsync();
    }

    @Override
    @UiThread
    public void destroy() {
        // Set first, so other threads reading isDestroyed() see it before the teardown.
        destroyed = true;

		// The view is detached from the renderer before the document it renders is destroyed.
		if (rendererView != null) {
            rendererView.setRenderer(null);
            rendererView = null;
        }

        document.destroy();

        super.destroy();
    }

    /**
     * Deserialization
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();

		// backward compatibility: migrate the legacy sourceFile to uri
        if (sourceFile != null) {
			// Only a legacy file that still exists becomes the uri. sourceFile is cleared either
			// way, so this migration runs at most once per object.
			if (sourceFile.exists())
				uri = new ObjectSerializable<>(Uri.fromFile(sourceFile));
			sourceFile = null;
		}

        // Init fields
        _initTransients();
    }

    /** Called after construction and deserialization */
    private void _initTransients() {
		document.addOnLayersChangedListener(new TEEditorActivity.OnEditorLayersChangedListener());
        document.addOnSelectedLayerChangedListener(new TEEditorActivity.OnEditorSelectedLayerChangedListener());
    }

    @Override
    public int hashCode() {
        return tabId;
    }

    @Override
    public String toString() {
        return OH.format(this, "id=%d, name=%s", tabId, name);
    }

    // Private methods

    /**
     * Generate a new filename based on document name.
     * @param saveFormat
     * @return
     */
    @NonNull
    private Uri _generateNewSaveFile(@NonNull SaveFormat saveFormat) {
        // gen filename from doc name
        String fileNamePart = !Str.isEmpty(name) ? name.replaceFirst("\\.(\\w+)$", "") : "Untitled";
        // The regex drops only the last extension, e.g. "photo.jpg" saved as PNG gives
        // "photo.png", or "photo_2.png" if that already exists.
        return Uri.fromFile(getNextNonExistantFile(StorageHelper.getStorageDir(), fileNamePart, "_", "", "." + saveFormat.getDefaultExtension()));
    }

    /* Search next file in filesystem available for save
	 * @param dir
	 * @param fileName
	 * @param before_no
	 * @param after_no
	 * @param ext
	 * @return
	 */
    private File getNextNonExistantFile(File dir, String fileName, String before_no, String after_no, String ext) {
        File destFile;
        destFile = new File(dir, fileName + ext);

        // Candidates are "name.ext", then "name_2.ext" up to "name_9999.ext". The loop stops at
        // the first free name, or after 9999, and returns that candidate as is.
        for (int i = 2; i < 10000 && destFile.exists(); i++) {
            destFile = new File(dir, fileName + before_no + i + after_no + ext);
        }

        return destFile;
    }

    /**
     * Get file save format based on filename extension.
     * @param file The file or NULL if this project is not coming for a file
     * @return
     */
    @NonNull
    private SaveFormat _getFileSaveFormat(@Nullable Uri file) {
        @Nullable
        SaveFormat saveFormat = null;
        // Try to get save format by filename or path
        if (file != null) {
            String name = DocumentHelper.getUriDisplayNameUsingContentResolver(TEApplication.getEditor(), file);
            if (name == null)
                name = file.getPath();
            // The name comes from the content resolver display name, then the uri path, then the
            // document path.
            String ext = SaveFormat.getExtension(name != null ? name : DocumentHelper.getDocumentPath(TEApplication.getEditor(), file));
            saveFormat = SaveFormat.getByExtension(ext);
        }

        // A missing uri or an unrecognized extension falls back to DEFAULT.
        return saveFormat != null ? saveFormat : SaveFormat.DEFAULT;
    }

    @AnyThread
    private void _persistStateAsync() {
        TEApplication.getEditor().runOnNewThreadHandled(
            "TabPersistThread",
            new Runnable() {
                @Override
                public void run() {
                    TEApplication editorApp = TEApplication.getApp();

                    editorApp.persistState();

                    // auto persist the texture of every TextureLayer
                    for (Layer layer : document.getLayers())
                        if (layer instanceof TextureLayer)
                            ((TextureLayer)layer).getTexture().autoPersist(document);
                }
            });
    }
}
