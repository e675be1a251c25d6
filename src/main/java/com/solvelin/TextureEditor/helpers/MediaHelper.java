/*
 * Asks the media scanner to index one file and runs a callback when it is done, and separately
 * starts an image-search activity for a result. Each scanFile call creates a fresh client that
 * stores the path, MIME type and callback, then connects. The connected callback starts the scan,
 * and the completion callback, when the path matches, disconnects and runs the listener.
 */
package com.solvelin.TextureEditor.helpers;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.subclasses.StaticRequestCallback;

public class MediaHelper {
    /**
     * Makes file visible by media library asynchronously
     * @param context context used for the media scanner connection
     * @param path file path
     * @param onScanCompleted run once the file has been scanned
     */
    public static void scanFile(Context context, String path, Runnable onScanCompleted) {
        new CallbackMediaScannerConnectionClient(context).scanFile(path, onScanCompleted);
    }

    private static class CallbackMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
        MediaScannerConnection msConn;
        protected String filepath;
        String mimeType;
        Runnable onScanCompletedListener;

        /**
         * Each client owns its own connection, so concurrent scans do not share stored fields.
         */
        CallbackMediaScannerConnectionClient(Context context){
            msConn = new MediaScannerConnection(context, this);
        }
        void scanFile(String path, Runnable onScanCompleted) {
            // A null MIME type is passed to the scanner.
            scanFile(path, null, onScanCompleted);
        }
        void scanFile(String path, String mimeType, Runnable onScanCompleted) {
            filepath = path;
            this.mimeType = mimeType;
            onScanCompletedListener = onScanCompleted;
            // The fields must be set before connect(), because onMediaScannerConnected reads
            // filepath and mimeType.
            msConn.connect();
        }
        public void onMediaScannerConnected() {
            msConn.scanFile(filepath, mimeType);
        }
        public void onScanCompleted(String path, Uri uri) {
            // Only a completion for the stored path disconnects and fires the listener; a null
            // listener is skipped.
            if (path.equals(filepath)) {
                msConn.disconnect();
                if (onScanCompletedListener != null)
                    onScanCompletedListener.run();
            }
        }
    }

    /**
     * The intent explicitly targets the given activity class with a fixed action string. The
     * result is routed to searchResultCallback through BaseActivity's startActivityForResult.
     */
    public static void showImageSearchActivity(@NonNull BaseActivity activity, @NonNull Class imageSearchActivityClass, @NonNull StaticRequestCallback searchResultCallback) {
        Intent intent = new Intent(activity, imageSearchActivityClass);
        intent.setAction("com.zalvotec.PhotoEditor.action.SEARCH");
        activity.startActivityForResult(intent, searchResultCallback);
    }

}
