/*
 * Contract for filters that add their render passes to a FilterPassQueue, copy themselves and
 * shift location variables by an offset. PresetBase pairs a title string resource and an analytics
 * label with an optional generator that builds a filter for given bounds.
 */
package com.solvelin.TextureEditor.filters.abstracts;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;

import java.io.Serializable;

public interface Filter {
	void queuePasses(@NonNull FilterPassQueue q);

	Filter duplicate();

	void offsetLocationVars(float dx, float dy);

	public static abstract class PresetBase<F extends Filter> implements Serializable {
		private static final long serialVersionUID = 4158876132319502408L;

		@StringRes
		protected int titleRes;
		@NonNull String analyticsLabel;

		/**
		 * Stays null when the two-argument constructor is used.
		 */
		private @Nullable FilterProgram.FilterGenerator<F> generator;

		public PresetBase(@StringRes int titleRes, @NonNull String analyticsLabel) {
			this.titleRes = titleRes;
			this.analyticsLabel = analyticsLabel;
		}
		
		public PresetBase(@StringRes int titleRes, @NonNull String analyticsLabel, @NonNull FilterProgram.FilterGenerator<F> generator) {
			this.titleRes = titleRes;
			this.analyticsLabel = analyticsLabel;
			this.generator = generator;
		}

		/**
		 * May be used only on UI thread
		 */
		@UiThread
		public @NonNull F createFilter(@NonNull Rect bounds) {
			// Presets built without a generator must override createFilter, or this throws.
			if (generator == null)
				throw new IllegalStateException("Missing generator; forgot to implement createFilter() ?");

			return generator.generate(bounds);
		}

		public @NonNull CharSequence getTitle(@NonNull Context context) {
			// The title is resolved from the resource against the given context on every call.
			return context.getText(titleRes);
		}

		public @NonNull String getAnalyticsLabel() {
			return analyticsLabel;
		}
	}
}
