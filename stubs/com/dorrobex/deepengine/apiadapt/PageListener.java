/* Stand-in for the script engine's frame group listener: the frame shown, by index and name. */
package com.dorrobex.deepengine.apiadapt;

public interface PageListener {

	void onPageSelected(int index, String name);
}
