/* Stand-in for the host engine's window host type that a page is attached to. */
package com.uzmap.pkg.uzcore;

public interface HostWindow {
}
