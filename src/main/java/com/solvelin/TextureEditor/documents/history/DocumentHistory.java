/*
 * Keeps an undo/redo list of document snapshots plus a current position into it. execute() drops
 * any redo steps, runs the command, records a new snapshot step and puts an old step to sleep once
 * the list grows past the awake limit. moveUsync() moves to another step. An awake step is written
 * back at once. A sleeping step is rebuilt on the document's worker: the nearest earlier awake
 * step is restored, the commands after it are reapplied, and the result is read back into the
 * target. Step 0 is never put to sleep, so replay always has a start point.
 */
package com.solvelin.TextureEditor.documents.history;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.In;
import com.solvelin.tengine.renderer.TRenderer;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 <p>Document history for Undo / Redo. Each step stores the executed command with its log and, while awake, the document
 state, the layers and their states.
 <ul>
 <li>only the newest <code>MAX_AWAKE_HISTORY_STATES</code> steps are kept awake; older ones are put to sleep
 <li>the first step is never put to sleep; sleeping steps are recreated by reapplying the commands from the newest awake step
 </ul>
 */
public class DocumentHistory implements Serializable
{
	public static final long serialVersionUID = -7557630950738999497L;

	public static final boolean DEBUG = false;

	//////////////////////////////////////////////////////////////////////////////
	////////////////////////////////// VARIABLES /////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	private static int MAX_AWAKE_HISTORY_STATES = 0;

	@NonNull
	protected final Document document;

	/**
	 * Some changes to the list and one read are done while holding this list's own lock.
	 */
	@NonNull
	final HistorySteps steps = new HistorySteps();
	/**
	 * The layers recorded in each new step. The list is empty at construction, so the first step
	 * holds no layers.
	 */
	@NonNull
	private CopyOnWriteArrayList<Layer> currentLayers = new CopyOnWriteArrayList<>();
	/**
	 * Index into steps of the state the document currently shows.
	 */
	@IntRange(from = 0)
	int currentPos;

	//////////////////////////////////////////////////////////////////////////////
	/////////////////////////////// CONSTRUCTORS /////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	public DocumentHistory(@NonNull Document document)
	{
		this.document = document;

		// first document state
		synchronized(steps) {
			// This first step has no command, so it can only be restored, never reapplied.
			steps.add(new HistoryStep<>(document, currentLayers));
		}
		currentPos = 0;

		__debugHistory("BEGIN");
	}

	public void clear()
	{
		__debug("clear()");

		// Destroys every step, including step 0, before a new base step is taken from the current
		// layers.
		_removeStepsFrom(0);
		synchronized(steps) {
			steps.add(new HistoryStep<>(document, currentLayers));
		}
		currentPos = 0;

		__debugHistory("AFTER reset()");
	}

	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////// LOGIC ///////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	public Command.Log execute(@NonNull Command cmd, @In @NonNull Layer[] inputLayers)
	{
		__debug("execute(" + cmd + ", " + Str.join(", ", inputLayers, "[", "]") + ")");

		// discard any future states
		_removeStepsFrom(currentPos + 1);

		Command.Log log;
		try {
			// apply this on the new current layer
			log = cmd.execute(document, inputLayers);

			synchronized(steps) {
				// The snapshot is taken after the command has run, so it holds the post-command
				// state.
				steps.add(new HistoryStep<>(document, currentLayers, cmd, log));
			}
			currentPos++;

			// Sleeps the step at size minus the limit. For example, with a limit of 11 and 12
			// steps, step 1 sleeps, which leaves steps 0 and 2 to 11 awake. With 11 or fewer steps
			// the position is zero or less and nothing sleeps.
			_sleepAndRecycleIfNeeded(steps.size() - _getMaxAwakeHistoryStates());

			__debugHistory("AFTER execute()");
		}
		catch(Throwable t) {
			// restore layers to last values
			steps.get(currentPos).writeStatesTo(document, false);

			__debugHistory("AFTER ERROR execute()");

			TRenderer.GC();

			// inform the rest of the app
			throw t;
		}
		return log;
	}

	//////////////////////////////////////////////////////////////////////////////
	////////////////////////////////// PROPERTIES ////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	@NonNull
	public @In List<Layer> getCurrentLayers()
	{
		return currentLayers;
	}

	public void setCurrentLayers(@NonNull Collection<? extends Layer> layers)
	{
		// Copies the given layers into a fresh list. Lists returned earlier by getCurrentLayers no
		// longer follow later changes.
		currentLayers = new CopyOnWriteArrayList<>(layers);
	}

	@NonNull
	public HistorySteps getAllSteps()
	{
		// Returns the internal list itself, not a copy.
		return steps;
	}

	@NonNull
	public HistoryStep getCurrentStep()
	{
		return steps.get(currentPos);
	}

	@IntRange(from = 0)
	public int getCurrentPosition()
	{
		return currentPos;
	}

	@NonNull
	public List<Layer.State> getAllAwakeStepsLayerStates()
	{
		// Sleeping steps hold no states, so they add nothing to the result.
		ArrayList<Layer.State> res = new ArrayList<>();
		synchronized(steps) {
			for(HistoryStep step : steps) {
				if(step.isAwake())
					Collections.addAll(res, step.getLayerStates());
			}
		}
		return res;
	}

	//////////////////////////////////////////////////////////////////////////////
	////////////////////////////////// UNDO/REDO /////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	public void moveUsync(int dir, @Nullable Runnable onDone)
	{
		int newPos = currentPos + dir;
		// An out-of-range target is ignored without any feedback, and onDone is not run. Moves
		// larger than one step are also reported as a debug event.
		if(newPos < 0 || newPos >= steps.size()) {
			if(dir < -1 || dir > 1)   // strange
				TEA.sendDebugEvent("DocumentHistory.moveUsync() invalid move", "move=" + dir + ", currentPos=" + currentPos
				                                                               + ", steps.size()=" + steps.size());
			return;
		}
		// onDone may run on the calling thread or on the document's worker, depending on whether
		// the target step is awake.
		_awakeAndSetPosUsync(newPos, onDone);
	}

	//////////////////////////////////////////////////////////////////////////////
	///////////////////////////// INTERNAL HELPERS /////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	// removes the steps from the given position onwards
	private void _removeStepsFrom(int pos)
	{
		if(pos >= steps.size())
			return;

		__debug("remove steps since " + pos);

		// steps.subList().clear() alone doesn't destroy the steps
		for(int i = pos; i < steps.size(); i++)
			steps.get(i).destroy();
		synchronized(steps) {
			steps.subList(pos, steps.size()).clear();
		}
	}

	private void _awakeAndSetPosUsync(@IntRange(from = 0) final int newPos, @Nullable final Runnable onDone)
	{
		HistoryStep step = steps.get(newPos);
		// An awake step is restored synchronously on the caller's thread.
		if(step.isAwake()) {
			step.writeStatesTo(document, false);
			_setCurrentPos(newPos);
			if(onDone != null)
				onDone.run();
		}
		else {
			document.runInWorkerAsync(new Runnable()
			{
				@Override
				public void run()
				{
					// Always finds a step, because step 0 is never put to sleep.
					int lastAwake = steps.getNewestAwakePosBefore(newPos);
					steps.get(lastAwake).writeStatesTo(document, false);

					// reapply the commands of the following steps up to the target step
					int f = lastAwake;
					// Replays the steps after lastAwake up to and including newPos. For example,
					// lastAwake 3 and newPos 6 replays steps 4, 5 and 6. Only the target is read
					// back, so steps 4 and 5 stay asleep.
					while(++f <= newPos) {
						__debug("BEFORE steps[" + f + "].reapply()");
						steps.get(f).reapply(document);
					}

					// read target state
					steps.get(newPos).readStatesFrom(document, false);

					// and update pos
					_setCurrentPos(newPos);

					if(onDone != null)
						onDone.run();
				}
			});
		}
	}

	private void _setCurrentPos(@IntRange(from = 0) int newPos)
	{
		// put the old one to sleep if needed
		_sleepAndRecycleIfNeeded(currentPos);

		currentPos = newPos;
		__debugHistory("AFTER _setCurrentPos(" + newPos + ")");
	}

	private void _sleepAndRecycleIfNeeded(@IntRange(from = 0) int pos)
	{
		__debug("_sleepAndRecycleIfNeeded(" + pos + "), steps.size()=" + steps.size() + ", max-states="
		        + _getMaxAwakeHistoryStates());

		// do not sleep state 0, and never bother with the newest awake states
		if(pos <= 0 || pos > steps.size() - _getMaxAwakeHistoryStates())
			return;

		HistoryStep step = steps.get(pos);

		// already asleep
		if(!step.isAwake())
			return;

		__debug("sleep(" + pos + ")");
		step.sleep();
	}

	final int _getMaxAwakeHistoryStates()
	{
		// The value is cached in a static field the first time it is needed, so all histories
		// share it and later changes to the app's history entries are not picked up. For example,
		// 10 entries gives 11, and 0 gives 2.
		if(MAX_AWAKE_HISTORY_STATES == 0)
			MAX_AWAKE_HISTORY_STATES = Math.max(1, TEApplication.getApp().getHistoryEntries()) + 1;
		return MAX_AWAKE_HISTORY_STATES;
	}

	private void __debug(String msg)
	{
		if(DEBUG)
			D.w(msg);
	}

	private void __debugHistory(String msg)
	{
		if(DEBUG)
			new HistoryDumper(this, msg).run();
	}

	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////// DEBUG ///////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public String toString()
	{
		return Str.format("TLayersHistory(%d/%d)", currentPos, steps.size());
	}

	final void _appendLayerInfo(StringBuilder sb, int pos, Layer layer, Layer.State state)
	{
		String t = "";
		if(state instanceof ImageLayer.State) {
			try {
				t = "(t" + ((ImageLayer.State) state).texture + ")";
			}
			catch(IllegalStateException e) {
				t = "(??)";
			}
		}
		if(pos > 0)
			sb.append(", ");
		sb.append((layer.getName() != null) ? "\"" + layer.getName() + "\"" : "null");
		sb.append(" " + OH.identity(layer) + "(s" + state.id + t + ") @" + state.x + "," + state.y);
	}
}
