/* Stand-in for the host engine's callback type for a script's result (no call made here uses one). */
package com.uzmap.pkg.uzcore;

public interface ScriptCallback {
}
