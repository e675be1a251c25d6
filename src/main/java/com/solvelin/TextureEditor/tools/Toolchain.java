package com.solvelin.TextureEditor.tools;

import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.MotionEvent;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.tengine.views.TRendererView;
import com.zalvotec.debug.D;

import java.io.Serializable;
import java.util.ArrayList;

public class Toolchain implements TRendererView.OnInteractionListener, Serializable {

    /**
     * Kept fixed so saved chains can still be deserialized.
     */
    private static final long serialVersionUID = 3599101461778622309L;


    // SAVE / RESTORE
    /**
     * Tools in the chain, sorted from oldest to newest item.<br/>
     * First is always {@link DocumentTool}.
     */
    protected ArrayList<Tool> tools = new ArrayList<Tool>();



    public Toolchain() {
        // This guarantees index 0 holds the DocumentTool that removals never touch.
        tools.add(new DocumentTool());
    }

    public TEEditorActivity getActivity() {
        return TEApplication.getEditor();
    }

    /**
     * @return The last tool in the chain, never null
     */
    @NonNull
    public synchronized Tool getCurrentTool() {
        return tools.get(tools.size() - 1);
    }


    // ADD / REPLACE / REMOVE


    /**
     * Replace ALL actually {@link Tool.Type#EXTRA} tools by the `tool` tool.
     * @param tool The new tool
     */
    @AnyThread
    public synchronized void startExtra(@NonNull final Tool tool) {
        removeAllExtra(true);
        add(tool);
    }


    /**
     * Add a new tool to the chain.
     * @param tool The new tool
     */
    @AnyThread
    public synchronized void add(@NonNull final Tool tool) {
        // If onPrepare() refuses, the chain is unchanged and the current tool stays shown.
        if (!tool.onPrepare())
            return;
        // Hide must run before _add, because afterwards getCurrentTool() returns the new tool.
        getCurrentTool().onHide();
        _add(tool, Tool.CreateReason.ADD);
        onChanged();
    }

    /**
     * Remove the tools from the position of `tool` to end from the chain, calling onHide and onDestroy.<br/>
     * Position can't be 0.<br/>
     * After the removal is complete onShow will be called for the new current tool.
     * @param tool Tool to remove
     * @param reason Optional destroy reason (else the default REMOVE/QUICK_REMOVE will be used)
     */
    @AnyThread
    public synchronized void removeFrom(@NonNull final Tool tool, @Nullable Tool.DestroyReason reason) {
        final int p = tools.indexOf(tool);
        // indexOf compares with equals(). A position of 0 is clamped to 1, keeping the
        // DocumentTool.
        if (p == -1) return;
        _destroyLastToolsUntil(p, reason);
        getCurrentTool().onShow();
        onChanged();
    }

    /**
     * Shortcut for {@link #removeFrom(Tool, Tool.DestroyReason)}
     * @param toolClass Class of the first tool to delete from
     */
    @AnyThread
    synchronized void removeFrom(@NonNull final Class<? extends Tool> toolClass) {
        int p = -1;
        // Searches from the newest tool, so removal starts at the last instance of the class.
        for (int i = tools.size() - 1; i >= 0; i--) {
            final Tool tool = tools.get(i);
            if (toolClass.isInstance(tool)) {
                p = i;
                break;
            }
        }
        if (p == -1) return;
        _destroyLastToolsUntil(p, null);
        getCurrentTool().onShow();
        onChanged();
    }


    /**
     * Remove the last tool (onDestroy with REPLACE) and insert `tool`.<br/>
     * The new tool is created with RESET if `reset` is true, else with REPLACE.
     * @param tool The new tool
     * @param reset Is this replacement actually a reset?
     */
    @AnyThread
    public synchronized void replaceCurrentTool(final Tool tool, boolean reset) {
        // Unlike add(), onPrepare() is not consulted, so the new tool is always inserted.
        _remove(getCurrentTool(), Tool.DestroyReason.REPLACE);
        _add(tool, reset ? Tool.CreateReason.RESET : Tool.CreateReason.REPLACE);
        onChanged();
    }

    /**
     * Remove all {@link Tool.Type#EXTRA} tools, leaving the first only (and the {@link LayerTool} at index 1 if `keepLayers`).<br/>
     * The last tool is destroyed with REMOVE, the others with QUICK_REMOVE.
     */
    @AnyThread
    public synchronized void removeAllExtra(boolean keepLayers) {
        // For example, [Document, Layer, A, B] with keepLayers gives 2: B is destroyed with
        // REMOVE, A with QUICK_REMOVE.
        int toolCount =
            keepLayers && tools.size() >= 2
            && tools.get(1) instanceof LayerTool
                ? 2
                : 1;
        _destroyLastToolsUntil(toolCount, null);
        getCurrentTool().onShow();
        onChanged();
    }


    // ONCHANGED / SHOW / HIDE

    @UiThread
    public synchronized void notifyInterfaceAvailable() {
        // Every tool is recreated, not only the current one. onShow is not called here.
        for (final Tool tool : tools)
            tool.onCreate(Tool.CreateReason.INTERFACE_RECREATION);
        onChanged();
    }

    /**
     * This must be called ONLY from TEEditorActivity or ToolChain (other classes may use it but must be extremely careful)
     */
    @AnyThread
    public synchronized void onChanged() {
        TEApplication.getEditor().updateLayersBarVisibility();
        // All tools are notified, including hidden ones below the current tool.
        for (Tool tool : tools) {
            tool.onToolchainChanged(Toolchain.this);
        }
    }


    // ROUTING

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the current (last) tool receives input events.
        return getCurrentTool().onTouchEvent(event);
    }

    @Override
    public void onTap(float x, float y) {
        Tool tool = getCurrentTool();
        tool.onTap(x, y);
    }

    @Override
    public void onDrag(float x, float y) {
        getCurrentTool().onDrag(x, y);
    }

    @Override
    public void onDragEnd() {
        getCurrentTool().onDragEnd();
    }

    @Override
    public void onPinch(float scale, float dx, float dy) {
        Tool tool = getCurrentTool();
        tool.onPinch(scale, dx, dy);
    }


    // LOWLEVEL ADD / REMOVE


    @AnyThread
    private void _add(@NonNull final Tool tool, @NonNull final Tool.CreateReason reason) {
        // The tool becomes current before onCreate and onShow run on the UI thread.
        tools.add(tool);
        TEApplication.getEditor().runOnUiThreadHandled(new Runnable() {
            @Override
            public void run() {
                tool.onCreate(reason);
                tool.onShow();
            }
        });
    }


    @AnyThread
    private void _remove(@NonNull final Tool tool, @NonNull final Tool.DestroyReason reason) {
        // The list changes at once, but onHide and onDestroy run later on the UI thread, so the
        // tool is already out of the chain when they run.
        tools.remove(tool);
        TEApplication.getEditor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tool.onHide();
                tool.onDestroy(reason);
            }
        });
    }

    // Removes the tools from the end of the chain down to index closePos (never below 1)
    @AnyThread
    private void _destroyLastToolsUntil(
            int closePos,
            @Nullable Tool.DestroyReason reason) {

        if (closePos < 1) {
            TEA.sendDebugEvent("Toolchain._destroyLastToolsUntil() called with closePos < 1",
                    "closePos=" + closePos + ", tools=" + tools + ", trace=" + D.getTrace());
            // Clamping keeps the DocumentTool at index 0, so the chain never empties and
            // getCurrentTool() cannot fail.
            closePos = 1;
        }

        int max = tools.size() - 1;
        // Walking from the end keeps lower indices valid while removing. The newest tool gets
        // REMOVE and older ones QUICK_REMOVE, unless the caller passed a reason.
        for (int p = max; p >= closePos; p--) {
            Tool.DestroyReason hReason = reason != null
                    ? reason
                    : p == max
                    ? Tool.DestroyReason.REMOVE
                    : Tool.DestroyReason.QUICK_REMOVE;
            _remove(tools.get(p), hReason);
        }
    }




}
