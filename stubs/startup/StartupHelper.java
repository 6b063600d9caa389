/*
 * Stand-in for outside start-up code that SearchActivity calls in onCreate. Its real work is not
 * known here and no registry serves it, so startAll does nothing.
 */
package startup;

import android.content.Context;

public class StartupHelper {

	public static void startAll(Context context) {
	}
}
