/* Stand-in for the host engine's window host that a page is attached to (a type only). */
package com.uzmap.pkg.uzcore;

public interface HostWindow {
}
