package com.solvelin.TextureEditor.activities.search;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.zalvotec.ImageSearchActivity.BasicSearchFragment;

/** The search fragment of the editor's search screen */
public class TESearchFragment extends BasicSearchFragment<TEApplication, TESearchActivity> {
}
