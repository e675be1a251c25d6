/*
 * Builds the bottom menu of the actions tool: a save button plus one button per row of the actions
 * table. Saving serializes each command of history steps 1 through the current position with Java
 * serialization. It then inserts one actions row and one action_commands row per command, linked
 * by action_id, and rebuilds the menu. Applying reads one action's blobs ordered by id and
 * deserializes all of them before executing any on the open document.
 */
package com.solvelin.TextureEditor.tools;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.widget.EditText;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.commands.AddLayerCommand;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.database.SQLoh;
import com.solvelin.TextureEditor.documents.history.DocumentHistory;
import com.solvelin.TextureEditor.documents.history.HistorySteps;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.appsupport.components.menu.ButtonMenu;
import com.solvelin.appsupport.components.menu.MenuBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Named actions: the commands of the document's history up to the current step, saved in the
 * database (tables actions and action_commands) and applied again as commands to the open
 * document.
 */
public class ActionsTool extends Tool<Layer, Tool.Info<Layer>> {

	private static final long serialVersionUID = 2318305977345001647L;

	public static Info<Layer> getNewInfo() {
		return new Info<Layer>(R.string.t_menu_actions, R.drawable.ic_repeat_black_24dp, "Actions", "main menu") {
			private static final long serialVersionUID = -3641405310951527718L;

			@NonNull
			@Override
			public Tool createTool(@Nullable Layer layer) {
				// The layer argument is not used; each call gives a new tool.
				return new ActionsTool();
			}
		};
	}

	public ActionsTool() {
		super(getNewInfo());
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menuBuilder) {
		menuBuilder.add(new ButtonMenu(getString(R.string.t_tool_Actions_save), R.drawable.ic_add_black_24dp, new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				_askNameAndSave();
				return true;
			}
		}, null));

		// One button per saved action, oldest first
		Cursor c = TEApplication.getEditor().getDb().getReadableDatabase().query(SQLoh.Tbl.actions.name(), new String[]{"id", "name"}, null, null, null, null, "id");
		while(c.moveToNext()) {
			// Copied into a final local so each button's listener applies the id of its own row.
			final long actionId = c.getLong(0);
			menuBuilder.add(new ButtonMenu(c.getString(1), R.drawable.ic_replay_black_24dp, new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					_applyAction(actionId);
					return true;
				}
			}, null));
		}
		c.close();
		return menuBuilder;
	}

	private void _askNameAndSave() {
		TEEditorActivity editor = TEApplication.getEditor();
		final EditText nameEdit = new EditText(editor);
		nameEdit.setSingleLine();
		nameEdit.setHint(R.string.t_tool_Actions_name);
		new AlertDialog.Builder(editor)
				.setTitle(R.string.t_tool_Actions_save)
				.setView(nameEdit)
				.setPositiveButton(R.string.t_Save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_saveAction(nameEdit.getText().toString().trim());
					}
				})
				.setNegativeButton(R.string.t_Cancel, null)
				.show();
	}

	/**
	 * Saves the commands of the history steps 1 to the current one under the given name.
	 */
	private void _saveAction(@NonNull String name) {
		TEEditorActivity editor = TEApplication.getEditor();
		DocumentHistory history = getDocument().getHistory();
		HistorySteps steps = history.getAllSteps();
		// Serialized first, so a failure stores nothing
		ArrayList<byte[]> commands = new ArrayList<>();
		try {
			// Holds the step list's monitor while reading, so code synchronizing on it can't
			// change it mid-loop.
			synchronized(steps) {
				// Step 0 is never read, and undone steps past the current position are not saved;
				// for example, position 3 with five steps saves steps 1, 2 and 3.
				for(int i = 1; i <= history.getCurrentPosition(); i++) {
					Command command = steps.get(i).getCommand();
					// Steps without a command are left out, so an action may hold fewer commands
					// than steps.
					if(command == null)
						continue;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ObjectOutputStream out = new ObjectOutputStream(bytes);
					out.writeObject(command);
					out.close();
					commands.add(bytes.toByteArray());
				}
			}
		} catch(IOException e) {
			editor.toast(getString(R.string.t_tool_Actions_save_error_toast));
			return;
		}
		// Reached when the position is 0 or no step up to it had a command; no row is inserted
		// then.
		if(commands.isEmpty()) {
			editor.toast(getString(R.string.t_tool_Actions_empty_history_toast));
			return;
		}

		SQLoh db = editor.getDb();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		// The new row's id becomes the action_id of every command row below.
		long actionId = db.insert(SQLoh.Tbl.actions.name(), cv);
		for(byte[] raw : commands) {
			cv = new ContentValues();
			cv.put("action_id", actionId);
			cv.put("command_raw", raw);
			db.insert(SQLoh.Tbl.action_commands.name(), cv);
		}
		// Rebuilds the bottom menu so the new action's button appears.
		_recreateBottomView();
	}

	/**
	 * Executes the saved commands of the action on the open document, in their saved order.
	 */
	private void _applyAction(long actionId) {
		ArrayList<Command> commands = new ArrayList<>();
		Cursor c = TEApplication.getEditor().getDb().getReadableDatabase().query(SQLoh.Tbl.action_commands.name(), new String[]{"command_raw"},
				"action_id=?", new String[]{String.valueOf(actionId)}, null, null, "id");
		try {
			while(c.moveToNext()) {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
				commands.add((Command) in.readObject());
				in.close();
			}
		} catch(IOException | ClassNotFoundException e) {
			TEApplication.getEditor().toast(getString(R.string.t_tool_Actions_apply_error_toast));
			return;
		} finally {
			c.close();
		}
		for(Command command : commands) {
			if(command instanceof AddLayerCommand)
				((AddLayerCommand) command).renewLayerId();
			executeUsync(command);
		}
	}
}
