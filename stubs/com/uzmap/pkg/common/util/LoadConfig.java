/* Stand-in for the host engine's page load options (a type only). */
package com.uzmap.pkg.common.util;

public class LoadConfig {
}
