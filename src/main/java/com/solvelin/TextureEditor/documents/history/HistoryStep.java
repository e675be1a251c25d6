package com.solvelin.TextureEditor.documents.history;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.system.In;
import com.zalvotec.helpers.Str;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 Entry for each transition to another document state.
 Each entry has two parts: command data (Command, Log) and document data (Document.State, Layer[], Layer.State[]) taken after the change.
 The document data is null while the step sleeps; it can be recreated by reapplying the command on the previous state
 via {@link #reapply(Document)}.
 */
public class HistoryStep<CL extends Command.Log> implements Serializable
{
	private static final long serialVersionUID = 4582890749576049289L;

	// to restore this state (needed to redo it)
	@Nullable
	private Command command = null;
	@Nullable
	private Command.Log commandLog = null;

	@Nullable
	private Document.State documentState = null;
	@Nullable
	private Layer[] layers = null;
	@Nullable
	private Layer.State[] layerStates = null;

	/**
	 Create initial step
	 */
	HistoryStep(@NonNull Document document, @NonNull List<Layer> currentLayers)
	{
		// Duplicated so later edits to the document don't change this step.
		documentState = document.getState().duplicate();
		// The step holds the same Layer objects as the list; only their states are duplicated.
		layers = currentLayers.toArray(new Layer[currentLayers.size()]);
		layerStates = new Layer.State[layers.length];
		// duplicate each layer state and mark it read-only
		for(int i = 0; i < layers.length; i++) {
			Layer.State s = layers[i].getState().duplicate(false, null);
			// Read-only, as the stored state is reused for every restore.
			s.markAsReadOnly();
			layerStates[i] = s;
		}
	}

	/**
	 Create step from executed command
	 */
	HistoryStep(@NonNull Document document, @NonNull List<Layer> currentLayers, @NonNull Command command,
	            @NonNull @In Command.Log commandLog)
	{
		// Captures the document after the command has run, together with what is needed to reapply
		// it.
		this(document, currentLayers);
		this.command = command;
		this.commandLog = commandLog;
	}

	///////////////////////////////////////
	// PROPERTIES
	@Nullable
	public Command getCommand()
	{
		return command;
	}

	@Nullable
	public Command.Log getCommandLog()
	{
		return commandLog;
	}

	@Nullable
	public Document.State getDocumentState()
	{
		return documentState;
	}

	@Nullable
	public Layer[] getLayers()
	{
		return layers;
	}

	@Nullable
	public Layer.State[] getLayerStates()
	{
		return layerStates;
	}

	///////////////////////////////////////
	// I/O

	// reapplies the command log on the document
	void reapply(@NonNull Document document)
	{
		// Step 0 and destroyed steps have no command and can't be rebuilt.
		if(command == null || commandLog == null)
			throw new IllegalStateException("Cannot applyLog step without command and log");

		command.applyLog(document, commandLog);
		commandLog.validatePostLayers(document);
	}

	/**
	 * Stores the document's current state in this step, which wakes a sleeping step.
	 */
	void readStatesFrom(@NonNull Document document, boolean updateDetailsOnly)
	{
		List<Layer> layersList = document.getLayers();
		int l = layersList.size();

		documentState = document.getState().duplicate();
		layers = layersList.toArray(new Layer[l]);
		layerStates = new Layer.State[l];
		for(int i = 0; i < l; i++) {
			layerStates[i] = layers[i].getState().duplicate(updateDetailsOnly, null);
			// Read-only, as in the constructor: the stored state is reused for every restore.
			layerStates[i].markAsReadOnly();
		}
	}

	void writeStatesTo(@NonNull Document document, boolean updateDetailsOnly)
	{
		// The step must be awake; its fields are null while asleep. Duplicates are written, so the
		// document can change them without altering this step.
		document.setState(documentState.duplicate());
		document.setLayers(Arrays.asList(layers));
		for(int i = 0; i < layers.length; i++)
			layers[i].setState(layerStates[i].duplicate(updateDetailsOnly, null));
	}

	///////////////////////////////////////
	// STATE

	boolean isAwake()
	{
		// sleep() clears all three fields together, so checking documentState is enough.
		return documentState != null;
	}

	void sleep()
	{
		documentState = null;
		layers = null;
		layerStates = null;
	}

	public void destroy()
	{
		// Unlike sleep(), this also drops the command, so the step can't be reapplied afterwards.
		command = null;
		commandLog = null;
		sleep();
	}

	@Override
	public String toString()
	{
		return Str.format("HistoryState(command=%s, log=%s%s)", command != null ? command.getClass().getSimpleName() : "?",
		                  commandLog, (layers != null ? "" : ", UNCACHED-STATE"));
	}
}
