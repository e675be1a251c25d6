/*
 * Shows a non-cancelable loading dialog, with an optional white spinner and an optional layout
 * with the app icon. Back or Escape calls the close callback only after setCanClose, which also
 * hides the spinner.
 */
package com.zalvotec.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

class LoadingDialog extends Dialog {

    private ProgressBar loadingProgressView;
    /**
     * Gates the close callback; once set, nothing clears it.
     */
    private boolean canClose = false;

    LoadingDialog(Context context, int themeResId, boolean showSpinner, boolean showAppIconInManualProgress, @NonNull final Runnable onCloseRequestedListener) {
        super(context, themeResId);
        setContentView(showAppIconInManualProgress ? R.layout.dialog_loading_with_app_icon : R.layout.dialog_loading);
        setCancelable(false);
        this.loadingProgressView = (ProgressBar) findViewById(R.id.loading_progress);
        // Tints the indeterminate spinner white.
        loadingProgressView.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);

        if (!showSpinner) {
            hideLoadingProgressView();
        }
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                // The key listener sees both key down and key up events, so one press can run the
                // callback twice; the dialog is not cancelable, so the callback alone decides
                // whether it closes.
                if ((keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_ESCAPE)
                        && canClose)
                    onCloseRequestedListener.run();
                // Returning false leaves the event to the dialog's default handling.
                return false;
            }
        });
    }

    void setCanClose() {
        canClose = true;
        hideLoadingProgressView();
    }

    private void hideLoadingProgressView() {
        loadingProgressView.setVisibility(View.GONE);
    }

}
