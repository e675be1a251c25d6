/*
 * Builds, once when the class is first loaded, the fixed set of shortcut pages shown in the
 * shortcut bars. TOOLS_GROUP holds pages of ToolShortcut entries that open editing tools on click,
 * and FILTERS_GROUPS holds pages of FilterShortcut entries. Each ShortcutGroup pairs a string
 * resource, a drawable and a plain name with its shortcuts. ShortcutsListAdapter turns one of
 * these arrays into pager pages, one per group, and ShortcutsListFragment lists the visible
 * shortcuts of a group in the order written here. Each Tool.Info comes from a single getNewInfo()
 * call made during static initialization, so every page built from these arrays shares the same
 * info objects.
 */
package com.solvelin.TextureEditor.tools.shortcuts;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.tools.AutoCropTool;
import com.solvelin.TextureEditor.tools.CameraTool;
import com.solvelin.TextureEditor.tools.CropTool;
import com.solvelin.TextureEditor.tools.DrawTool;
import com.solvelin.TextureEditor.tools.EmptyLayerTool;
import com.solvelin.TextureEditor.tools.EraseAreaTool;
import com.solvelin.TextureEditor.tools.EraserTool;
import com.solvelin.TextureEditor.tools.FillTool;
import com.solvelin.TextureEditor.tools.FramesTool;
import com.solvelin.TextureEditor.tools.GalleryTool;
import com.solvelin.TextureEditor.tools.PasteTool;
import com.solvelin.TextureEditor.tools.SearchTool;
import com.solvelin.TextureEditor.tools.SelectTool;
import com.solvelin.TextureEditor.tools.ShapeTool;
import com.solvelin.TextureEditor.tools.StickersTool;
import com.solvelin.TextureEditor.tools.TextTool;
import com.solvelin.TextureEditor.tools.TransformTool;
import com.solvelin.TextureEditor.tools.WebBrowserTool;
import com.solvelin.TextureEditor.tools.filters.BlockTool;
import com.solvelin.TextureEditor.tools.filters.BoxBlurTool;
import com.solvelin.TextureEditor.tools.filters.BulgeTool;
import com.solvelin.TextureEditor.tools.filters.BumpTool;
import com.solvelin.TextureEditor.tools.filters.ChannelMixTool;
import com.solvelin.TextureEditor.tools.filters.ChromeKeyTool;
import com.solvelin.TextureEditor.tools.filters.ColorHalftoneTool;
import com.solvelin.TextureEditor.tools.filters.ContourTool;
import com.solvelin.TextureEditor.tools.filters.CorrectTool;
import com.solvelin.TextureEditor.tools.filters.CrystallizeTool;
import com.solvelin.TextureEditor.tools.filters.CurlTool;
import com.solvelin.TextureEditor.tools.filters.DespeckleTool;
import com.solvelin.TextureEditor.tools.filters.DiffuseTool;
import com.solvelin.TextureEditor.tools.filters.DiffusionTool;
import com.solvelin.TextureEditor.tools.filters.DilateTool;
import com.solvelin.TextureEditor.tools.filters.DissolveTool;
import com.solvelin.TextureEditor.tools.filters.EmbossTool;
import com.solvelin.TextureEditor.tools.filters.ErodeAlphaTool;
import com.solvelin.TextureEditor.tools.filters.ErodeTool;
import com.solvelin.TextureEditor.tools.filters.ExposureTool;
import com.solvelin.TextureEditor.tools.filters.FadeTool;
import com.solvelin.TextureEditor.tools.filters.FeedbackTool;
import com.solvelin.TextureEditor.tools.filters.FlareTool;
import com.solvelin.TextureEditor.tools.filters.FourColorTool;
import com.solvelin.TextureEditor.tools.filters.GainTool;
import com.solvelin.TextureEditor.tools.filters.GammaTool;
import com.solvelin.TextureEditor.tools.filters.GaussianTool;
import com.solvelin.TextureEditor.tools.filters.GlintTool;
import com.solvelin.TextureEditor.tools.filters.GlowTool;
import com.solvelin.TextureEditor.tools.filters.GradientTool;
import com.solvelin.TextureEditor.tools.filters.GrayscaleTool;
import com.solvelin.TextureEditor.tools.filters.HSVAdjustTool;
import com.solvelin.TextureEditor.tools.filters.HighPassTool;
import com.solvelin.TextureEditor.tools.filters.InvertAlphaTool;
import com.solvelin.TextureEditor.tools.filters.InvertTool;
import com.solvelin.TextureEditor.tools.filters.KaleidoscopeTool;
import com.solvelin.TextureEditor.tools.filters.LaplaceTool;
import com.solvelin.TextureEditor.tools.filters.LevelsTool;
import com.solvelin.TextureEditor.tools.filters.LifeTool;
import com.solvelin.TextureEditor.tools.filters.LookupTool;
import com.solvelin.TextureEditor.tools.filters.MapColorsTool;
import com.solvelin.TextureEditor.tools.filters.MarbleTexTool;
import com.solvelin.TextureEditor.tools.filters.MarbleTool;
import com.solvelin.TextureEditor.tools.filters.MaskTool;
import com.solvelin.TextureEditor.tools.filters.MaximumTool;
import com.solvelin.TextureEditor.tools.filters.MedianTool;
import com.solvelin.TextureEditor.tools.filters.MinimumTool;
import com.solvelin.TextureEditor.tools.filters.MotionBlurTool;
import com.solvelin.TextureEditor.tools.filters.NoiseTool;
import com.solvelin.TextureEditor.tools.filters.OffsetTool;
import com.solvelin.TextureEditor.tools.filters.OilTool;
import com.solvelin.TextureEditor.tools.filters.OpacityTool;
import com.solvelin.TextureEditor.tools.filters.OutlineTool;
import com.solvelin.TextureEditor.tools.filters.PerspectiveTool;
import com.solvelin.TextureEditor.tools.filters.PinchTool;
import com.solvelin.TextureEditor.tools.filters.PlasmaTool;
import com.solvelin.TextureEditor.tools.filters.PolarTool;
import com.solvelin.TextureEditor.tools.filters.PosterizeTool;
import com.solvelin.TextureEditor.tools.filters.PremultiplyTool;
import com.solvelin.TextureEditor.tools.filters.RGBAdjustTool;
import com.solvelin.TextureEditor.tools.filters.RaysTool;
import com.solvelin.TextureEditor.tools.filters.ReduceNoiseTool;
import com.solvelin.TextureEditor.tools.filters.RescaleTool;
import com.solvelin.TextureEditor.tools.filters.RippleTool;
import com.solvelin.TextureEditor.tools.filters.SepiaTool;
import com.solvelin.TextureEditor.tools.filters.ShadowTool;
import com.solvelin.TextureEditor.tools.filters.SharpenTool;
import com.solvelin.TextureEditor.tools.filters.ShearTool;
import com.solvelin.TextureEditor.tools.filters.SparkleTool;
import com.solvelin.TextureEditor.tools.filters.SwimTool;
import com.solvelin.TextureEditor.tools.filters.SphereTool;
import com.solvelin.TextureEditor.tools.filters.StampTool;
import com.solvelin.TextureEditor.tools.filters.TextureTool;
import com.solvelin.TextureEditor.tools.filters.ThresholdTool;
import com.solvelin.TextureEditor.tools.filters.TileTool;
import com.solvelin.TextureEditor.tools.filters.TritoneTool;
import com.solvelin.TextureEditor.tools.filters.TwirlTool;
import com.solvelin.TextureEditor.tools.filters.UnpremultiplyTool;
import com.solvelin.TextureEditor.tools.filters.UnsharpTool;
import com.solvelin.TextureEditor.tools.filters.WaterTool;
import com.solvelin.TextureEditor.tools.filters.WeaveTool;
import com.solvelin.TextureEditor.tools.filters.WoodTool;

/**
 * Both arrays are static data with nothing computed per call. Every getNewInfo() runs while the
 * class initializes, so if one of them throws, class initialization fails, and so does every later
 * access to either array.
 */
public class Shortcuts {

	/**
	 * Two tool pages: Add with ten shortcuts, from StickersTool through EmptyLayerTool, and Modify
	 * with eight, from TransformTool through AutoCropTool. ToolShortcut.isVisible() returns true,
	 * so all eighteen appear. An adapter over this array reports getCount() 2 and maps position 0
	 * to Add. These shortcuts are later put into fragment arguments with putSerializable, so any
	 * entry added here has to stay serializable for that Bundle to be saved.
	 */
	public static final ShortcutGroup[] TOOLS_GROUP = new ShortcutGroup[] {
		new ShortcutGroup(R.string.t_Add, R.drawable.ic_add_black_24dp, "Add", // ADD
			new ToolShortcut<>(StickersTool.getNewInfo()),
			new ToolShortcut<>(FramesTool.getNewInfo()),
			new ToolShortcut<>(TextTool.getNewInfo()),
			new ToolShortcut<>(SearchTool.getNewInfo()),
			new ToolShortcut<>(GalleryTool.getNewInfo()),
			new ToolShortcut<>(ShapeTool.getNewInfo()),
			new ToolShortcut<>(CameraTool.getNewInfo()),
			new ToolShortcut<>(WebBrowserTool.getNewInfo()),
			new ToolShortcut<>(PasteTool.getNewInfo()),
			new ToolShortcut<>(EmptyLayerTool.getNewInfo())
		),
		new ShortcutGroup(R.string.t_Modify, R.drawable.ic_crop_black_24dp, "Modify", // Modify
			new ToolShortcut<>(TransformTool.getNewInfo()),
			new ToolShortcut<>(CropTool.getNewInfo()),
			new ToolShortcut<>(SelectTool.getNewInfo()),
			new ToolShortcut<>(FillTool.getNewInfo()),
			new ToolShortcut<>(DrawTool.getNewInfo()),
			new ToolShortcut<>(EraserTool.getNewInfo()),
			new ToolShortcut<>(EraseAreaTool.getNewInfo()),
			new ToolShortcut<>(AutoCropTool.getNewInfo())
		)
	};

	/**
	 * Eight filter pages in this order: Colors (10), Light (11), Focus (8), Opacity (8), Drawing
	 * (12), Deform (13), Material (11) and Other (9), 82 shortcuts in all. An adapter over this
	 * array reports getCount() 8, and position 5 gives the Deform page, which starts with
	 * KaleidoscopeTool. How many entries of a page actually appear depends on
	 * FilterShortcut.isVisible(). Within a group, items are listed in the order written here, so
	 * moving a line here moves it in the bar.
	 */
	public static final ShortcutGroup[] FILTERS_GROUPS = new ShortcutGroup[] {
		new ShortcutGroup(R.string.t_Colors, R.drawable.ic_palette_black_24dp, "Colors", // Colors
			new FilterShortcut<>(CorrectTool.getNewInfo()),
			new FilterShortcut<>(HSVAdjustTool.getNewInfo()),
			new FilterShortcut<>(RGBAdjustTool.getNewInfo()),
			new FilterShortcut<>(LookupTool.getNewInfo()),
			new FilterShortcut<>(GrayscaleTool.getNewInfo()),
			new FilterShortcut<>(ChannelMixTool.getNewInfo()),
			new FilterShortcut<>(FourColorTool.getNewInfo()),
			new FilterShortcut<>(TritoneTool.getNewInfo()),
			new FilterShortcut<>(SepiaTool.getNewInfo()),
			new FilterShortcut<>(InvertTool.getNewInfo())
			),
		new ShortcutGroup(R.string.t_Light, R.drawable.ic_wb_incandescent_black_24dp, "Light", // Light
			new FilterShortcut<>(LevelsTool.getNewInfo()),
			new FilterShortcut<>(ExposureTool.getNewInfo()),
			new FilterShortcut<>(RescaleTool.getNewInfo()),
			new FilterShortcut<>(GammaTool.getNewInfo()),
			new FilterShortcut<>(FlareTool.getNewInfo()),
			new FilterShortcut<>(GlowTool.getNewInfo()),
			new FilterShortcut<>(StampTool.getNewInfo()),
			new FilterShortcut<>(RaysTool.getNewInfo()),
			new FilterShortcut<>(GlintTool.getNewInfo()),
			new FilterShortcut<>(ShadowTool.getNewInfo()),
			new FilterShortcut<>(SparkleTool.getNewInfo())
			),
		new ShortcutGroup(R.string.t_Focus, R.drawable.ic_filter_center_focus_black_24dp, "Focus", // Focus
			new FilterShortcut<>(SharpenTool.getNewInfo()),
			new FilterShortcut<>(UnsharpTool.getNewInfo()),
			new FilterShortcut<>(ReduceNoiseTool.getNewInfo()),
			new FilterShortcut<>(GaussianTool.getNewInfo()),
			new FilterShortcut<>(FeedbackTool.getNewInfo()),
			new FilterShortcut<>(BoxBlurTool.getNewInfo()),
			new FilterShortcut<>(MotionBlurTool.getNewInfo()),
			new FilterShortcut<>(DespeckleTool.getNewInfo())
			),
		new ShortcutGroup(R.string.t_Opacity, R.drawable.ic_gradient_black_24dp, "Opacity", // OPACITY
			new FilterShortcut<>(OpacityTool.getNewInfo()),
			new FilterShortcut<>(ChromeKeyTool.getNewInfo()),
			new FilterShortcut<>(FadeTool.getNewInfo()),
			new FilterShortcut<>(DissolveTool.getNewInfo()),
			new FilterShortcut<>(PremultiplyTool.getNewInfo()),
			new FilterShortcut<>(UnpremultiplyTool.getNewInfo()),
			new FilterShortcut<>(ErodeAlphaTool.getNewInfo()),
			new FilterShortcut<>(InvertAlphaTool.getNewInfo())
			),
		new ShortcutGroup(R.string.t_Drawing, R.drawable.ic_format_paint_black_24dp, "Drawing", // DRAWING
			new FilterShortcut<>(LaplaceTool.getNewInfo()),
			new FilterShortcut<>(BumpTool.getNewInfo()),
			new FilterShortcut<>(GainTool.getNewInfo()),
			new FilterShortcut<>(EmbossTool.getNewInfo()),
			new FilterShortcut<>(PosterizeTool.getNewInfo()),
			new FilterShortcut<>(ThresholdTool.getNewInfo()),
			new FilterShortcut<>(DiffusionTool.getNewInfo()),
			new FilterShortcut<>(HighPassTool.getNewInfo()),
			new FilterShortcut<>(DiffuseTool.getNewInfo()),
			new FilterShortcut<>(MaskTool.getNewInfo()),
			new FilterShortcut<>(OilTool.getNewInfo()),
			new FilterShortcut<>(PlasmaTool.getNewInfo())
			),
		new ShortcutGroup(R.string.t_Deform, R.drawable.ic_panorama_vertical_black_24dp, "Deform", // DEFORM
			new FilterShortcut<>(KaleidoscopeTool.getNewInfo()),
			new FilterShortcut<>(PerspectiveTool.getNewInfo()),
			new FilterShortcut<>(TileTool.getNewInfo()),
			new FilterShortcut<>(TwirlTool.getNewInfo()),
			new FilterShortcut<>(PinchTool.getNewInfo()),
			new FilterShortcut<>(SphereTool.getNewInfo()),
			new FilterShortcut<>(ShearTool.getNewInfo()),
			new FilterShortcut<>(OffsetTool.getNewInfo()),
			new FilterShortcut<>(PolarTool.getNewInfo()),
			new FilterShortcut<>(RippleTool.getNewInfo()),
			new FilterShortcut<>(CurlTool.getNewInfo()),
			new FilterShortcut<>(BulgeTool.getNewInfo()),
			new FilterShortcut<>(SwimTool.getNewInfo())
			),
		new ShortcutGroup(R.string.t_Material, R.drawable.ic_texture_black_24dp, "Material", // MATERIAL
			new FilterShortcut<>(NoiseTool.getNewInfo()),
			new FilterShortcut<>(GradientTool.getNewInfo()),
			new FilterShortcut<>(TextureTool.getNewInfo()),
			new FilterShortcut<>(MarbleTexTool.getNewInfo()),
			new FilterShortcut<>(WoodTool.getNewInfo()),
			new FilterShortcut<>(BlockTool.getNewInfo()),
			new FilterShortcut<>(CrystallizeTool.getNewInfo()),
			new FilterShortcut<>(MarbleTool.getNewInfo()),
			new FilterShortcut<>(WeaveTool.getNewInfo()),
			new FilterShortcut<>(WaterTool.getNewInfo()),
			new FilterShortcut<>(ColorHalftoneTool.getNewInfo())
			),
		new ShortcutGroup(R.string.t_Other, R.drawable.ic_more_horiz_black_24dp, "Other", // OTHER
			new FilterShortcut<>(ContourTool.getNewInfo()),
			new FilterShortcut<>(LifeTool.getNewInfo()),
			new FilterShortcut<>(MinimumTool.getNewInfo()),
			new FilterShortcut<>(MedianTool.getNewInfo()),
			new FilterShortcut<>(MaximumTool.getNewInfo()),
			new FilterShortcut<>(OutlineTool.getNewInfo()),
			new FilterShortcut<>(DilateTool.getNewInfo()),
			new FilterShortcut<>(ErodeTool.getNewInfo()),
			new FilterShortcut<>(MapColorsTool.getNewInfo())
		)
	};

}
