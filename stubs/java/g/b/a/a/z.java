// Stand-in for the MBurger SDK's screen tracker (obfuscated class g.b.a.a.z, member t): records
// the tag of the screen shown, keeping the last one and logging it.
package g.b.a.a;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class z {

    private static volatile String lastTag;

    public static void t(Activity activity, String tag, Bundle extras) {
        lastTag = tag;
        Log.i("MBScreen", tag + " (" + activity.getClass().getSimpleName() + ")");
    }

    public static String getLastTag() {
        return lastTag;
    }
}
