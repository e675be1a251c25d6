/*
 * Opens editor tabs, loads images at a size the GL context and optionally the screen can hold,
 * sets the device wallpaper and shares tab images. Each addTab variant wraps its loading work in a
 * DocumentSetup and hands it to _addTab. _addTab adds a 1x1 placeholder tab on the UI thread, then
 * on a new thread runs the setup under the tab's loading status, fits the view, requests a render
 * and resets the document. Any failure shows an error dialog and removes the tab. The image
 * readers decode with a power-of-two inSampleSize from _getImageSafeLoadRatio, then resize to the
 * exact ratio. Wallpaper and share work likewise runs on a new thread inside tab.runBlocking.
 */
package com.solvelin.TextureEditor.helpers;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.AnyThread;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.app.TEApplicationTab;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.commands.AddLayerCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.SaveFormat;
import com.solvelin.TextureEditor.documents.layers.ColorLayer;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.documents.loadables.MemoryBitmapLoadable;
import com.solvelin.TextureEditor.utils.ImageShare;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.dialogs.DialogInfo;
import com.solvelin.appsupport.graphics.Size;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DocumentHelper;
import com.solvelin.appsupport.helper.IS;
import com.solvelin.appsupport.runnables.CompletionListener;
import com.solvelin.appsupport.runnables.Function;
import com.solvelin.system.ScaleMode;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.gl.GLThread;
import com.zalvotec.helpers.Str;
import com.zalvotec.utils.MemoryTrimmer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class EditorHelper {

    /* add tab */

    /**
     * Adds a new empty TEApplicationTab to current BaseActivity and displays and asynchronously creates its background image
     * @param width bitmap width
     * @param height bitmap height
     * @param backgroundColor bitmap background color (overlay ColorLayer)
     * @return Created tab - async thread filters will be applied before it is rendered and created
     */
    @NonNull @UiThread
    public static TEApplicationTab addTab(final @IntRange(from=1) int width, final @IntRange(from=1) int height, final @ColorInt int backgroundColor) {
            // The canvas size is set before the ColorLayer is added, and the layer gets the same
            // width and height so it spans the whole canvas.
            return _addTab(null, null, new DocumentSetup() {
                @Override
                public void setup(final @NonNull Document document) {
                    document.setCanvasSize(width, height);
                    document.addLayers(new ColorLayer(width, height, backgroundColor));
                }
            });
    }

    /**
     * Adds and loads a new file tab asynchronously
     * @param imageShare The image file to be opened
     * @return Created tab - async thread filters will be applied before it is rendered and created
     */
    @NonNull @UiThread
    public static TEApplicationTab addTab(final @NonNull ImageShare imageShare) {
        return _addTab(imageShare.getTitle(), imageShare.getFile(), new DocumentSetup() {
            @Override
            void setup(final @NonNull Document document) {
                // This runs on _addTab's worker thread, so the decode stays off the UI thread and
                // any exception reaches _addTab's catch. The canvas size comes from the decoded,
                // possibly downscaled, bitmap rather than the file's own dimensions.
                Bitmap bmp = imageShare.readImageScaledOptimizedSafe();
                document.setCanvasSize(bmp.getWidth(), bmp.getHeight());
                document.addLayers(new ImageLayer(new MemoryBitmapLoadable(bmp)));
            }
        });
    }

    /**
     * Tries three title sources in order: the content resolver display name, then the URI's last
     * path segment, then the document path. A null uri, or all three sources returning null, gives
     * null.
     */
    public static String getUriTitle(Context context, Uri uri)
    {
        String title = null;
        if (uri != null) {
            title = DocumentHelper.getUriDisplayNameUsingContentResolver(context, uri);
            if (title == null)
                title = uri.getLastPathSegment();
            if (title == null)
                title = DocumentHelper.getDocumentPath(context, uri);
        }
        // The greedy pattern removes everything up to and including the last "_2f", so
        // "a_2fb_2fimage.png" becomes "image.png". A title without "_2f" is returned unchanged.
        return title == null ? null : title.replaceFirst("^.*_2f", "");
    }

    /**
     * Adds and loads a new tab containing the given layer asynchronously
     * @param layer The layer to be composed into the new tab document
     * @return Created tab - async thread filters will be applied before it is rendered and created
     */
    @NonNull @UiThread
    public static TEApplicationTab addTab(final @NonNull Layer layer) {
        // The layer name becomes the tab title, and since no URI is passed the tab has no source
        // file.
        return _addTab(layer.getName(), null, new DocumentSetup() {
            @Override
            void setup(@NonNull Document document) {
                document.addLayers(layer);
                document.setCanvasSize(layer.getWidth(), layer.getHeight());
                // Here the view is fitted inside setup, and _addTab fits it again once setup
                // returns.
                document.setViewUsync(ScaleMode.FIT);
            }
        });
    }

    /**
     * Decodes the image on a new thread and adds it to an existing tab as an AddLayerCommand
     * through tab.executeUsync. Unlike _addTab, this does not wrap the work in runBlocking, and it
     * has no catch of its own.
     */
    @AnyThread
    public static void addNewImageLayerAndRefreshAsync(final @NonNull TEApplicationTab tab, final @NonNull ImageShare imageShare) {
        TEApplication.getEditor().runOnNewThreadHandled("imageDld", new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = imageShare.readImageScaledOptimizedSafe();
                tab.executeUsync(new AddLayerCommand<>(new ImageLayer(bmp)));
            }
        });
    }


    /**
     * The tab is created at 1x1 and added synchronously, so the caller gets it back at once. The
     * real canvas size is set later, when the DocumentSetup runs on the worker thread.
     */
    @UiThread
    private static TEApplicationTab _addTab(final @Nullable String title, final @Nullable Uri uri, final @NonNull DocumentSetup creator) {
        final TEEditorActivity activity = TEApplication.getEditor();
        final TEApplicationTab tab = new TEApplicationTab(title, uri, 1, 1);
        activity.addTab(tab);

        activity.runOnNewThreadHandled("TEEditorActivity.addTab", new Runnable() {
            @WorkerThread
            @Override
            public void run() {
                final TEEditorActivity activity = TEApplication.getEditor();
                try {
                    final Document doc = tab.getDocument();

                    // Only creator.setup runs under the loading-image status. Fitting the view,
                    // requesting a render and resetDocument all follow after runBlocking returns.
                    tab.runBlocking(activity.getString(R.string.t_loading_image_status), new Runnable() {
                        @Override
                        public void run() {
                            creator.setup(doc);
                        }
                    });
                    // The order matters: the view is fitted to the canvas that setup has just
                    // sized, then a render is requested, then the document is reset.
                    doc.setViewUsync(ScaleMode.FIT);
                    doc.requestRender();
                    tab.resetDocument();
                } catch (Throwable e) {
                    e.printStackTrace();
                    DialogInfo.display(activity, "Error", activity.getString(R.string.t_image_loading_error, e.getMessage()), null, new CompletionListener() {
                        @Override
                        public void onComplete(boolean success, final @Nullable Throwable th) {
                            TEApplication.getEditor().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TEApplication.getEditor().removeTab(tab);
                                }
                            });
                        }
                    });

                }
            }
        });

        return tab;
    }

    /**
     * A single step that fills a freshly created Document with its canvas size and layers. _addTab
     * calls it once, on its worker thread, inside runBlocking.
     */
    abstract static class DocumentSetup {
        @WorkerThread
        abstract void setup(final @NonNull Document document);
    }

    /* Utilities */

    /**
     * Loads source file without an out of memory crash
     * Loads in a downsampled size that doesnt exceed MaxTextureSize (from ES context).
     * If the application's optimize image size option is on, screenSize is used to scale image down even further.
     * @param filePath source file
     * @return downscaled bitmap
     */
    @Deprecated @NonNull @WorkerThread
    public static Bitmap readImageScaledOptimizedSafe(final @NonNull String filePath) {
        // Capabilities must be read before _getImageSafeLoadRatio asks TEgl.getMaxImageSize for
        // the limit.
        TEgl.insureCapabilitiesRead(); // read capabilities (MaxTextureSize)

        final Point imgSize = BitmapHelper.getImageSize(filePath);
        final float ratio = _getImageSafeLoadRatio(imgSize);

        Bitmap ret = MemoryTrimmer.create(new Function<Bitmap>() {
            @Override
            public Bitmap run() {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // inSampleSize is 2^floor(log2(1/ratio)), the largest power of two that keeps the
                // decode no smaller than the target. For ratio 0.3, log2(3.33) is 1.74, giving 2;
                // for ratio 0.1, log2(10) is 3.32, giving 8; for ratio 1, it gives 1.
                opts.inSampleSize = (int) Math.pow(2, Math.floor(-Math.log(ratio) / Math.log(2))); // loadScale of 2^n if it's the case
                return BitmapFactory.decodeFile(filePath, opts);
            }
        });
        // A null decode result, for example from an unreadable file, is turned into an exception
        // that names the path.
        if (ret == null)
            throw new RuntimeException("Image could not be read: " + filePath);

        // The resize trims the sampled bitmap to the exact ratio. For example, 4000x3000 at ratio
        // 0.3 decodes at 2000x1500 with sample 2, then scales to 1200x900.
        if (ratio < 1)
            ret = _resizeBitmap(ret, (int) (imgSize.x * ratio), (int) (imgSize.y * ratio));

        return ret;
    }

    /**
     * Same pipeline as the file-path variant, but for a URI. The whole stream is read into a byte
     * array so the bytes can be used twice: once to read the size and once to decode.
     */
    @NonNull @WorkerThread
    public static Bitmap readImageScaledOptimizedSafe(final @NonNull Context context, final @NonNull Uri uri) {
        try {
            TEgl.insureCapabilitiesRead(); // read capabilities (MaxTextureSize)

            InputStream ins = context.getContentResolver().openInputStream(uri);
            if (ins == null)
                throw new RuntimeException("Image file stream could not be opened");
            final byte[] imgBytes = IS.getByteArrayFromInputStream(ins);
            if (imgBytes == null)
                throw new RuntimeException("Image file stream could not be read");

            final Point imgSize = BitmapHelper.getImageSize(imgBytes);
            final float ratio = _getImageSafeLoadRatio(imgSize);

            Bitmap ret = MemoryTrimmer.create(new Function<Bitmap>() {
                @Override
                public Bitmap run() {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = (int) Math.pow(2, Math.floor(-Math.log(ratio) / Math.log(2))); // loadScale of 2^n if it's the case
                    return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, opts);
                }
            });
            if (ret == null)
                throw new RuntimeException("Image could not be read: " + uri);

            if (ratio < 1)
                ret = _resizeBitmap(ret, (int) (imgSize.x * ratio), (int) (imgSize.y * ratio));

            return ret;
        } catch (IOException e) {
            // Wrapping the IOException in an unchecked exception lets it propagate to the caller's
            // handler, such as the catch in _addTab.
            throw new RuntimeException(e); // to be catched in main thread
        }
    }

    /**
     * Returns a scale factor no greater than 1. Math.min with 1 keeps images that already fit
     * within the GL max image size at full size. With the optimize-image-size option on, the
     * screen-based ratio is also applied, and the smaller of the two wins.
     */
    private static float _getImageSafeLoadRatio(final @NonNull Point imgSize) {
        Point capabilitiesMax = TEgl.getMaxImageSize();

        TEEditorActivity activity = TEApplication.getEditor();
        float ratio = Math.min(ScaleMode.FIT.getRatio(imgSize.x, imgSize.y, capabilitiesMax.x, capabilitiesMax.y), 1);
        if (activity.app.getOptimizeImageSize()) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // h fits the screen as reported, and v swaps width and height for the other
            // orientation. Taking the max picks whichever orientation allows the larger image, so
            // device rotation does not force extra downscaling.
            float h = ScaleMode.FIT.getRatio(imgSize.x, imgSize.y, metrics.widthPixels, metrics.heightPixels);
            float v = ScaleMode.FIT.getRatio(imgSize.x, imgSize.y, metrics.heightPixels, metrics.widthPixels);
            ratio = Math.min(Math.max(h, v), ratio);
        }
        return ratio;
    }

    /**
     * Uses filtered scaling and runs through MemoryTrimmer.create, just like the decode step.
     */
    @NonNull
    private static Bitmap _resizeBitmap(final @NonNull Bitmap bmp, final int newWidth, final int newHeight) {
        return MemoryTrimmer.create(new Function<Bitmap>() {
            @Override
            public Bitmap run() {
                return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
            }
        });
    }

    /**
     * Formats a byte count with at most two decimals. 1023 gives "1023 B"; 1536 gives
     * round(150)/100, so "1.5 KB"; 2048 gives "2.0 KB"; 3000000 gives 2.861, so "2.86 MB".
     */
    public static String KB(int i) {
        if (i < 1024)
            return i + " B";
        else if (i < 1024 * 1024)
            return Math.round(i / 1024f * 100) / 100f + " KB";
        else
            return Math.round(i / 1024f / 1024f * 100) / 100f + " MB";
    }

    /* Utilities 2 */

    public static void setDeviceWallpaperAsync(final @NonNull Context context, final @NonNull TEApplicationTab tab) {
        // Runs setDeviceWallpaperSync on a new thread while the tab shows the apply-wallpaper
        // status.
        TEApplication.getEditor().runOnNewThreadHandled("ApplyWallpaperThread", new Runnable() {
            @Override
            public void run() {
                tab.runBlocking(context.getString(R.string.t_apply_wallpaper_status), new Runnable() {
                    @Override
                    public void run() {
                        setDeviceWallpaperSync(tab.getDocument());
                    }
                });
            }
        });
    }

    @WorkerThread @GLThread
    public static void setDeviceWallpaperSync(final @NonNull Document doc) {
        doc.runInShareableContextUsync(new Runnable() {

            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    final BaseActivity ctx = TEApplication.getEditor();
                    final WallpaperManager wallpaperManager = WallpaperManager.getInstance(ctx);
                    Size deviceSize = AH.getDeviceSize(ctx);
                    // Each dimension uses the wallpaper manager's desired minimum when it is
                    // positive, otherwise the device size. The pair is then passed to
                    // TEgl.getFitMaxImageSize to get the export size.
                    Point exportSize = TEgl.getFitMaxImageSize(
                            wallpaperManager.getDesiredMinimumWidth() > 0 ? wallpaperManager.getDesiredMinimumWidth() : deviceSize.width,
                            wallpaperManager.getDesiredMinimumHeight() > 0 ? wallpaperManager.getDesiredMinimumHeight() : deviceSize.height);

                    // The background, aliasing, flip and view settings below are applied to the
                    // result of shallowDuplicate, not to doc itself, and the render is done from
                    // that result.
                    Document singleDoc = doc.shallowDuplicate(false);
                    singleDoc.setCanvasBackground(null);
                    singleDoc.setAliasingEnabled(false);
                    singleDoc.setDrawYFlipped(false);
                    singleDoc.unsetViewSize();
                    singleDoc.setViewUsync(ScaleMode.FILL);
                    bmp = singleDoc.renderViewAsBitmap(exportSize.x, exportSize.y, true);

                    wallpaperManager.setBitmap(bmp);
                    ctx.toast(R.string.t_Wallpaper_set);
                    AH.minimizeToDesktop(ctx);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    if (bmp != null)
                        bmp.recycle();
                }
            }

        });
    }

    /* Sharing */

    public static void shareAsync(final @NonNull BaseActivity activity, final @NonNull TEApplicationTab tab) {
        // An unchanged tab with a source file is shared directly in the tab's save format.
        // Otherwise the tab is saved to a temporary file, which is shared only on success. A
        // failure with a null throwable is ignored.
        TEApplication.getEditor().runOnNewThreadHandled("ShareThread", new Runnable() {
            @Override
            public void run() {
                tab.runBlocking(activity.getString(R.string.t_share_status), new Runnable() {
                    @Override
                    public void run() {
                        if (tab.getSourceFile() != null && !tab.isChanged()) {
                            shareFile(activity, tab.getSourceFile(), tab.saveFormat);
                        } else {
                            try {
                                // save image as temporary file
                                SaveFormat saveFormat = SaveFormat.DEFAULT;
                                // The temporary file gets a "share_" prefix and the default
                                // format's extension, and is created in
                                // StorageHelper.getStorageDir before saveAsync writes to its URI.
                                final File file = File.createTempFile("share_", "." + saveFormat.getDefaultExtension(), StorageHelper.getStorageDir());
                                tab.saveAsync(saveFormat, 100, Uri.fromFile(file), new CompletionListener() {
                                    @Override
                                    protected void onSuccess() {
                                        shareFile(activity, file);
                                    }

                                    @Override
                                    protected void onFailure(@Nullable Throwable th) {
                                        if (th != null)
                                            activity.handleException(th, false);
                                    }
                                });
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The MIME lookup uses the extension taken from the file name. All three overloads end in the
     * Uri-plus-extension version.
     */
    public static void shareFile(final @NonNull Activity activity, final @NonNull File file) {
        shareFile(activity, AH.getIntentFileUri(activity, file), MimeTypeMap.getFileExtensionFromUrl(file.getName()));
    }
    public static void shareFile(final @NonNull Activity activity, final @NonNull Uri uri, SaveFormat saveFormat) {
        shareFile(activity, uri, saveFormat.getDefaultExtension());
    }

    /**
     * When the URI's path names an existing local file, the URI is replaced by
     * AH.getIntentFileUri; any other URI is sent as is. The intent's type is set only when the
     * extension maps to a non-empty MIME type.
     */
    public static void shareFile(final @NonNull Activity activity, @NonNull Uri uri, String extension) {
        String s = uri.getPath();
        if (s != null) {
            File file = new File(s);
            if (file.exists())
                uri = AH.getIntentFileUri(activity, file);
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        if (!Str.isEmpty(extension)) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (!Str.isEmpty(mimeType))
                shareIntent.setType(mimeType);
        }

        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.t_share_chooser_title)));
    }

}
