/* Stand-in for the host engine's page load options (a script page uses none). */
package com.uzmap.pkg.common.util;

public class LoadConfig {
}
