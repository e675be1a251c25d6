/*
 * Writes a dump of a DocumentHistory to the debug log; DocumentHistory runs it only when DEBUG is
 * set. For each step it first logs the command and its log, except for a base step with neither.
 * It then logs one line per step: braces mark a sleeping step, parentheses an awake one, a star
 * the current position, then the stored canvas size and each layer with its stored state. Finally,
 * if the document has a history, it logs the document's live layers and their current states for
 * comparison.
 */
package com.solvelin.TextureEditor.documents.history;

import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

class HistoryDumper implements Runnable
{
	final DocumentHistory history;
	final String title;

	HistoryDumper(DocumentHistory history, String title)
	{
		this.history = history;
		this.title = title;
	}

	@Override
	public void run()
	{
		final String p = "  [HH] ";
		D.w("  ========== ========== ========== ==========");
		D.w(p + ("-= " + title + " =-  (document=" + history.document + ", max-states="
		         + history._getMaxAwakeHistoryStates() + ")"));
		for(int i = 0; i < history.steps.size(); i++) {
			HistoryStep step = history.steps.get(i);
			Command cmd = step.getCommand();
			Command.Log cmdLog = step.getCommandLog();
			Layer[] layers = step.getLayers();
			Layer.State[] layerStates = step.getLayerStates();
			Document.State docState = step.getDocumentState();

			// Step 0 gets a command line only if it somehow carries a command or log.
			if(i != 0 || cmd != null || cmdLog != null) {
				StringBuilder sb = new StringBuilder("            -> " + (cmd != null ? cmd.toString() : "??"));
				if(cmdLog != null)
					sb.append("        log: " + cmdLog);
				D.w(sb.toString());
			}
			StringBuilder sb = new StringBuilder();
			sb.append("  " + ((!step.isAwake()) ? "{" : "("));
			sb.append(i == history.currentPos ? "*" : " ");
			sb.append(i + ((!step.isAwake()) ? "}" : ")"));
			// A sleeping step has no document state, so "-" is shown instead of a size.
			sb.append(" [" + (docState != null ? docState.canvasWidth + "x" + docState.canvasHeight : "-") + "]  ");
			if(layers != null) {
				sb.append("<");
				for(int j = 0; j < layers.length; j++)
					history._appendLayerInfo(sb, j, layers[j], layerStates[j]);
				sb.append(">");
			}
			else
				sb.append('-');
			D.w(sb.toString());
		}
		if(history.document.getHistory() != null) {
			D.w("  ---------- (active layers and states) ----------");
			StringBuilder sb = new StringBuilder();
			for(int j = 0; j < history.document.getLayers().size(); j++) {
				Layer l = history.document.getLayers().get(j);
				history._appendLayerInfo(sb, j, l, l.getState());
			}
			D.w(Str.format("  (**) [%dx%d]  <%s>", history.document.getCanvasWidth(), history.document.getCanvasHeight(), sb));
		}
		D.w("  ========== ========== ========== ==========");
	}
}
