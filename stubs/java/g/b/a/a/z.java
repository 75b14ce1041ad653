// Stand-in for the messaging SDK's screen tracker (obfuscated class g.b.a.a.z, member t): records
// the tag of the screen shown in the log.
package g.b.a.a;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class z {

    public static void t(Activity activity, String tag, Bundle extras) {
        Log.i("MBScreen", tag + " (" + activity.getClass().getSimpleName() + ")");
    }
}
