// Stand-in for the protection tool of the shipped build, whose startCheck the Database
// constructor calls. It does nothing: no strings are decoded and no decoder is written.
package app.integrity;

import android.content.Context;

public class StringDecoder {
	public static void startCheck(Context context) {
	}
}
