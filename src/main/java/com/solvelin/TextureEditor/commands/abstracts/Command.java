package com.solvelin.TextureEditor.commands.abstracts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.appsupport.helper.OH;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the document commands. A command is executed by creating a {@link Log} for its targets and applying it.
 */
public abstract class Command<L extends Command.Log> implements Serializable {
	private static final long serialVersionUID = -506070816115623761L;

	public static @NonNull String getString(@StringRes int res_id, @NonNull Object... args) {
		return TEApplication.getActiveActivity().getString(res_id, args);
	}

	/**
	 * Ids come from the shared Layer.nextId counter, one per call, so a batch for 3 layers takes 3
	 * successive counter values.
	 */
	protected static int[] _generateLayerIds(int count) {
		int[] l = new int[count];
		for(int i = 0; i < count; i++)
			l[i] = Layer.nextId.getAndIncrement();
		return l;
	}

	protected static int _generateLayerId() {
		return Layer.nextId.getAndIncrement();
	}

	/**
	 * Serializable record of one application of a command. Targets are kept as layer ids so the
	 * log can be applied again to a document.
	 */
	public static class Log implements Serializable {
		private static final long serialVersionUID = -568441094524985208L;

		@NonNull
		public int[] targetIds;
		/** Optional. */
		@Nullable
		public Layer newSelection;

		int[] postLayerIds;

		/**
		 * Ids are stored in the order of the given array, and getTargets keeps that order.
		 */
		public Log(@NonNull Layer[] targets) {
			this.targetIds = new int[targets.length];
			for(int i = 0; i < targets.length; i++)
				targetIds[i] = targets[i].getId();
		}

		/** @param defaultToAll When there are no target ids, return all layers instead of an empty array */
		@NonNull
		public Layer[] getTargets(@NonNull Document document, boolean defaultToAll) {
			List<Layer> all = document.getLayers();
			if(this.targetIds.length == 0) {
				if(defaultToAll)
					return all.toArray(new Layer[all.size()]);
				else
					return new Layer[0];
			}
			// The result follows the order of targetIds, not the document's layer order.
			Layer[] out = new Layer[this.targetIds.length];
			for(Layer layer : all) {
				// Linear lookup, since targetIds may be in any order. With duplicate ids only one slot
				// gets filled, and the null check below then throws.
				int index = -1;
				for(int i = 0; i < this.targetIds.length; i++)
					if(this.targetIds[i] == layer.getId()) {
						index = i;
						break;
					}

				if(index >= 0)
					out[index] = layer;
			}
			// Every target id must be present in the document, otherwise the whole lookup fails.
			for(int i = 0; i < out.length; i++)
				if(out[i] == null)
					throw new IllegalStateException("Target not found with id: " + this.targetIds[i]);
			return out;
		}

		/**
		 * Needs postLayerIds, which only execute sets. Count and order must both match the first
		 * application.
		 */
		public void validatePostLayers(@NonNull Document document) {
			List<Layer> layers = document.getLayers();
			if(layers.size() != postLayerIds.length)
				throw new IllegalStateException("Command re-application resulted in a different count (" + layers.size() + ") than the initial application (" + postLayerIds.length + ")");
			for(int i = 0; i < layers.size(); i++) {
				Layer layer = layers.get(i);
				if(layer.getId() != postLayerIds[i])
					throw new IllegalStateException("Command re-application resulted in different layer id's (" + Arrays.toString(_getDocumentLayerIds(document)) + ") than the initial application (" + Arrays.toString(postLayerIds) + ")");
			}
		}

		/**
		 * Used only to build the mismatch message.
		 */
		@NonNull
		int[] _getDocumentLayerIds(@NonNull Document document) {
			List<Layer> layers = document.getLayers();
			int[] list = new int[layers.size()];
			for(int i = 0; i < layers.size(); i++)
				list[i] = layers.get(i).getId();
			return list;
		}

		@Override
		public String toString() {
			return OH.format(this, "target-ids=%s%s", Arrays.toString(targetIds), newSelection != null ? ", newSel=" + newSelection : "");
		}
	}

	/*= Life =*/

	@NonNull
	public L execute(@NonNull Document document, @NonNull Layer[] targets) {
		// The log is created before applying, so it records the targets as they were.
		L l = createLog(document, targets);
		applyLog(document, l);

		// Remember the resulting layer ids so a re-application can be validated
		{
			// Snapshot taken after applyLog, so it holds the layer ids as left by this command.
			List<Layer> layers = document.getLayers();
			l.postLayerIds = new int[layers.size()];
			for(int i = 0; i < layers.size(); i++)
				l.postLayerIds[i] = layers.get(i).getId();
		}

		return l;
	}

	@SuppressWarnings("unchecked")
	public L createLog(@NonNull Document document, @NonNull Layer[] targets) {
		// Subclasses whose L is a Log subclass must override this, or the cast fails once the
		// result is used as L.
		return (L) new Log(targets);
	}

	public abstract void applyLog(@NonNull Document document, @NonNull L l);

	/** @return Descriptive name for this command to be viewed by the user */
	public abstract @NonNull String getDescription();

	public boolean requiresGLContext() {
		return false;
	}

	@Override
	public String toString() {
		return OH.format(this, "");
	}

	/*= Helpers =*/

	/** Returns the layer itself if it is a writable image layer, otherwise replaces it in the document with a rasterized copy that keeps its id */
	protected @NonNull ImageLayer _makeWritableRasterizedLayer(@NonNull Document document, @NonNull Layer layer) {
		// If the layer is already writable skip
		if(layer instanceof ImageLayer) {
			ImageLayer i = (ImageLayer) layer;
			if(!i.getTexture().isReadOnly())
				return i;
		}
		// Non-image layers and read-only textures are replaced by a rasterized copy.
		ImageLayer l = layer.rasterize();
		// Keeping the id lets target ids and postLayerIds still match after the replacement.
		l.setId(layer.getId());
		document.replaceLayer(layer, l);
		return l;
	}

	@Override
	public int hashCode() {
		// Every command has the same hash, so hashed collections keep working but put all commands
		// in one bucket.
		return -511491503;
	}
}
