/*
 * Preference screen that connects the "report" entry to a bug-report dialog and extends the about
 * dialog with GPU details. The dialog text starts with a line giving free and total space of the
 * cache directory. The about view is returned at once, and a worker thread later replaces its
 * message with the original text plus the graphics lines read from TEgl.
 */
package com.solvelin.TextureEditor.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.solvelin.TextureEditor.R;
import com.solvelin.appsupport.activity.PreferenceBaseActivity;
import com.solvelin.appsupport.dialogs.DialogBugReportFragment;
import com.solvelin.appsupport.runnables.Runnable1;
import com.solvelin.tengine.context.TEgl;
import com.zalvotec.helpers.Str;

public class TEPreferenceActivity extends PreferenceBaseActivity {


	@Override
	public void onCreatePreferences(final PreferenceFragmentCompat fragment, final SharedPreferences sharedPreferences) {

		// The cast assumes the preferences XML declares "report" as a PreferenceScreen.
		PreferenceScreen report = (PreferenceScreen) fragment.findPreference("report");
		report.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				DialogBugReportFragment.show(TEPreferenceActivity.this, new Runnable1<StringBuilder>() {
					@Override
					public void run(StringBuilder prestring) {
						// prefixes dialog
						Activity activity = TEPreferenceActivity.this;
						String freePct;

						try {
							StatFs cacheFs = new StatFs(activity.getCacheDir().getAbsolutePath());
							// Block counts are widened to long before multiplying. For example,
							// 2,000,000 blocks of 4096 bytes make 8,192,000,000 bytes, which is
							// more than an int can hold.
							long totalSize = (long) cacheFs.getBlockCount() * (long) cacheFs.getBlockSize();
							long availSize = (long) cacheFs.getAvailableBlocks() * (long) cacheFs.getBlockSize();
							freePct = Formatter.formatFileSize(activity, availSize) + "/" + Formatter.formatFileSize(activity, totalSize);
						} catch (Throwable e) {
							// If the sizes cannot be read, the error message is written in place
							// of the sizes so the report line is still added.
							freePct = "#error:" + e.getMessage();
						}
						prestring.append(activity.getString(R.string.t_Free_space));
						prestring.append(": ");
						prestring.append(freePct);
						prestring.append("\n");
					}
				});
				// Returning true marks the click as handled.
				return true;
			}
		});

	}

    @Override
    protected View getAboutAppDialogView() {
        View v = super.getAboutAppDialogView();

        // insert the gpu info as well
        // Reading GPU capabilities runs on a worker thread, so the view is returned at once and
        // the graphics lines appear later.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final TextView appMessageTextView = (TextView) v.findViewById(com.solvelin.appsupport.R.id.appMessage);
                String appMessage = appMessageTextView.getText().toString();
                // The capabilities are read before the TEgl GPU fields are used below.
                TEgl.insureCapabilitiesRead();
                appMessage += "\n";
                appMessage += "\n";
                appMessage += "\nGraphics";
                appMessage += "\n";
                appMessage += "\nVendor: " + TEgl.GPU_VENDOR;
                appMessage += "\nRenderer: " + TEgl.GPU_RENDERER;
                appMessage += "\nVersion: " + Str.cutPrefix("OpenGL ES", TEgl.GPU_VERSION);
                appMessage += "\nShading language version: " + Str.cutPrefix("OpenGL ES GLSL ES", TEgl.GPU_SHADING_LANGUAGE_VERSION);
                final String finalStr = appMessage;

                // The text view may only be changed on the UI thread, so the finished text is
                // posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appMessageTextView.setText(finalStr);
                    }
                });
            }
        });
        thread.start();

        return v;
    }
}
