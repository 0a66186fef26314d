/* Stand-in for the host engine's script result callback (a type only). */
package com.uzmap.pkg.uzcore;

public interface ScriptCallback {
}
