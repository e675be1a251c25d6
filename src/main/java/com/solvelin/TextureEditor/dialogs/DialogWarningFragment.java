/*
 * Shows a warning message in a dialog that has only an OK button. newInstance stores the text in
 * the fragment arguments under "dialog_msg", and onCreate reads it back into warningMessage.
 * onCreateDialog then puts the message into the info_text view of an inflated layout. The fragment
 * must therefore be built through newInstance before it is created.
 */
package com.solvelin.TextureEditor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;

public class DialogWarningFragment extends DialogAbstractFragment {
	String warningMessage;

	/**
	 * Keeping the message in the arguments Bundle, not only in a field, lets it be restored when
	 * the system recreates the fragment.
	 */
	public static DialogWarningFragment newInstance(String message) {
		DialogWarningFragment f = new DialogWarningFragment();
		Bundle args = new Bundle();
		args.putString("dialog_msg", message);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without newInstance, getArguments returns null and this line throws.
		warningMessage = getArguments().getString("dialog_msg");
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(TEApplication.getActiveActivity());
		builder.setTitle(R.string.t_WebBrowser_Attention);

		View v = LayoutInflater.from(TEApplication.getEditor()).inflate(R.layout.tool_actions_dlg_info, null);
		((TextView) v.findViewById(R.id.info_text)).setText(warningMessage);
		builder.setPositiveButton(R.string.t_Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		builder.setView(v);

		return builder.create();
	}
}
