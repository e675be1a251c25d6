package com.solvelin.TextureEditor.tools;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.helpers.DrawerHelper;
import com.solvelin.TextureEditor.helpers.EditorHelper;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.utils.ImageShare;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.subclasses.StaticRequestCallback;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Opens the camera and hands the captured picture to a new tab or to the current document. It does
 * no editing itself.
 */
public class CameraTool extends Tool<Layer, Tool.Info<Layer>> {
	public static final long serialVersionUID = -6008592906464904176L;
	
	private boolean insertInNewDoc;
	
	public static Info<Layer> getNewInfo() {
		return new Info<Layer>(R.string.t_Camera, R.drawable.ic_camera_alt_black_24dp, "$labelOpt_Import_camera", "main menu") {
			private static final long serialVersionUID = -5002212159848605259L;
			
			@Override
			@NonNull
			public CameraTool createTool(@Nullable Layer layer) {
				// Instances from this factory always insert into the current document, since the
				// flag stays false.
				return new CameraTool();
			}
		};
	}
	
	/**
	 *
	 * @param insertInNewDoc
	 * 		true -> insert camera picture into a new tab;  false -> insert into the current doc
	 */
	public CameraTool(boolean insertInNewDoc) {
		this();
		this.insertInNewDoc = insertInNewDoc;
	}
	
	private CameraTool() {
		super(getNewInfo());
	}
	
	@Override
	public boolean onPrepare() {
		run(insertInNewDoc);
		// Returning false after launching the camera means the tool itself is not kept open.
		return false;
	}
	
	// Launches the camera and inserts the captured picture once it returns
	public static void run(final boolean insertInNewDoc) {
		// The callback runs after the capture activity returns. It captures only the flag and
		// looks up the editor and tab at that time.
		DrawerHelper.showImageCaptureActivity(TEApplication.getEditor(), new StaticRequestCallback() {
			private static final long serialVersionUID = 1036921108358771225L;
			
			@Override
			public void onSuccess(@NonNull BaseActivity activity, @Nullable Intent data) {
				// create imageShare from the camera file
				ImageShare imageShare = new ImageShare(TEApplication.getEditor(),
					Uri.fromFile(DrawerHelper.getCameraFilePath()));
				// Add imageShare into current or new Document(TAB)
				if (insertInNewDoc) {
					// Create a tab with the imageShare and tag it as "OpenedFromTempFile"
					EditorHelper.addTab(imageShare).isOpenedFromTempFile = true;
				} else {
					// Create a new Layer inside the current Tab
					EditorHelper.addNewImageLayerAndRefreshAsync(getTab(), imageShare);
				}
			}
			// These hooks write and read the callback's default fields, so the captured flag
			// survives deserialization.
			private void writeObject(ObjectOutputStream out) throws IOException {
				out.defaultWriteObject();
			}
			private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
				in.defaultReadObject();
			}
		});
	}
	
	
}
