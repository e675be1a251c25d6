/*
 * Shows a status panel while named actions run. run records the name, executes the Runnable on the
 * calling thread, and drops the name afterwards, even if the Runnable throws. Each change posts a
 * refresh to the UI thread. The refresh shows the panel with the names joined by newlines while
 * any remain, and hides it otherwise. The name list is the only state shared between worker
 * threads and the UI thread, and every access to it takes its lock.
 */
package com.solvelin.TextureEditor.widgets;

import android.content.Context;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.zalvotec.helpers.Str;

import java.util.ArrayList;
import java.util.List;

public class BlockingStatusView extends LinearLayout {
	
	private ProgressBar progressView;
	private TextView textView;
	
	/**
	 * Names of actions still running. Duplicates are kept, and remove drops only the first match,
	 * so two runs under the same name keep the panel visible until both finish.
	 */
	private final List<String> activeActionNames = new ArrayList<>();

	
	// CTR

    public BlockingStatusView(Context context) {
        this(context, null);
    }
	
	public BlockingStatusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public BlockingStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		inflate(context, R.layout.blocking_status, this);

		progressView = (ProgressBar)findViewById(R.id.progress);
		textView = (TextView)findViewById(R.id.text);

	}

	// publ

    @WorkerThread
	public void run(@NonNull String name, @NonNull Runnable r) {
		synchronized (activeActionNames)
		{
			activeActionNames.add(name);
		}
		
		// Posted before the work starts, so the panel can appear while r is still running.
		_update();
		
		try
		{
			r.run();
		}
		finally
		{
			// Inside finally, so a throwing Runnable still clears its name and can hide the panel.
			synchronized (activeActionNames)
			{
				activeActionNames.remove(name);
			}

			_update();
		}
	}

    public boolean isBlocked() {
        synchronized (activeActionNames) {
            return activeActionNames.size() > 0;
        }
    }

    @AnyThread
    private void _update() {
        TEApplication.getEditor().runOnUiThreadHandled(new Runnable() {
            @Override
            public void run() {
                // Locked because worker threads may add or remove names while the UI thread builds
                // the text.
                synchronized (activeActionNames) {
                    setVisibility(activeActionNames.size() > 0
                            ? VISIBLE : GONE);
                    textView.setText(Str.join("\n", activeActionNames, "", ""));
                }
            }
        });
    }
}
