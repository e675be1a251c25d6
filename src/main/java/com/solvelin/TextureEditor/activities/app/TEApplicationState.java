/*
 * Holds per-application state on top of the tabbed base state: a Toolchain created with the state,
 * a save-dialog quality value, and the layers visibility the user last chose.
 */
package com.solvelin.TextureEditor.activities.app;

import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.tools.Toolchain;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseApplicationState;

public class TEApplicationState extends TabbedBaseApplicationState<TEApplicationTab> {
    private static final long serialVersionUID = -4568163150812030407L;

    private int saveDialogQualityValue;
    /**
     * Created together with the state, so getToolchain returns the same instance on every call.
     */
    private Toolchain toolchain = new Toolchain();

    /**
     * layers visibility as the user selected it last time<br>
     * null means never set
     */
    @Nullable
    private Boolean userManualLayersShow = null;

    public TEApplicationState() {
    }

    public Toolchain getToolchain() {
        return toolchain;
    }

    /*** USER MANUAL ***/

    @Nullable
    public Boolean getUserManualLayersShow() {
        return userManualLayersShow;
    }

    public void setUserManualLayersShow(@Nullable Boolean userManualLayersShow) {
        this.userManualLayersShow = userManualLayersShow;
    }

}
