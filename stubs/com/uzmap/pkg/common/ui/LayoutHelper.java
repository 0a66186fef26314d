/* Stand-in for the host engine's layout helper: places a view in its FrameLayout parent at a rect in px. */
package com.uzmap.pkg.common.ui;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class LayoutHelper {

	public static void applyRect(View view, Rect rect) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		view.setLayoutParams(params);
	}
}
