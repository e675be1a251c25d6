package com.solvelin.TextureEditor.tools.abstracts;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.AnyThread;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.app.TEApplicationTab;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.Toolchain;
import com.solvelin.TextureEditor.tools.drawables.Handle;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.components.menu.ButtonMenu;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.components.menu.MenuToolbar;
import com.solvelin.appsupport.components.menu.MoreSubMenu;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.renderer.TRenderer;
import com.solvelin.tengine.views.TRendererView;
import com.zalvotec.analytics.A;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"PointlessBooleanExpression", "unused"})
public abstract class Tool<L extends Layer, I extends Tool.Info<L>>
        implements TRendererView.OnInteractionListener, Serializable
{
    private static final long serialVersionUID = 5069636492985908340L;

    private static final int TOP_TOOLBAR_FADE_DURATION_MS = 250;


    /* Abstract or override */
    @Override
    public boolean onTouchEvent(MotionEvent me)
    {
        // getDocument() reaches the editor through getTab(), so touch events are not consumed when
        // no editor exists.
        if (TEApplication.getEditorIfAny() == null)
            return false;
        Document document = getDocument();
        // The first handle that consumes the event wins, so handles added earlier take priority.
        for (Handle handle : handles) {
            boolean eventHandled = handle.onTouchEvent(document, me);
            if (eventHandled)
                return true;
        }
        return false;
    }

    @AnyThread
    public void onShow()
    {
    }

    @AnyThread
    public void onHide()
    {
    }

    /**
     * @return Whether the tool is in a correct state and can run, or whether it requires more info
     * from a dialog or additional setup and shouldn't run yet.
     */
    @AnyThread
    public boolean onPrepare()
    {
        return true;
    }

    @AnyThread
    public void onBeforeCommandExecution(@NonNull Command command)
    {
        // optional hook for subclasses
    }

    @AnyThread
    public void onConclusion(boolean apply)
    {
        // optional hook for subclasses
    }

    public void onContextItemSelected(MenuItem menuItem)
    {
    }

    @Nullable
    @UiThread
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menuBuilder)
    {
        // Returning null suppresses the bottom toolbar entirely, including the More submenu.
        return menuBuilder; // default behavior (empty root menu)
    }

    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
    }

    @AnyThread
    public void onSelectedLayerChanged(@Nullable Layer selectedLayer)
    {
    }

    public void onToolchainChanged(@NonNull Toolchain toolchain)
    {
    }

    /**
     * Default implementation calls {#conclude(false)} if the editor activity is running.
     *
     * @return <code>true</code> if the default back action was executed (preventing any other action to be subsequently executed, e.g navigate back)
     */
    @AnyThread
    public boolean onBackPressed()
    {
        // Always returns true, even when the editor is not running and nothing was concluded, so
        // the default back navigation never runs from here.
        if (TEApplication.isActivityRunning(TEApplication.getEditorIfAny()))
            conclude(false);
        return true;
    }

    @Override
    public String toString()
    {
        return OH.format(this, "");
    }

    /* Private and protected variables */
    protected @NonNull I info;
    // View references are transient and are not serialized; they are rebuilt through onCreate().
    // The handle list and info are serialized with the tool.
    protected transient MenuBuilder menuBuilder;

    @NonNull
    private List<ToolHandle> handles = new ArrayList<>();

    @Nullable
    protected transient Toolbar topToolbar;
    @Nullable
    protected transient LinearLayout bottomToolbarContainer;


    /* Construction and initialization */
    public Tool(@NonNull I info)
    {
        this.info = info;
    }

    /* Protected methods */
    public abstract class ToolHandle extends Handle
    {
        private static final long serialVersionUID = 2084066898846951928L;

        protected ToolHandle(float x, float y)
        {
            super(x, y, AH.px(TEApplication.getEditor(), 16f));
        }

        protected ToolHandle()
        {
            this(0, 0);
        }

        @Override
        public void setLocation(float x, float y)
        {
            super.setLocation(x, y);
            // Every relocation goes through the constraints, so a handle can never rest at an
            // unconstrained position.
            onApplyConstraints();
        }

        @Override
        public void onDragStart()
        {
            Tool.requestRender();
        }

        @Override
        @CallSuper
        public void onDragged(float dx, float dy)
        {
            // Subclasses see the raw delta before the base class moves the handle. Every other
            // handle is then re-constrained, skipping this one, so its dragged position is not
            // overridden.
            onUpdateConstraints(dx, dy);
            super.onDragged(dx, dy);
            Tool.this.onRefresh(this);
        }

        @Override
        public void onDragEnd()
        {
            Tool.requestRender();
        }

        public abstract void onApplyConstraints();

        public void onUpdateConstraints(float dx, float dy)
        {
            // optional hook for subclasses
        }
    }

    @UiThread
    private void _createTopToolbar(boolean animate)
    {
        _createTopToolbar(0, animate);
    }

    @UiThread
    private void _createTopToolbar(@MenuRes int menuRes, boolean animate)
    {
        _createTopToolbar(getTitle(), menuRes, animate);
    }

    @UiThread
    protected void _createTopToolbar(@NonNull CharSequence title, @MenuRes int menuId, boolean animate)
    {
        TEEditorActivity context = TEApplication.getEditor();

        // Create the actual toolbar
        if (topToolbar != null)
            context.removeTopToolbar(topToolbar);

        topToolbar = (Toolbar) context.getLayoutInflater().inflate(R.layout.toolbar_hover, null);
        if (context.isAdvanced())
            topToolbar.setBackgroundColor(AH.getCurrentThemeAttrColor(context, R.attr.colorPrimary));
        else
            topToolbar.setBackgroundColor(0xFF303030);
        topToolbar.setNavigationIcon(DH.getTintedDrawable(context, _getCloseIconRes(), 0xffffffff));
        topToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                conclude(false);
            }
        });

        TextView tv = new TextView(context);
        tv.setTextColor(0xffffffff);
        tv.setText(title);
        topToolbar.addView(tv);

        // 0 means no menu resource; the single-argument overload passes 0.
        if (menuId != 0)
            context.getMenuInflater().inflate(menuId, topToolbar.getMenu());

        onTopToolbarCreated(topToolbar);

        // Subclass items from the menu resource and onTopToolbarCreated() come first, so the OK
        // item is appended last.
        _addApplyMenuItem(topToolbar); // After onTopToolbarCreated()

        // Only after everything is set up
        context.addTopToolbar(topToolbar);

        if (animate) {
            final Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            animation.setDuration(TOP_TOOLBAR_FADE_DURATION_MS);
            topToolbar.startAnimation(animation);
        }
    }

    @DrawableRes
    protected int _getCloseIconRes()
    {
        return R.drawable.ic_close_black_24dp;
    }

    protected void _addApplyMenuItem(@NonNull Toolbar toolbar)
    {
        MenuItem menuItem = toolbar.getMenu().add(R.string.t_Ok);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        TEEditorActivity context = TEApplication.getEditor();
        Drawable drawable = context.getDrawable(R.drawable.ic_check_circle_black_24dp, R.attr.drawableTintAccent);
        menuItem.setIcon(drawable);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                TEApplicationTab tab = getTab();
                // The analytics event goes out before conclude(true) removes the tool.
                // getAnalyticsLabel() throws IllegalStateException when the Info was built without
                // a label, so every tool reachable through OK needs one.
                tab.interactHandled(new Runnable() {
                    @Override
                    public void run()
                    {
                        _sendAnalyticsEventOnToolApply();
                        conclude(true);
                    }
                });
                return true;
            }
        });
    }

    protected void _sendAnalyticsEventOnToolApply()
    {
        TEA.sendOptionsMenuEvent("CloseOptionsOk " + info.getAnalyticsLabel());
    }

    protected void _recreateBottomView()
    {
        // A null bottom menu means no bottom toolbar and no More submenu are created.
        menuBuilder = onCreateBottomMenu(new MenuBuilder());
        if (menuBuilder != null) {
            MoreSubMenu moreSubMenu = _createMoreSubMenu();
            if (moreSubMenu != null)
                menuBuilder.add(moreSubMenu);
            _createBottomToolbar(menuBuilder);
        }
    }

    protected void _removeBottomViews()
    {
        _removeBottomToolbar();
    }

    private void _createBottomToolbar(@NonNull final MenuBuilder menuBuilder)
    {
        final TEEditorActivity context = TEApplication.getEditor();

        // At most one bottom container exists at a time.
        _removeBottomToolbar();

        bottomToolbarContainer = new LinearLayout(context);
        bottomToolbarContainer.setGravity(Gravity.CENTER);
        bottomToolbarContainer.setBackgroundColor(Color.WHITE);
        // A clickable container consumes touches on its empty area, so they do not reach views
        // beneath it.
        bottomToolbarContainer.setClickable(true);

        MenuToolbar menuToolbar = new MenuToolbar(context, false);
        menuToolbar.backIconRes = R.drawable.ic_close_gray_24dp;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        bottomToolbarContainer.addView(menuToolbar, lp);

        ViewGroup bottomContainer = context.getBottomContainer();

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.gravity = Gravity.CENTER;
        bottomContainer.addView(bottomToolbarContainer, lp2);

        menuToolbar.showMenuAsync(new MenuToolbar.MenuBuilderGetter() {
            @Override
            public MenuBuilder getMenuBuilder()
            {
                return menuBuilder;
            }
        }, true, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                conclude(false);
            }
        });
    }

    private void _removeBottomToolbar()
    {
        // Safe to call repeatedly; the field is nulled after removal.
        if (bottomToolbarContainer != null) {
            ViewGroup bottomContainer = TEApplication.getEditor().getBottomContainer();
            bottomContainer.removeView(bottomToolbarContainer);
            bottomToolbarContainer = null;
        }
    }

    @NonNull
    protected Tool _getResetTool()
    {
        // The reset tool is created without a reference layer, not from the current selection.
        return info.createTool(null); // Re-create the same type of tool
    }

    protected void _removeAllHandles()
    {
        Document document = getDocument();
        // Handles are removed from the document before the list is cleared; clearing first would
        // leave them drawn.
        document.removeDrawables(handles);
        handles.clear();
    }

    /* Getters and setters */

    /**
     * @return The info used to create this tool
     */
    public @NonNull I getInfo()
    {
        return info;
    }

    /**
     * @return Title to be shown in the tool's top toolbar
     */
    public @NonNull CharSequence getTitle()
    {
        try {
            return info.getTitle();
        } catch (Resources.NotFoundException e) {
            A.sendDebugEvent("Resource not found", "res=" + info.titleResName + " for this=" + this);
            // Rethrown as Error, so handlers catching Exception do not swallow it. The debug event
            // is sent first.
            throw new Error("Resource not found: res=" + info.titleResName + " for this=" + this, e);
        }
    }

    @DrawableRes
    private int getIconRes()
    {
        TEEditorActivity context = TEApplication.getEditor();
        return AH.getDrawableResourceId(context, info.iconResName);
    }

    /**
     * @return The context menu to be used in the <code>BottomContainer</code>
     */
    @Nullable
    protected MoreSubMenu _createMoreSubMenu()
    {
        MoreSubMenu moreSubMenu = new MoreSubMenu();

        ButtonMenu resetMenu = new ButtonMenu(getString(R.string.t_Reset), R.drawable.ic_backspace_black_24dp, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                reset();
                return true;
            }
        }, null);
        moreSubMenu.add(resetMenu);

        return moreSubMenu;
    }

    /* shared */

    /**
     * @return Whether this tool requires the user to conclude it (apply or cancel) before being allowed to interact with other tools.
     */
    public boolean isModal()
    {
        // While true, the default onTap() ignores taps, and the tool must be applied or cancelled
        // before other tools are used.
        return true;
    }

    /**
     * @param resId  String resource ID
     * @param params Parameters, if the resource has any
     * @return The string for the given <code>resId</code>
     */
    public static String getString(@StringRes int resId, Object... params)
    {
        return TEApplication.getEditor().getString(resId, params);
    }

    /**
     * @return Toolchain for the current editor window
     */
    public static @NonNull Toolchain getToolchain()
    {
        return TEApplication.getEditor().getToolchain();
    }

    /**
     * @return The currently selected texture tab
     */
    public static @NonNull TEApplicationTab getTab()
    {
        TEApplicationTab tab = TEApplication.getEditor().getSelectedTab();
        // With no selected tab this throws, and so do getDocument(), requestRender() and
        // executeUsync().
        if (tab == null)
            throw new TEApplication.NoSelectedTabFoundException();
        return tab;
    }

    /**
     * @return The document of the selected tab
     */
    public static @NonNull Document getDocument()
    {
        return getTab().getDocument();
    }

    /**
     * Request a redraw for the document.
     */
    public static void requestRender()
    {
        getDocument().requestRender();
    }

    /**
     * Executes a <code>Command</code> through the selected tab.
     */
    public static void executeUsync(final @NonNull Command command)
    {
        getTab().executeUsync(command);
    }

    /**
     * Close the tool. Remove it from the toolchain.
     */
    public void close()
    {
        getToolchain().removeFrom(this, DestroyReason.REMOVE);
    }

    /**
     * Close the tool, applying or cancelling it.
     *
     * @param apply If false, the Tool shouldn't be applied, but cancelled/reverted to the previous saved state.
     */
    public void conclude(boolean apply)
    {
        // removeFrom() is requested first, so onConclusion() runs after this tool was taken out of
        // the toolchain.
        getToolchain().removeFrom(this, apply ? DestroyReason.CONCLUDE_APPLY : DestroyReason.CONCLUDE_CANCEL);
        onConclusion(apply);
    }

    public void reset()
    {
        getToolchain().replaceCurrentTool(_getResetTool(), true);
    }

    /* Public*/
    @Override
    public void onTap(float viewX, float viewY)
    {
        // Modal tools ignore taps. A non-modal tool applies itself and only then changes the
        // selected layer, so the apply acts while the old layer is still selected. A tap on the
        // already selected layer does nothing.
        if (isModal()) // default behavior
            return;
        Document document = getDocument();
        Layer newSelectedLayer = document.getLayerAt(document.getCanvasX(viewX), document.getCanvasY(viewY));
        if (newSelectedLayer != document.getSelectedLayer()) {
            conclude(true);
            document.setSelectedLayer(newSelectedLayer);
            document.requestRender();
        }
    }

    @Override
    public void onDrag(float dx, float dy)
    {
        TRenderer document = getDocument();
        document.pan(dx, dy);
        document.requestRender();
    }

    @Override
    public void onPinch(float scale, float dx, float dy)
    {
        TRenderer document = getDocument();
        document.pinch(scale, dx, dy);
        document.requestRender();
    }

    @Override
    public void onDragEnd()
    {
    }

    public void addHandle(ToolHandle handle)
    {
        handles.add(handle);
        // Constraints are applied before the handle is added to the document, so its first render
        // is already constrained.
        handle.onApplyConstraints();
        Document document = getDocument();
        document.addDrawables(handle);
    }

    /* Notifications */
    @UiThread
    public void onCreate(@NonNull CreateReason reason)
    {
        // Only a normal open fades the toolbar in. RESET, REPLACE and INTERFACE_RECREATION show it
        // immediately.
        _createTopToolbar(reason == CreateReason.ADD);
        _recreateBottomView();
    }

    /**
     * Re-applies the constraints of all handles except <code>movedHandle</code> and requests a redraw.
     */
    @CallSuper
    @UiThread
    public void onRefresh(@Nullable ToolHandle movedHandle)
    {
        // The moved handle is skipped so its own drag position is kept. A null movedHandle
        // re-constrains every handle.
        for (ToolHandle handle : handles)
            if (handle != movedHandle)
                handle.onApplyConstraints();
        requestRender();
    }

    /**
     * Re-applies the constraints of all handles, re-renders the preview and requests a redraw, i.e. <code>onRefresh(null)</code>.
     */
    @UiThread
    public void refresh()
    {
        onRefresh(null);
    }

    /**
     * Cleanup, remove views, handles, menus, etc.
     */
    @UiThread
    public void onDestroy(@NonNull Tool.DestroyReason reason)
    {
        // Remove toolbars
        TEEditorActivity context = TEApplication.getEditor();
        // Only explicit closes (REMOVE, CONCLUDE_APPLY, CONCLUDE_CANCEL) fade out. QUICK_REMOVE,
        // RESET and REPLACE detach the toolbar at once. In the fade path topToolbar stays non-null
        // until the posted removal has run.
        if (topToolbar != null) {
            // "Fade-out" the toolbar when the tool is "closed" explicitly, otherwise instantly
            if (reason == DestroyReason.REMOVE || reason == DestroyReason.CONCLUDE_APPLY || reason == DestroyReason.CONCLUDE_CANCEL) {
                final Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                animation.setDuration(TOP_TOOLBAR_FADE_DURATION_MS);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        // Ignored
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                        // Ignored
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Removal is posted instead of done inside onAnimationEnd, so the view is
                        // not detached while the animation callback is still being dispatched for
                        // it. By then the editor may be gone, so it is looked up again and may be
                        // null.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run()
                            {
                                BaseActivity context = TEApplication.getEditorIfAny();
                                if (context != null)
                                    context.removeTopToolbar(topToolbar);
                                topToolbar = null;
                            }
                        });
                    }
                });
                TEApplication.getEditor().runOnUiThreadHandled(new Runnable() {
                    @Override
                    public void run()
                    {
                        topToolbar.startAnimation(animation);
                    }
                });
            } else {
                context.removeTopToolbar(topToolbar);
                topToolbar = null;
            }
        }

        _removeBottomViews();

        // Remove handles
        _removeAllHandles();

        TEApplicationTab tab = getTab();
        Document document = tab.getDocument();
        // Clears any layer override a subclass set, so the document draws its own layers again.
        document.setDrawOverrideLayers(null);
    }

    public static enum CreateReason
    {
        /**
         * Normal tool open scenario (enqueued in the toolchain)
         */
        ADD,

        /**
         * The tool is reset and recreated, and enqueued in the toolchain, replacing the previously enqueued tool
         */
        RESET,

        /**
         * This tool replaces another tool that's being removed from the toolchain
         */
        REPLACE,

        /**
         * The tool's interface is recreated (e.g. after screen orientation change)
         */
        INTERFACE_RECREATION
    }

    public static enum DestroyReason
    {
        /**
         * The tool is concluded upon an <code>apply</code> action of the user.
         */
        CONCLUDE_APPLY,

        /**
         * The tool is concluded upon a <code>cancel</code> action of the user.
         */
        CONCLUDE_CANCEL,

        /**
         * The tool is removed from the toolchain.
         */
        REMOVE,

        /**
         * The tool is removed without any cleaning up/restoring operations/checks.
         */
        QUICK_REMOVE,

        /**
         * The tool is replaced with another of the same type
         */
        RESET,

        /**
         * The tool was replaced with another tool
         */
        REPLACE
    }

    /* Private classes */
    public static abstract class Info<L extends Layer> implements java.io.Serializable
    {
        public static final long serialVersionUID = 407620133118000051L;

        @Nullable
        protected String titleResName;
        @Nullable
        String iconResName;
        @Nullable
        String analyticsLabel;
        @Nullable
        String analyticsAction;

        public String getTitle()
        {
            // Returns null when the Info was built with a title id of 0.
            return (titleResName == null ? null : getString(AH.getStringResourceId(TEApplication.getEditor(), titleResName)));
        }

        @DrawableRes
        public int getIconRes()
        {
            return AH.getDrawableResourceId(TEApplication.getEditor(), iconResName);
        }

        @NonNull
        public String getAnalyticsLabel()
        {
            if (analyticsLabel == null)
                throw new IllegalStateException();
            return analyticsLabel;
        }

        @NonNull
        public String getAnalyticsAction()
        {
            if (analyticsAction == null)
                throw new IllegalStateException();
            return analyticsAction;
        }

        /**
         * Create a new tool corresponding to this info instance using the provided <code>layer</code> as a starting (reference) point.
         *
         * @param layer Layer that may or may not be used as a reference to create the new <code>Tool</code>.
         * @return A <code>Tool</code> instance
         */
        @NonNull
        public abstract Tool createTool(@Nullable L layer);

        /**
         * Opens this <code>ToolInfo</code> for the given document.
         */
        public void open(@NonNull Document document)
        {
            if (!validate(document))
                return;
            // Unchecked cast; the selected layer may be null, and createTool() must accept that.
            L currentLayer = (L) document.getSelectedLayer();
            Tool tool = createTool(currentLayer);
            getToolchain().startExtra(tool);

            // Send analytics for using this tool
            if (this.analyticsLabel != null) {
                String label;
                if (this.analyticsLabel.contains("$labelOpt_"))
                    label = this.analyticsLabel.replace("$labelOpt_", "");
                else {
                    TEA.sendOptionsScreen(this.analyticsLabel);
                    label = "OpenOptions " + this.analyticsLabel;
                }
                TEA.sendToolOpenEvent(analyticsAction, label);
            }
        }

        /**
         * @return Whether this tools's requirements are matched and the tool is able to run
         */
        public boolean validate(@NonNull Document document)
        {
            return true;
        }

        /* Construction and initialization */
        public Info(@StringRes int titleResId, @DrawableRes int iconResId, @Nullable String analyticsLabel, @Nullable String analyticsAction)
        {
            // Entry names are stored instead of ids and resolved by name on each use; resource ids
            // are not stable across app builds, and Info is serialized. An id of 0 means "none"
            // and leaves the name null.
            this.titleResName = (titleResId == 0 ? null : AH.getResourceEntryName(TEApplication.getEditor(), titleResId));
            this.iconResName = (iconResId == 0 ? null : AH.getResourceEntryName(TEApplication.getEditor(), iconResId));

            this.analyticsLabel = analyticsLabel;
            this.analyticsAction = analyticsAction;
        }
    }

    @UiThread
    protected void onTopToolbarCreated(@NonNull Toolbar topToolbar)
    {
    }
}
