/*
 * An ArrayList of history steps with a lookup for the nearest awake step before a given position,
 * which is where replay begins.
 */
package com.solvelin.TextureEditor.documents.history;

import com.solvelin.appsupport.helper.OH;
import com.zalvotec.helpers.Str;

import java.util.ArrayList;

public class HistorySteps extends ArrayList<HistoryStep>
{
	private static final long serialVersionUID = 3601126399710172538L;

	public int getNewestAwakePosBefore(int itemPos)
	{
		for(int lastAwake = itemPos - 1; lastAwake >= 0; lastAwake--) {
			if(get(lastAwake).isAwake())
				return lastAwake;
		}

		// Reached only when no earlier step is awake, including when itemPos is 0.
		throw new Error("The first state of history should never be recycled");
	}

	@Override
	public String toString()
	{
		return OH.format(this, "states=%s", Str.join("|", this, "[", "]"));
	}
}
