/*
 * Edits a text layer through a hidden EditText laid over the document view, with the text's canvas
 * start point kept in anchorX and anchorY. Typing goes from the EditText into the layer. Every
 * bottom-menu option writes one layer property and calls refresh. onRefresh places the layer from
 * the anchor, then moves and sizes the EditText in view coordinates and redraws the wrap box.
 * While the wrap width is above 0, two handles drag the left and right wrap edges. onCreate sets
 * the anchor and builds the editor before the first refresh, and onDestroy removes the editor
 * before the layer is renamed.
 */
package com.solvelin.TextureEditor.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.TextLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.EditCustomLayerTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.TextureEditor.utils.FontInfo;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.appsupport.components.menu.AbstractSpinnerMenu;
import com.solvelin.appsupport.components.menu.ButtonMenu;
import com.solvelin.appsupport.components.menu.CheckMenu;
import com.solvelin.appsupport.components.menu.ColorMenu;
import com.solvelin.appsupport.components.menu.ListMenu;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.components.menu.MoreSubMenu;
import com.solvelin.appsupport.components.menu.SeekbarMenu;
import com.solvelin.appsupport.components.menu.SeekbarsSubMenu;
import com.solvelin.appsupport.components.menu.SubMenu;
import com.solvelin.appsupport.dialogs.ListPopupWindow;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.tengine.drawables.rectangleEdge.TAntSelectionDrawable;
import com.solvelin.tengine.renderer.TRenderer;
import com.zalvotec.helpers.Str;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Tool for a TextLayer, built on EditCustomLayerTool with TextLayer.State as the stored layer
 * state.
 */
public class TextTool extends EditCustomLayerTool<TextLayer, TextLayer.State>
{
	private static final long serialVersionUID = -2567681819022021317L;

	// saved
	private int anchorX, anchorY;
	/**
	 * Set by the Preview text check item; while true, the font list rows show the layer text in
	 * each font instead of the font name.
	 */
	private boolean fontPreviewText = false;

	// temp stored on drag
	private float dragAnchorX = Float.NaN, dragAnchorY;

	// temp stored
	@Nullable
	private transient ArrayAdapter<?> fontListAdapter;
	/**
	 * Exists only between onCreate and onDestroy; onRefresh gives it color 0, which is fully
	 * transparent, so only its caret and selection show over the rendered layer.
	 */
	private transient EditText editor;
	/**
	 * Outlines the text bounds; it is added to the document only while the wrap width is above 0,
	 * and removed again in _removeAllHandles.
	 */
	@Nullable
	private TAntSelectionDrawable wrapBox = new TAntSelectionDrawable();

	public static Tool.Info<TextLayer> getNewInfo()
	{
		return new Tool.Info<TextLayer>(R.string.t_Text, R.drawable.text_black_32dp, "Text", "main menu")
		{
			private static final long serialVersionUID = 5237893539664008998L;

			@Override
			public boolean validate(@NonNull Document document)
			{
				// If a non-text layer is selected, it is deselected so the tool does not receive
				// it; validation always passes.
				Layer l = document.getSelectedLayer();
				if(l != null && !(l instanceof TextLayer))
				{
					document.setSelectedLayer(null);
				}

				return true;
			}

			@Override @NonNull
			public TextTool createTool(@Nullable TextLayer l)
			{
				return new TextTool(l);
			}
		};
	}

	/**
	 * Each tool gets its own Info instance from getNewInfo.
	 */
	TextTool(@Nullable TextLayer layer) { super(getNewInfo(), layer); }

	public void notifyFontsListChanged()
	{
		// The adapter exists only after the font list popup has been opened; before that there is
		// nothing to notify.
		if(fontListAdapter != null)
		{
			// The names list is refilled in place, so the adapter, which holds the same list
			// object, sees the new entries.
			_updateFontNamesList();
			fontListAdapter.notifyDataSetChanged();
		}
	}

	@NonNull
	@Override
	public CharSequence getTitle()
	{
		// With no recorded original layer state, the title is the plain tool name; otherwise the
		// base class title is used.
		if(editLayerOriginalState == null)
			return getString(R.string.t_Text);
		else
			return super.getTitle();
	}

	@Override
	public void onCreate(@NonNull CreateReason reason)
	{
		super.onCreate(reason);

		// The anchor is the layer position plus the text offset inside the layer; for example, a
		// layer at x 100 with textX 8 gives anchorX 108.
		TextLayer.Measure ms = layer.measureSize();
		anchorX = layer.getX() + ms.textX;
		anchorY = layer.getY() + ms.textY;
		// The editor must exist before refresh, because onRefresh positions and styles it.
		_setupEditor();

		_recreateHandles();

		refresh();
	}

	// build buttons
	@SuppressLint("RtlHardcoded")
	@Nullable @Override
	public MenuBuilder onCreateBottomMenu(@NonNull final MenuBuilder builder)
	{
		final TEEditorActivity activity = TEApplication.getEditor();
		// Each option writes one layer property and then calls refresh, which re-places the layer,
		// the editor and the wrap box from the new measurements.
		return builder
			.add(new PixelsOpt(getString(R.string.t_Font_size), R.drawable.ic_format_size_black_24dp, layer.getTextSize(), 1, 500,
							   new OnChangedFloatListener()
			{
				@Override
				public void onChanged(float v)
				{
					layer.setTextSize(v);
					refresh();
				}
			}))
			.add(new ColorOpt(getString(R.string.t_Color), R.drawable.ic_format_color_text_black_24dp, layer.getTextColor(),
							  new ColorMenu.OnColorChangedListener()
			{
				@Override
				public void onChanged(int newColor, boolean fromUser)
				{
					layer.setTextColor(newColor);
					refresh();
				}
			}))
			.add(new ListMenu(activity, getString(R.string.t_Font), R.drawable.ic_font_download_black_24dp, new ListMenu.OnCreateListListener()
			{
				@Override
				public ArrayAdapter<?> getAdapter(final ListPopupWindow lpw)
				{
					lpw.setWidth(AH.px(TEApplication.getEditor(), 200));
					final AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
						{
							// The names list and the row views both come from the editor's font
							// info list, so the same position picks the same font in both.
							String fontName = _updateFontNamesList().get(position);
							layer.setFontName(fontName);
							refresh();
							lpw.dismiss();

							TEA.sendFontSelectionEvent(fontName);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) { }
					};

					// The list must be filled before the adapter is built, because the adapter
					// wraps this exact list object.
					_updateFontNamesList();
					fontListAdapter = new ArrayAdapter<String>(TEApplication.getEditor(), android.R.layout.simple_spinner_item, fontNamesList)
					{
						@NonNull @Override
						public View getView(final int position, View convertView, @NonNull ViewGroup parent)
						{
							final TEEditorActivity activity = TEApplication.getEditor();
							// Views are recycled: a row TextView is built and styled only when no
							// convertView is passed in; text and typeface are set on every bind.
							if(convertView == null)
							{
								TextView tv = new TextView(activity);
								convertView = tv;
								tv.setBackgroundResource(R.drawable.abc_list_selector_holo_light);
								tv.setTextSize(22);
								int paddingH = AH.px(activity, 16);
								int paddingV = AH.px(activity, 8);
								tv.setPadding(paddingH, paddingV, paddingH, paddingV);
								tv.setClickable(false); //enable item click in ListView
								tv.setFocusable(false); //focus is in the popup listview
								tv.setFocusableInTouchMode(false); //focus is in the popup listview
							}
							final TextView textView = (TextView) convertView;

							// Looks up the font by row position in the editor's font info list,
							// which matches the order of fontNamesList.
							final FontInfo fi = TEApplication.getEditor().getFontInfosList().get(position);

							// to clear main menu on view click
							textView.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// A row click goes straight to the selection handler, which
									// does not read the parent argument, so null is passed.
									onItemSelectedListener.onItemSelected(null, textView, position, 0);
								}
							});

							// update typeface
							if(!fi.getName().equals(textView.getText()))
								textView.setTypeface(fi.tryGetTypeface());

							// update text/preview text
							if(fontPreviewText && !Str.isWhitespace(layer.getText()))
							{
								// In preview mode the row shows the layer text, so the name check
								// above rarely matches and the typeface is reapplied on each bind.
								textView.setText(layer.getText());
								textView.setEllipsize(TextUtils.TruncateAt.END);
								textView.setMaxLines(3);
							}
							else
							{
								// Name mode shows one line with no ellipsis.
								textView.setText(fi.getName());
								textView.setEllipsize(null);
								textView.setMaxLines(1);
							}

							return textView;
						}
					};
					return fontListAdapter;
				}
			}, null))
			.add(new SubMenu(getString(R.string.t_Text_format), R.drawable.ic_format_bold_black_24dp)
				.add(new CheckMenu(getString(R.string.t_Bold), R.drawable.ic_format_bold_black_24dp, layer.getBold(), new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// The layer takes the item's checked state; the other format toggles
						// follow the same pattern.
						layer.setBold(item.isChecked());
						refresh();
						TEA.sendOptionsMenuEvent("Bold");
						return true;
					}
				}, null))
				.add(new CheckMenu(getString(R.string.t_Italic), R.drawable.ic_format_italic_black_24dp, layer.getItalic(), new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						layer.setItalic(item.isChecked());
						refresh();
						TEA.sendOptionsMenuEvent("Italic");
						return true;
					}
				}, null))
				.add(new CheckMenu(getString(R.string.t_Underline), R.drawable.ic_format_underlined_black_24dp, layer.getUnderline(), new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						layer.setUnderline(item.isChecked());
						refresh();
						TEA.sendOptionsMenuEvent("Underline");
						return true;
					}
				}, null))
				.add(new CheckMenu(getString(R.string.t_Strike_through), R.drawable.ic_format_strikethrough_black_24dp, layer.getStrikethrough(), new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						layer.setStrikethrough(item.isChecked());
						refresh();
						TEA.sendOptionsMenuEvent("strikethru");
						return true;
					}
				}, null))
			)
			.add(new AbstractSpinnerMenu<Integer>(getString(R.string.t_Align), R.drawable.ic_format_align_left_black_24dp, layer.getAlignment())
					 .add(getString(R.string.t_Left), Gravity.LEFT, R.drawable.ic_format_align_left_black_24dp)
					 .add(getString(R.string.t_Center), Gravity.CENTER, R.drawable.ic_format_align_center_black_24dp)
					 .add(getString(R.string.t_Right), Gravity.RIGHT, R.drawable.ic_format_align_right_black_24dp)
					 .setOnItemSelectedListener(new AbstractSpinnerMenu.OnItemSelectedListener<Integer>()
			{
				@Override
				public void onItemSelected(int position, @NonNull Integer selected)
				{
					// The selected value is the Gravity constant registered for that entry.
					layer.setAlignment(selected);
					refresh();
				}
			}))
			.add(new SubMenu(getString(R.string.t_Shadow), R.drawable.ic_photo_library_black_24dp)
				.add(new CheckMenu(getString(R.string.t_Cast_shadow), R.drawable.ic_visibility_black_24dp, layer.getCastShadow(),
								   new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						layer.setCastShadow(item.isChecked());
						refresh();
						return true;
					}
				}, null))
				.add(new SeekbarMenu(getString(R.string.t_Shadow_size), R.drawable.ic_size_black_24dp, activity, layer.getShadowRadius(),
									 0.01, .5, false, 0x2000, null, new SeekbarMenu.OnChangedListener()
				{
					@Override
					public void onChanged(double v)
					{
						layer.setShadowRadius((float) v);
						refresh();
					}
				}))
				.add(new ColorOpt(getString(R.string.t_Shadow_color), R.drawable.ic_format_color_text_black_24dp, layer.getShadowColor(),
								  new ColorMenu.OnColorChangedListener()
				{
					@Override
					public void onChanged(int newColor, boolean fromUser)
					{
						layer.setShadowColor(newColor);
						refresh();
					}
				}))
				.add(new SeekbarsSubMenu(getString(R.string.t_Shadow_position), R.drawable.ic_gps_fixed_black_24dp)
					.add(new SeekbarMenu(getString(R.string.t_Shadow_X), R.drawable.ic_swap_horiz_black_24dp, activity, layer.getShadowOffsetX(),
										 -4, 4, true, 0, null, new SeekbarMenu.OnChangedListener()
					{
						@Override
						public void onChanged(double v)
						{
							// The X slider changes only the X offset and keeps the current Y
							// offset; the Y slider below does the reverse.
							layer.setShadowOffset((float) v, layer.getShadowOffsetY());
							refresh();
						}
					}))
					.add(new SeekbarMenu(getString(R.string.t_Shadow_Y), R.drawable.ic_swap_vert_black_24dp, activity, layer.getShadowOffsetY(),
										 -4, 4, true, 0, null, new SeekbarMenu.OnChangedListener()
					{
						@Override
						public void onChanged(double v)
						{
							layer.setShadowOffset(layer.getShadowOffsetX(), (float) v);
							refresh();
						}
					}))
				)
			)
			.add(new MoreSubMenu()
				.add(new SubMenu(getString(R.string.t_Font_options), R.drawable.ic_font_download_black_24dp)
					.add(new CheckMenu(getString(R.string.t_Preview_text), R.drawable.ic_visibility_black_24dp,
									   R.drawable.ic_visibility_off_black_24dp, false, new MenuItem.OnMenuItemClickListener()
					{
						@Override
						public boolean onMenuItemClick(MenuItem item)
						{
							// Only the flag changes; the font rows pick it up the next time they
							// are bound.
							fontPreviewText = item.isChecked();
							return false;
						}
					}, null))
					.add(new ButtonMenu(getString(R.string.t_Custom_font), R.drawable.ic_file_upload_black_24dp,
										new MenuItem.OnMenuItemClickListener()
					{
						@Override
						public boolean onMenuItemClick(MenuItem item)
						{
							TEApplication.getEditor().startFontBrowseIntent();
							return true;
						}
					}, null)
					)
				)
				.add(new PercentOpt(getString(R.string.t_Line_spacing), R.drawable.ic_format_line_spacing_black_24dp, layer.getLineSpacing(), .1f, 5.0f, new OnChangedFloatListener()
				{
					@Override
					public void onChanged(float v)
					{
						// The percent option bounds line spacing to 0.1 through 5.0.
						layer.setLineSpacing(v);
						refresh();
					}
				}))
				.add(new CheckMenu(getString(R.string.t_Auto_fit), R.drawable.ic_autocrop_black_24dp, R.drawable.ic_autocrop_black_24dp, layer.getWrapWidth() == 0, new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// Turning auto-fit off starts the wrap box at the measured width, so the
						// text keeps its layout. Handles are rebuilt because they exist only while the
						// wrap width is above 0.
						layer.setWrapWidth(item.isChecked() ? 0 : layer.measureSize().width);
						_recreateHandles();
						refresh();
						TEA.sendOptionsMenuEvent("Autofit");
						return false;
					}
				}, null))
			)
			;
	}

	@Override
	public void onRefresh(@Nullable ToolHandle sourceHandle)
	{
		TRenderer document = getDocument();
		TextLayer.Measure ms = layer.measureSize();
		// place the layer so that its text starts at the anchor
		layer.setLocation(Math.round(anchorX) - ms.textX, Math.round(anchorY) - ms.textY);

		// Copies the layer state onto the editor so it mirrors the layer before it is sized and
		// positioned.
		layer.getState().applyTo(editor);

		// editor pos/size
		int wrapWidth = layer.getWrapWidth();
		// A wrap width in canvas pixels is converted to view pixels. A width of 0 (auto-fit) lets
		// the editor grow with its text.
		int width = wrapWidth > 0 ? Math.round(document.getViewSizeX_v(wrapWidth)) : ViewGroup.LayoutParams.WRAP_CONTENT;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margins subtract padding so the editor's text origin lands on the anchor. For
		// example, anchor view x 300 with padding 12 gives leftMargin 288.
		lp.leftMargin = Math.round(document.getViewX_vv(Math.round(anchorX)) - editor.getPaddingLeft());
		lp.topMargin = Math.round(document.getViewY_vv(Math.round(anchorY)) - editor.getPaddingTop());
		editor.setLayoutParams(lp);

		// editor size
		editor.setTextSize(document.getViewSizeY_v(layer.getTextSize()));

		// hide editor text
		editor.setTextColor(0);
		// Clears any shadow so nothing of the editor's own text is drawn.
		editor.getPaint().clearShadowLayer();

		editor.invalidate();

		// The base refresh runs after the layer has been moved to its new location.
		super.onRefresh(sourceHandle);

		{
			if(wrapBox != null)
			{
				TextLayer.Measure m = layer.measureSize();
				// The box is measured again after the base refresh, in canvas coordinates. For
				// example, anchor (108, 50) with text 200 by 40 gives Rect(108, 50, 308, 90).
				wrapBox.setRect(new Rect(anchorX, anchorY, anchorX + m.textWidth, anchorY + m.textHeight));
			}
		}
	}

	@Override
	public void onDestroy(@NonNull DestroyReason reason)
	{
		// The editor is detached and the keyboard closed before the layer is renamed from its
		// text, as the comment below requires.
		getTab().getDocumentView().removeView(editor);
		_hideKeyboard();
		// after hide keyboard
		layer.renameToUserTextOnFirstApply();
		super.onDestroy(reason);
	}

	@Override
	public void onTap(float x, float y)
	{
		// The tap point is tested against the editor's bounds in its parent's coordinates, so taps
		// elsewhere leave the editor hidden.
		Rect hitRect = new Rect();
		editor.getHitRect(hitRect);
		if(new RectF(hitRect).contains(x, y))
		{
			// editor show()
			editor.setVisibility(View.VISIBLE);
			editor.requestFocus();
			// select all text
			editor.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Posting runs selectAll after this method returns, so the synthetic touch
					// below, which places a cursor, does not undo the selection.
					editor.selectAll();
				}
			});

			// touch inside editor
			x -= editor.getX();
			y -= editor.getY();
			// x and y are shifted into editor-local coordinates, and a down/up pair is fed
			// straight to the editor as if the user had tapped it.
			_sendTouchEvent(editor, MotionEvent.ACTION_DOWN, x, y);
			_sendTouchEvent(editor, MotionEvent.ACTION_UP, x, y);
			refresh();
		}
	}

	@Override
	public void onDrag(float x, float y)
	{
		TRenderer document = getDocument();
		// NaN marks that no drag is in progress; the first drag call seeds the float accumulator
		// from the integer anchor.
		if(Float.isNaN(dragAnchorX))
		{
			dragAnchorX = anchorX;
			dragAnchorY = anchorY;
		}
		// View-space deltas are converted to canvas size and summed in floats, so small moves are
		// not lost to rounding. For example, from 100, steps of 0.4 give 100.4, 100.8 and 101.2,
		// which round to anchors 100, 101 and 101.
		dragAnchorX += document.getCanvasSizeX(x);
		dragAnchorY += document.getCanvasSizeY(y);
		anchorX = Math.round(dragAnchorX);
		anchorY = Math.round(dragAnchorY);
		refresh();
	}

	/**
	 * Resetting to NaN makes the next drag reseed from the current anchor, which handles may have
	 * moved in between.
	 */
	@Override
	public void onDragEnd()
	{
		// reset temp

		dragAnchorX = dragAnchorY = Float.NaN;
	}

	@Override
	public void onPinch(float scale, float dx, float dy)
	{
		super.onPinch(scale, dx, dy);

		// Refresh after the base pinch so the editor follows the new zoom.
		refresh();
	}

	/**
	 * Default serialization; the transient editor, adapter and names list are not written and are
	 * null after reading.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
	}

	@Override @NonNull
	protected TextLayer _createNewLayer()
	{
		TextLayer l = new TextLayer(getString(R.string.t_tool_Text_new_text));
		// some width for default text
		TextLayer.Measure m = l.measureSize();
		// A new layer starts with a wrap box 1.25 times its measured width, for example 160
		// becomes 200, so the wrap handles appear at once.
		l.setWrapWidth((int) (m.width * 1.25));
		return l;
	}

	@Override
	protected void _removeAllHandles()
	{
		super._removeAllHandles();

		// The wrap box is a document drawable, not a handle, so it is removed here as well.
		if(wrapBox != null)
			getDocument().removeDrawables(wrapBox);
	}

	@Override
	protected void _sendAnalyticsEventOnToolApply()
	{
		super._sendAnalyticsEventOnToolApply();
		// Adds the layer's font name to the base apply event.
		TEA.sendFontAppliedEvent(layer.getFontName());
	}

	private void _recreateHandles()
	{
		// Clearing first lets this method run repeatedly without duplicating handles or the wrap
		// box.
		_removeAllHandles();

		// Handles and the box exist only while the wrap width is above 0; in auto-fit mode there
		// is no edge to drag.
		if(layer.getWrapWidth() > 0)
		{
			getDocument().addDrawables(wrapBox);

			// left border
			addHandle(new ToolHandle()
			{
				private static final long serialVersionUID = 5101427288657121205L;

				@Override
				public void onUpdateConstraints(float x, float y)
				{
					int wrapWidth = layer.getWrapWidth();
					// keep at least 1px of wrap width
					int newAnchorX = Math.min(Math.round(x), anchorX + wrapWidth - 1);
					// moving the left edge keeps the right edge in place
					layer.setWrapWidth(wrapWidth + anchorX - newAnchorX);
					anchorX = newAnchorX;
				}

				@Override
				public void onApplyConstraints()
				{
					// The left handle sits on the left wrap edge at the vertical center of the
					// text.
					_setXY(anchorX, _centerY());
				}
			});

			// right border
			addHandle(new ToolHandle()
			{
				private static final long serialVersionUID = -904601278313120075L;

				@Override
				public void onUpdateConstraints(float x, float y)
				{
					// moving right, keep at least 1px of wrap width
					int newwrapRight = Math.max(Math.round(x), anchorX + 1);
					layer.setWrapWidth(newwrapRight - anchorX);
				}

				@Override
				public void onApplyConstraints()
				{
					// The right handle sits at anchorX plus the wrap width, at the vertical center
					// of the text.
					_setXY(anchorX + layer.getWrapWidth(), _centerY());
				}
			});
		}
	}

	private void _hideKeyboard()
	{
		// force close keyboard
		final Activity activity = TEApplication.getEditor();
		// The keyboard is hidden through the focused view's window token; if nothing has focus,
		// nothing is done.
		View v = activity.getCurrentFocus();
		if(v != null)
		{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * One list instance is reused across rebuilds because the font adapter keeps a reference to
	 * it.
	 */
	@Nullable
	private transient List<String> fontNamesList;

	private List<String> _updateFontNamesList()
	{
		if(fontNamesList == null)
			fontNamesList = new ArrayList<String>();
		else
			fontNamesList.clear();
		for(FontInfo fi : TEApplication.getEditor().getFontInfosList())
			fontNamesList.add(fi.getName());

		return fontNamesList;
	}

	private void _sendTouchEvent(View view, int action, float x, float y)
	{
		long time = SystemClock.uptimeMillis();
		// Both timestamps are the current uptime, with meta state 0; the event is handled
		// synchronously and then recycled.
		MotionEvent me = MotionEvent.obtain(time, time, action, x, y, 0);
		view.onTouchEvent(me);
		me.recycle();
	}

	private void _setupEditor()
	{
		editor = new AppCompatEditText(TEApplication.getEditor())
		{
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event)
			{
				// for key back pressed releasing
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					if(event.getAction() == KeyEvent.ACTION_UP)
					{
						// Back released while typing hides the editor but leaves it attached, so a
						// later tap on it shows it again; the super call still handles the key as
						// usual.
						editor.setVisibility(INVISIBLE);
					}

				return super.onKeyPreIme(keyCode, event);
			}
		};
		// Stops the keyboard from switching to a fullscreen extract editor, which would cover the
		// document.
		editor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// These layout params hold only until the first refresh, which replaces them with
		// FrameLayout params.
		editor.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editor.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				final String text = s.toString();
				// Each change copies the whole text into the layer.
				layer.setText(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s)
			{
				// Refresh after the edit is applied, because the text size, and so the layer
				// location and wrap box, may have changed.
				refresh();
			}
		});

		// The editor stays invisible until a tap inside its bounds shows it.
		editor.setVisibility(View.INVISIBLE);

		// Attached to the document view here and detached in onDestroy.
		getTab().getDocumentView().addView(editor);
	}

	/**
	 * The vertical middle of the text in canvas units; for example, anchorY 50 with textHeight 40
	 * gives 70.
	 */
	private float _centerY() { return anchorY + layer.measureSize().textHeight / 2f; }
}
