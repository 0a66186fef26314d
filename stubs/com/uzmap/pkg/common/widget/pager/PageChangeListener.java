/* Stand-in for the host engine's pager listener, told when a frame group shows another frame. */
package com.uzmap.pkg.common.widget.pager;

public interface PageChangeListener {

	void onPageScrollStateChanged(int state);

	void onPageSelected(int index);
}
