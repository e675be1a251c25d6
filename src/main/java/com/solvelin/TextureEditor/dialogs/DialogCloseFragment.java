/*
 * Builds a confirmation dialog for closing. Yes removes the selected tab of the editor, and No
 * cancels the dialog. The builder takes the currently active activity as its context.
 */
package com.solvelin.TextureEditor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.app.TEApplicationTab;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;

public class DialogCloseFragment extends DialogAbstractFragment {
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(TEApplication.getActiveActivity());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.t_dialog_close_title);
		builder.setMessage(R.string.t_dialog_close_message);
		builder.setPositiveButton(R.string.t_Yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Both the editor and its selected tab may be null. In either case, Yes only
				// dismisses the dialog.
				TEEditorActivity e = TEApplication.getEditorIfAny();
				if(e != null) {
					TEApplicationTab tab = e.getSelectedTab();
					if(tab != null)
						e.removeTab(tab);
				}
			}
		});

		builder.setNegativeButton(R.string.t_No, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		return builder.create();
	}

}
