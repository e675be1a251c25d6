/*
 * Builds the editor's dialogs and widgets: a new-image dialog, the layers panel, a save/export
 * dialog, and a quick save that escalates to confirmation or read-only dialogs. showNewImageDialog
 * keeps the chosen background color in the color button's tag and hands width, height and color to
 * the caller's callback. showSaveDialog gets the format from a small Function that reads the
 * checkbox and radio buttons when called, and passes it with the seek bar quality to the tab's
 * async save, either to the gallery or to a file picked through an app chooser. quickSave
 * overwrites the tab's source file when allowed, or else asks for confirmation. If the save fails
 * with EROFS it offers the full save dialog, and a tab without a source goes to the gallery.
 */
package com.solvelin.TextureEditor.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.app.TEApplicationTab;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.documents.SaveFormat;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.TextureEditor.widgets.ColorPopupWindow;
import com.solvelin.TextureEditor.widgets.LayersView;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DocumentHelper;
import com.solvelin.appsupport.runnables.CompletionListener;
import com.solvelin.appsupport.runnables.Function;
import com.solvelin.appsupport.runnables.Runnable3;
import com.solvelin.appsupport.subclasses.StaticRequestCallback;
import com.zalvotec.appchooser.AppChooser;

import de.devmil.common.ui.color.ColorSelectorView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.InputMismatchException;

/**
 * Static helper methods for interacting with the UI
 */
public class WidgetHelper {


    // ---------------------------------------------------------------------------------------------
    // ----- Constants
    // ---------------------------------------------------------------------------------------------

    @ColorInt
    public static int DEFAULT_NEW_BACKGROUND_COLOR = 0xFFF3E4CE;


    // ---------------------------------------------------------------------------------------------
    // ----- Static variables
    // ---------------------------------------------------------------------------------------------

    /** The last quality argument used when a save dialog has been opened */
    private static int saveDialogQualityValue = 0;


    // ---------------------------------------------------------------------------------------------
    // ----- Static methods
    // ---------------------------------------------------------------------------------------------

    public static void showNewImageDialog(@NonNull Activity activity, @Nullable final Runnable3<Integer, Integer, Integer> onCreateNew) {
        // The initial width and height are the default display's pixel size, so a new image
        // matches the screen unless edited.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        DisplayMetrics metrics = AH.getDefaultDisplayMetrics(activity);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_new, null);
        final EditText widthEdit = (EditText) dialogView.findViewById(R.id.width);
        widthEdit.setText(String.valueOf(metrics.widthPixels));
        final EditText heightEdit = (EditText) dialogView.findViewById(R.id.height);
        heightEdit.setText(String.valueOf(metrics.heightPixels));
        final Button backgroundBtn = (Button) dialogView.findViewById(R.id.background);
        // The preview background must be set first, because setColorPreviewBackground only
        // recolors a LayerDrawable whose second layer is a GradientDrawable.
        backgroundBtn.setBackgroundResource(R.drawable.color_preview_background);

        setColorPreviewBackground(backgroundBtn, DEFAULT_NEW_BACKGROUND_COLOR);
        // The tag is the single store of the chosen color: the popup starts from it and the
        // positive button reads it back as the third callback argument.
        backgroundBtn.setTag(DEFAULT_NEW_BACKGROUND_COLOR);
        backgroundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindow popupWindow = new ColorPopupWindow(activity,
                        (Integer) backgroundBtn.getTag(), null, new ColorSelectorView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color, boolean fromUser) {
                        setColorPreviewBackground(backgroundBtn, color);
                        backgroundBtn.setTag(color);
                    }
                });
                Rect position = new Rect();
                backgroundBtn.getGlobalVisibleRect(position);
                // The popup's right edge lines up with the button's right edge, just below it; for
                // example, a button ending at x=900 and a 600px wide popup gives x=300.
                popupWindow.showAtLocation(backgroundBtn, Gravity.NO_GRAVITY, position.right - popupWindow.getWidth(), position.bottom);
            }
        });

        alertDialog.setView(dialogView)
                .setPositiveButton(R.string.t_New, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int width;
                        try {
                            // Both fields accept only 1 to 50000; the two exception types select a
                            // "not a number" or an "out of range" toast, and either one returns
                            // before onCreateNew runs.
                            width = AH.parseEditInt(widthEdit, 1, 50000);
                        } catch (NumberFormatException e) {
                            AH.toast(activity, "Invalid width value, please enter a number value");
                            return;
                        } catch (InputMismatchException e) {
                            AH.toast(activity, "Invalid width value, please enter a value between 1 and 50000");
                            return;
                        }

                        int height;
                        try {
                            height = AH.parseEditInt(heightEdit, 1, 50000);
                        } catch (NumberFormatException e) {
                            AH.toast(activity, "Invalid height value, please enter a number value");
                            return;
                        } catch (InputMismatchException e) {
                            AH.toast(activity, "Invalid height value, please enter a value between 1 and 50000");
                            return;
                        }
                        // A null callback is allowed; the dialog then validates and closes without
                        // producing anything.
                        if (onCreateNew != null)
                            onCreateNew.run(width, height, (Integer) backgroundBtn.getTag());
                    }
                })
                .setNegativeButton(R.string.t_Cancel, null)
                .setCancelable(true)
                .show();
    }

    /**
     * Views without this layered background are left untouched, with no error, so the call only
     * affects color preview buttons.
     */
    public static void setColorPreviewBackground(View view, @ColorInt int color) {
        if (view.getBackground() instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) view.getBackground();
            if (layerDrawable.getDrawable(1) instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(1);
                gradientDrawable.setColor(color);
                // Changing the drawable's color in place needs an invalidate so the view redraws
                // with the new color.
                view.invalidate();
            }
        }
    }

    public static LayersView createLayersView(@NonNull TEEditorActivity editorActivity) {
        ViewGroup viewGroup = (ViewGroup) editorActivity.findViewById(R.id.layers_drawer);
        // The panel's width comes from the layer thumbnail dimension, and its height matches the
        // drawer.
        int layerThumbSize = editorActivity.getResources().getDimensionPixelSize(R.dimen.layer_thumb_size);

        TypedValue tv = new TypedValue();
        int layersBackgroundColor;
        // The theme attribute is resolved with reference following, so tv.data holds the final
        // color; themes that lack it fall back to opaque white.
        if (editorActivity.getTheme().resolveAttribute(R.attr.layersBackgroundColor, tv, true))
            layersBackgroundColor = tv.data;
        else
            layersBackgroundColor = 0xFFFFFFFF;

        LayersView layersView = new LayersView(editorActivity);
        layersView.setBackgroundColor(layersBackgroundColor);
        // The view is appended to the layers drawer as its last child, and the same instance is
        // returned so the caller can use it.
        viewGroup.addView(layersView, new ViewGroup.LayoutParams(layerThumbSize, ViewGroup.LayoutParams.MATCH_PARENT));

        return layersView;
    }


    /** Display a save/export image dialog */
    public static void showSaveDialog(@NonNull final TEApplicationTab tab, @Nullable final CompletionListener onComplete) {
        // The dialog is built on the application's editor activity, not on one derived from the
        // tab.
        final Activity activity = TEApplication.getEditor();

        TEA.sendSaveDialogEvent("save");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.t_save_dialog_title);
        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_save, null);

        // get view references
        final CheckBox showQualityOptions = (CheckBox) dialogView.findViewById(R.id.show_quality_options);
        final RadioButton formatPng = (RadioButton) dialogView.findViewById(R.id.format_png);
        final RadioButton formatJpg = (RadioButton) dialogView.findViewById(R.id.format_jpg);
        final RadioButton formatWebp = (RadioButton) dialogView.findViewById(R.id.format_webp);
        final SeekBar formatQuality = (SeekBar) dialogView.findViewById(R.id.format_quality_bar);
        final LinearLayout qualityOptions = (LinearLayout) dialogView.findViewById(R.id.quality_options);
        final TextView formatQualityText = (TextView) dialogView.findViewById(R.id.format_quality_text);

        // show/hide quality options
        showQualityOptions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hiding with GONE also removes the options' space from the dialog layout.
                qualityOptions.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // The listener fires only on later changes, so the visibility is also synced once with the
        // checkbox's state from the layout.
        qualityOptions.setVisibility(showQualityOptions.isChecked() ? View.VISIBLE : View.GONE);

        // show/hide quality seekbar
        final CompoundButton.OnCheckedChangeListener qualitySeekBarVisibilityListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // One listener is shared by all three radio buttons and ignores isChecked, reading
                // the PNG button instead, so it gives the same result whichever button fires it.
                // PNG disables the bar.
                formatQuality.setEnabled(!formatPng.isChecked());
                // preserve quality value when switching from PNG to anything else
                formatQuality.setProgress(formatPng.isChecked() ? formatQuality.getMax() : saveDialogQualityValue);
            }
        };
        formatPng.setOnCheckedChangeListener(qualitySeekBarVisibilityListener);
        formatJpg.setOnCheckedChangeListener(qualitySeekBarVisibilityListener);
        formatWebp.setOnCheckedChangeListener(qualitySeekBarVisibilityListener);
        // Like the visibility above, the enabled state is set once here because the listener only
        // reacts to later changes.
        formatQuality.setEnabled(!formatPng.isChecked());

        // show quality value above seekbar
        formatQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the remembered value; setProgress calls from the format
                // listener have fromUser false. A user who sets 70 on JPG and switches to PNG sees
                // the bar at max, and switching on to WebP brings back 70.
                if (fromUser)
                    saveDialogQualityValue = progress;

                formatQualityText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // and initial quality value
        saveDialogQualityValue = formatQuality.getMax();
        // The remembered value was just reset to the maximum, so every new dialog starts at full
        // quality whatever the previous dialog used.
        formatQualityText.setText(saveDialogQualityValue + "%");

        // WebP is offered only when SaveFormat reports support for it, so on other devices only
        // PNG and JPG remain.
        formatWebp.setVisibility(SaveFormat.WEBP.isSupported() ? View.VISIBLE : View.GONE);

        final Function<SaveFormat> getSaveFormat = new Function<SaveFormat>() {
            @Override
            public SaveFormat run() {
                // Without the quality options shown, DEFAULT is used even if a radio button is
                // checked. The seek bar's progress is still passed as the quality in both save
                // paths.
                if (showQualityOptions.isChecked()){
                    if (formatJpg.isChecked())
                        return SaveFormat.JPG;
                    else if (formatWebp.isChecked())
                        return SaveFormat.WEBP;
                    else
                        return SaveFormat.PNG;
                } else
                    return SaveFormat.DEFAULT;
            }
        };

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        alertDialog.setNegativeButton(activity.getString(R.string.t_Cancel), null);
        // The cancel listener covers back presses and outside touches, reporting false to the
        // caller.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onComplete != null)
                    onComplete.onComplete(false);
            }
        });
        alertDialog.setNeutralButton(activity.getString(R.string.t_Browse) + "...", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TEA.sendSaveDialogEvent("file-manager");
                // The format picked now only sets the extension of the suggested file name; the
                // actual save format is read again once the picker returns.
                _showFileManagerSaveAsDialog(tab, getSaveFormat.run(),
                        new StaticRequestCallback() {
                            // The callback is Serializable and carries a fixed serial version.
                            private static final long serialVersionUID = 4618932210982047194L;

                            @Override
                            public void onComplete(@NonNull BaseActivity activity, int requestCode, @Nullable Intent result) {
                                Uri targetFile;
                                // A missing result or a result without a data Uri both count as
                                // cancelled, and the caller is told false.
                                if (result != null && (targetFile = result.getData()) != null) {
                                    // getSaveFormat and getProgress read the dialog's widgets at
                                    // result time, so they reflect their state when the picker
                                    // returns.
                                    tab.saveAsync(getSaveFormat.run(), formatQuality.getProgress(), targetFile, onComplete);
                                } else { // operation cancelled
                                    if (onComplete != null)
                                        onComplete.onComplete(false);
                                }
                            }

                            // This empty hook and writeObject below read and write none of the
                            // callback's fields, so its captured references are not part of its
                            // serialized form.
                            private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
                            }

                            private void writeObject(ObjectOutputStream stream) throws IOException {
                            }

                        });
            }
        });
        alertDialog.setPositiveButton(R.string.t_Gallery, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each save path logs its own analytics event before saving, for example "to
                // gallery" here and "file-manager" for browsing.
                TEA.sendSaveDialogEvent("to gallery");
                // The caller's listener is passed on, so onComplete learns the outcome on this path.
                tab.saveAsync(getSaveFormat.run(), formatQuality.getProgress(), null, onComplete); // null targetFile => to gallery
            }
        });

        // The dialog is created here and shown at once, with all listeners attached before it
        // appears.
        alertDialog.create().show();
    }

    /**
     * Save the current image without the save dialog
     * <ul>
     * <li>overwrite the source file, asking for confirmation if overwriting isn't allowed yet</li>
     * <li>save new files to the gallery</li>
     * <li>show the read-only dialog in case of EROFS</li>
     * </ul>
     */
    public static void quickSave(@NonNull final TEApplicationTab photoTab) {
        // A tab with no source file has nothing to overwrite and goes to the gallery branch at the
        // end.
        if (photoTab.getSourceFile() != null) {
            // Until the user has confirmed replacing this source, the quick save shows the
            // confirmation dialog and saves nothing.
            if (!photoTab.isSourceFileOverridable()) {
                _showConfirmOverwriteDialog(photoTab);
            } else {
                // Only failures are handled; success needs no further UI from this path.
                photoTab.saveToOverwriteAsync(photoTab.getSourceFile(), new CompletionListener() {
                    @Override
                    protected void onFailure(@Nullable Throwable e) {
                        // A null throwable is ignored. A message holding EROFS as a whole word, as
                        // in "open failed: EROFS (Read-only file system)", leads to the read-only
                        // dialog, and every other error is rethrown as a RuntimeException.
                        if (e != null) {
                            if (e.getMessage() != null && e.getMessage().matches(".*\\b(EROFS)\\b.*")) {
                                // The dialog is posted to the editor's UI thread so it is shown
                                // there whichever thread reports the failure.
                                TEApplication.getEditor().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        _showReadOnlyQuickSaveDialog(photoTab);
                                    }
                                });
                            } else
                                throw new RuntimeException(e);
                        }
                    }
                });
            }
        } else {
            // With a null listener, the outcome of this gallery save is not reported back here.
            photoTab.saveNewToGalleryAsync(null);
        }
    }

    /**
     * Display a file manager dialog that lets you choose the path in which to save the tab
     *
     * @param saveFormat      the format whose extension is applied to the suggested file name
     * @param onReadyListener listener (can be null) notified with the chosen file
     */
    @UiThread
    private static void _showFileManagerSaveAsDialog(@NonNull TEApplicationTab photoTab, @NonNull SaveFormat saveFormat, @Nullable final StaticRequestCallback onReadyListener) {
        // The intent asks for any image type, and the exact format is given only by the extension
        // of the suggested file name.
        String finalOutputMimeType = "image/*";
        // The display name comes from the content resolver for the source Uri. A tab that was
        // never saved or imported has no source, which selects the "untitled" branch below.
        String sourceFileName = photoTab.getSourceFile() != null ? DocumentHelper.getUriDisplayNameUsingContentResolver(TEApplication.getEditor(), photoTab.getSourceFile()) : null;

        Intent intent = new Intent();
        intent.setType(finalOutputMimeType);
        // The action is a custom string rather than a platform constant, so only apps that declare
        // it can take the request.
        intent.setAction("android.intent.action.POST_CONTENT");
        if (sourceFileName != null) { // photoTab already saved/imported
            // An existing name keeps its base name, and its extension is adjusted to the chosen
            // format. A new tab gets the chosen format's extension.
            intent.putExtra("filepath", saveFormat.fixExtension(sourceFileName));
        } else { // new photoTab
            intent.putExtra("filepath", "untitled." + saveFormat.getDefaultExtension());
        }

        TEEditorActivity editor = TEApplication.getEditor();
        // The callback goes to the app chooser with the intent, and gets the chosen file's Uri in
        // the result intent's data.
        AppChooser.startActivity(editor, editor.getAppsService().apps, intent, onReadyListener, false, false);

    }


    @UiThread
    private static void _showConfirmOverwriteDialog(@NonNull final TEApplicationTab photoTab) {
        // This and the other behavior events here use the same category, each with a different
        // action label.
        TEA.sendBehaviorEvent("save dialogs", "quick save", 0.1f);

        // The active activity is used as the dialog's context, not the editor, so the dialog
        // appears over whatever screen is in front.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(TEApplication.getActiveActivity());
        alertDialog.setTitle(R.string.t_image_overwrite_confirm_replace_title);
        alertDialog.setMessage(R.string.t_image_overwrite_confirm_replace_message);
        alertDialog.setNegativeButton(R.string.t_Cancel, null);
        alertDialog.setPositiveButton(R.string.t_Replace_image,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TEA.sendBehaviorEvent("save dialogs", "replace", 0.1f);
                        // The source is checked again at click time, and the tab is marked
                        // overridable before saving so later quick saves skip this dialog.
                        if (photoTab.getSourceFile() != null) {
                            photoTab.setSourceFileOverridable(true);
                            // The overwrite is started with no listener, so a failure here does
                            // not reach the read-only dialog that quickSave offers.
                            photoTab.saveToOverwriteAsync(photoTab.getSourceFile(), null);
                        }
                    }
                });
        alertDialog.setCancelable(true);
        alertDialog.create().show();
    }

    /** Show the dialog offered when the source file is read-only, letting the user save elsewhere */
    @UiThread
    private static void _showReadOnlyQuickSaveDialog(@NonNull final TEApplicationTab photoTab) {
        TEA.sendBehaviorEvent("save dialogs", "read-only quick save", 0.1f);

        // Like the overwrite dialog, this one is built on the active activity; Cancel simply
        // dismisses it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(TEApplication.getActiveActivity());
        alertDialog.setTitle(R.string.t_image_overwrite_read_only_title);
        alertDialog.setMessage(R.string.t_image_overwrite_read_only_message);
        alertDialog.setNegativeButton(R.string.t_Cancel, null);
        alertDialog.setPositiveButton(R.string.t_Save,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TEA.sendBehaviorEvent("save dialogs", "read-only save", 0.1f);
                        // The full save dialog lets the user choose the gallery or another
                        // location in place of the read-only source. A null listener means its
                        // outcome is not reported back.
                        showSaveDialog(photoTab, null);
                    }
                });
        alertDialog.setCancelable(true);
        alertDialog.create().show();
    }


}
