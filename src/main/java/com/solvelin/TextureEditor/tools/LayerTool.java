/*
 * Shows the layer menu as a top toolbar, opened for one layer but acting on the document's
 * currently selected layer when an item is clicked. onCreate builds the toolbar, adjusts the edit
 * item to the selected layer's edit tool, hides debug items, and installs one click listener. That
 * listener dispatches on the item id inside the editor's runHandled. Some items run commands
 * through executeUsync, some change the layer directly, and the rest open a per-layer tool with
 * getToolchain().startExtra. The lifecycle callbacks flush pending layer drags before the tool
 * ends, before most commands, and before toolchain changes. They also reopen the menu whenever the
 * selection changes.
 */
package com.solvelin.TextureEditor.tools;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.commands.DeleteCommand;
import com.solvelin.TextureEditor.commands.DuplicateCommand;
import com.solvelin.TextureEditor.commands.MergeDownCommand;
import com.solvelin.TextureEditor.commands.MoveToCommand;
import com.solvelin.TextureEditor.commands.ReorderCommand;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ShapeLayer;
import com.solvelin.TextureEditor.documents.layers.TextLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.EditableLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.NoiseFilter;
import com.solvelin.TextureEditor.helpers.EditorHelper;
import com.solvelin.TextureEditor.tools.abstracts.LayerDragTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.appsupport.helper.DH;

import java.lang.ref.WeakReference;

/**
 * Layer menu: delete, reorder, merge down, duplicate, duplicate in new project, copy,
 * toggle visibility and entry points for the per-layer tools.
 */
class LayerTool extends LayerDragTool
  {
  private static final long serialVersionUID = -4352900518007143003L;

  /* tool */

  public static final Info<Layer> getNewInfo()
    {

    // The Info has a zero title resource and empty label strings, so only its icon and createTool
    // carry meaning for this menu.
    return new Info<Layer>(0, R.drawable.ic_layers_black_24dp, "", "")
      {
      private static final long serialVersionUID = -7321397358962976716L;

      @NonNull
      @Override
      public LayerTool createTool(@Nullable Layer layer)
        {
        // The menu cannot exist without a layer, so a null layer is rejected here rather than
        // producing a tool with a null field.
        if(layer == null) throw new IllegalArgumentException();
        return new LayerTool(layer);
        }
      };
    }

  /**
   * Each instance gets a fresh Info from getNewInfo, so the info used later by
   * onSelectedLayerChanged is this tool's own factory.
   */
  LayerTool(@NonNull Layer layer)
    {
    super(getNewInfo());
    this.layer = layer;
    }

  /* layer */

  @NonNull
  protected Layer layer;

  /* run */

  @Override
  public void onCreate(@NonNull CreateReason reason)
    {
    // The toolbar title is the layer's name, or an empty string when the name is null.
    TEEditorActivity editor = TEApplication.getEditor();

    // Info
    String title = layer.getName() != null ? layer.getName() : "";
    // The toolbar only animates in when the tool is created with the ADD reason; other creation
    // reasons show it without animation.
    final boolean animate = reason == CreateReason.ADD;
    _createTopToolbar(title, R.menu.layer, animate);

    // Hide item if sel layer not EditableLayer
    Menu menu = topToolbar.getMenu();
    MenuItem item = menu.findItem(R.id.actionEdit);
    Document doc = getDocument();
    // The edit item follows the document's selected layer, not the layer field. Only EditableLayer
    // instances keep it visible, with that layer's own edit tool icon.
    final Layer sel = doc.getSelectedLayer();
    if(sel instanceof EditableLayer)
      {
      EditableLayer el = (EditableLayer)sel;
      Info edit_info = el.getEditToolInfo();
      // In advanced mode the edit item sits in the dropdown, so it takes the dropdown tint
      // attribute instead of the action tint.
      int tint_color_attr = editor.isAdvanced() ? R.attr.drawableTintMenuDropdown : R.attr.drawableTintMenuAction; // set color in menu
      item.setIcon(DH.getAttrTintedDrawable(editor, edit_info.getIconRes(), tint_color_attr));
      }
    else item.setVisible(false);

    // Hide debug menu items
    int [] debug_ids = { R.id.actionDebug1, R.id.actionDebug2, R.id.actionDebug3 };
    // findItem returns null for ids absent from the inflated menu, so each debug item is checked
    // before it is hidden.
    for(int item_id : debug_ids)
      {
      MenuItem dbg_item = menu.findItem(item_id);
      if(dbg_item != null)
        dbg_item.setVisible(false);
      }

    // Btns
    topToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
      {
      @Override
      public boolean onMenuItemClick(MenuItem item)
        {
        // Every click is run through runHandled. onMenuItemClick reports the click as consumed,
        // even for ids with no branch.
        TEApplication.getEditor().runHandled(new Runnable()
          {
          @Override
          public void run()
            {
            TEEditorActivity editor = TEApplication.getEditor();
            Document doc = getDocument();
            // Editor, document and selection are read again at click time, so the action applies
            // to whatever is selected now rather than when the menu was built.
            final Layer sel = doc.getSelectedLayer();

            if(item.getItemId() == R.id.actionEdit)
              {
              // Only ShapeLayer and TextLayer start an edit tool; any other selected layer just
              // gets a render request.
              if(sel instanceof ShapeLayer)
                {
                getToolchain().startExtra(new ShapeTool((ShapeLayer)sel));
                TEA.sendLayerMenuEvent("Shape_tool");
                }
              else if(sel instanceof TextLayer)
                {
                getToolchain().startExtra(new TextTool((TextLayer)sel));
                TEA.sendLayerMenuEvent("Text_tool");
                }
              requestRender();
              }
            else if(item.getItemId() == R.id.actionDelete)
              {
              executeUsync(new DeleteCommand());
              TEA.sendLayerMenuEvent("Delete");
              }
            else if(item.getItemId() == R.id.actionBringToFront)
              {
              executeUsync(new ReorderCommand(ReorderCommand.Reorder.BRING_TO_FRONT));
              TEA.sendLayerMenuEvent("Bring_to_front");
              }
            else if(item.getItemId() == R.id.actionBringForward)
              {
              executeUsync(new ReorderCommand(ReorderCommand.Reorder.BRING_FORWARD));
              TEA.sendLayerMenuEvent("Bring_forward");
              }
            else if(item.getItemId() == R.id.actionSendBackward)
              {
              executeUsync(new ReorderCommand(ReorderCommand.Reorder.SEND_BACKWARD));
              TEA.sendLayerMenuEvent("Send_backward");
              }
            else if(item.getItemId() == R.id.actionSendToBack)
              {
              executeUsync(new ReorderCommand(ReorderCommand.Reorder.SEND_TO_BACK));
              TEA.sendLayerMenuEvent("Send_to_back");
              }
            else if(item.getItemId() == R.id.actionMergeLayers)
              {
              // toast if sel bottom lay
              if(doc.getLayers().indexOf(sel) > 0) executeUsync(new MergeDownCommand());
              else editor.toast(R.string.t_tool_MergeDown_no_layers_beneath_toast);
              TEA.sendLayerMenuEvent("Merge_down");
              }
            else if(item.getItemId() == R.id.actionDuplicate)
              {
              executeUsync(new DuplicateCommand(50, 50));
              TEA.sendLayerMenuEvent("Duplicate");
              }
            else if(item.getItemId() == R.id.actionDuplicateInNewProject)
              {
              // Dup lay, move it to the origin, add new tab
              doc.scheduleRunnable(new Runnable()
                {
                // This runs later, when the document runs its scheduled runnables, not during the
                // click. The duplicate is moved to 0,0 before a new tab is made from it.
                public void run()
                  {
                  final Layer dup = sel.duplicate(true);
                  dup.setLocation(0, 0);
                  // Adding the tab is handed back through runOnUiThreadHandled instead of being
                  // done inside the scheduled runnable.
                  TEApplication.getEditor().runOnUiThreadHandled(new Runnable()
                    {
                    public void run()
                      {
                      EditorHelper.addTab(dup);
                      }
                    });
                  }
                });
              doc.requestRender();
              }
            else if(item.getItemId() == R.id.actionCopy)
              {
              // The clipboard holds only a weak reference, so copying does not keep the layer
              // alive. PasteTool later finds null if the layer was collected.
              editor.copyLayerRef = new WeakReference<Layer>(sel);
              editor.toast(R.string.t_tool_Copy_copied);
              }
            else if(item.getItemId() == R.id.actionToggleVisibility)
              {
              // Visibility is flipped on the layer directly, not through executeUsync, so no
              // command is executed for it.
              sel.setVisible(!sel.getVisible());
              doc.requestRender();
              TEA.sendLayerMenuEvent("Toggle_visibility");
              }

            else if(item.getItemId() == R.id.actionAlign)
              {
              // This branch and the option-tool branches after it share one pattern. Each starts
              // an extra tool on the selection and records a menu event, an open-options event and
              // the options screen.
              getToolchain().startExtra(new AlignTool(sel));
              TEA.sendLayerMenuEvent("Align");
              TEA.sendLayerMenuEvent("OpenOptions Align");
              TEA.sendOptionsScreen("Align");
              }
            else if(item.getItemId() == R.id.actionProperties)
              {
              getToolchain().startExtra(new LayerPropertiesTool(sel));
              TEA.sendLayerMenuEvent("LayerProperties");
              TEA.sendLayerMenuEvent("OpenOptions LayerProperties");
              TEA.sendOptionsScreen("LayerProperties");
              }
            else if(item.getItemId() == R.id.actionFillArea)
              {
              getToolchain().startExtra(new FillTool(sel));
              TEA.sendLayerMenuEvent("FillArea");
              TEA.sendLayerMenuEvent("OpenOptions FillArea");
              TEA.sendOptionsScreen("FillArea");
              }

            else if(item.getItemId() == R.id.actionCrop)
              {
              getToolchain().startExtra(new CropTool(sel));
              TEA.sendLayerMenuEvent("Crop");
              TEA.sendLayerMenuEvent("OpenOptions Crop");
              TEA.sendOptionsScreen("Crop");
              }
            else if(item.getItemId() == R.id.actionSelect)
              {
              getToolchain().startExtra(new SelectTool(sel));
              TEA.sendLayerMenuEvent("Select");
              TEA.sendLayerMenuEvent("OpenOptions Select");
              TEA.sendOptionsScreen("Select");
              }
            else if(item.getItemId() == R.id.actionResize)
              {
              getToolchain().startExtra(new ResizeTool(sel));
              TEA.sendLayerMenuEvent("Resize");
              TEA.sendLayerMenuEvent("OpenOptions Resize");
              TEA.sendOptionsScreen("Resize");
              }
            else if(item.getItemId() == R.id.actionTransform)
              {
              getToolchain().startExtra(new TransformTool(sel));
              TEA.sendLayerMenuEvent("Transform");
              TEA.sendLayerMenuEvent("OpenOptions Transform");
              TEA.sendOptionsScreen("Transform");
              }
            else if(item.getItemId() == R.id.actionFlip)
              {
              getToolchain().startExtra(new FlipTool(sel));
              TEA.sendLayerMenuEvent("Flip");
              TEA.sendLayerMenuEvent("OpenOptions Flip");
              TEA.sendOptionsScreen("Flip");
              }
            else if(item.getItemId() == R.id.actionAutoCrop)
              {
              getToolchain().startExtra(new AutoCropTool(sel));
              TEA.sendLayerMenuEvent("AutoCrop");
              TEA.sendLayerMenuEvent("OpenOptions AutoCrop");
              TEA.sendOptionsScreen("AutoCrop");
              }
            else if(item.getItemId() == R.id.actionFilters)
              {
              // FiltersTool is the one option tool here built without the selected layer.
              getToolchain().startExtra(new FiltersTool());
              TEA.sendLayerMenuEvent("Filters");
              TEA.sendLayerMenuEvent("OpenOptions Filters");
              TEA.sendOptionsScreen("Filters");
              }
            else if(item.getItemId() == R.id.actionDraw)
              {
              getToolchain().startExtra(new DrawTool(sel));
              TEA.sendLayerMenuEvent("Draw");
              TEA.sendLayerMenuEvent("OpenOptions Draw");
              TEA.sendOptionsScreen("Draw");
              }
            else if(item.getItemId() == R.id.actionRotate)
              {
              getToolchain().startExtra(new RotateTool(sel));
              TEA.sendLayerMenuEvent("Rotate");
              TEA.sendLayerMenuEvent("OpenOptions Rotate");
              TEA.sendOptionsScreen("Rotate");
              }
            else if(item.getItemId() == R.id.actionEraser)
              {
              getToolchain().startExtra(new EraserTool(sel));
              TEA.sendLayerMenuEvent("Eraser");
              TEA.sendLayerMenuEvent("OpenOptions Eraser");
              TEA.sendOptionsScreen("Eraser");
              }
            else if(item.getItemId() == R.id.actionEraseArea)
              {
              getToolchain().startExtra(new EraseAreaTool(sel));
              TEA.sendLayerMenuEvent("EraseArea");
              TEA.sendLayerMenuEvent("OpenOptions EraseArea");
              TEA.sendOptionsScreen("EraseArea");
              }
            else if(item.getItemId() == R.id.actionDebug1)
              {
              // Deliberate crash for debugging
              int crash = 1 / 0;
              }
            else if(item.getItemId() == R.id.actionDebug2)
              {
              // The noise filter is added with fixed arguments. The debug title is then refreshed
              // so it reflects the new filter state.
              sel.addFilter(new NoiseFilter(0.25f, NoiseFilter.Distribution.UNIFORM.getId(), false, 1.0f));
              doc.requestRender();
              _updateAddFiltersTitle(sel);
              }
            else if(item.getItemId() == R.id.actionDebug3)
              {
              sel.clearFilters();
              doc.requestRender();
              _updateAddFiltersTitle(sel);
              }
            else if(item.getItemId() == R.id.actionMore)
              {
              // Refreshing the debug title when the overflow opens keeps its filter summary
              // current for the selection.
              _updateAddFiltersTitle(sel);
              }
            }
          });
        return true;
        }
      });
    }

  /**
   * Pending drags are applied before the selection is cleared and a render is requested.
   */
  @Override
  public void onConclusion(boolean render)
    {
    applyLayerDrags();

    getDocument().setSelectedLayer(null);
    requestRender();
    }

  /**
   * Closing here depends on the layer field, the layer the menu was opened for, not on the current
   * selection.
   */
  @Override
  public void onBeforeCommandExecution(@NonNull Command command)
    {
    // Flush pending drags before any command other than a move
    if(!(command instanceof MoveToCommand)) applyLayerDrags();

    // Close if the layer is no longer in the document
    if(!getDocument().getLayers().contains(layer)) close();
    }

  /**
   * Pending drags are committed before the base class handles the new toolchain.
   */
  @Override
  public void onToolchainChanged(@NonNull Toolchain _toolchain)
    {
    applyLayerDrags();

    super.onToolchainChanged(_toolchain);
    }

  @Override
  public void onSelectedLayerChanged(@Nullable Layer sel_layer)
    {
    close();

    // The menu is reopened only for a non-null selection, because createTool throws on null.
    if(sel_layer != null)
      getToolchain().startExtra(info.createTool(sel_layer));
    }

  @Override
  protected @DrawableRes int _getCloseIconRes()
    {
    // The close button shows a back arrow for this menu.
    return R.drawable.ic_arrow_back_black_24dp;
    }

  private void _updateAddFiltersTitle(@Nullable Layer sel)
    {
    // Does nothing before the toolbar exists or when the debug item or layer is missing.
    if(topToolbar == null) return;
    MenuItem dbg2 = topToolbar.getMenu().findItem(R.id.actionDebug2);
    if(dbg2 != null)
      if(sel != null)
        dbg2.setTitle("[DEBUG] Add Filters (" + sel.__getFiltersDebug() + ")");
    }

  /**
   * Left empty so the menu gets no apply item, since its actions take effect when clicked.
   */
  @Override
  protected void _addApplyMenuItem(@NonNull Toolbar topToolbar_arg)
    {}

  /**
   * Not modal, so this menu does not claim exclusive control the way a modal tool would.
   */
  @Override
  public boolean isModal()
    {
    return false;
    }
  }
