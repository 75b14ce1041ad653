// Stand-in for the MBurger in-app messages SDK's entry point (obfuscated class
// mumble.mburger.mbmessages.b_2.u): G() registers the listener for message button actions (the
// last one registered wins); deliver() is where the messaging service, here the device or host,
// hands over the button action of a delivered message. The listener runs on the main thread.
package mumble.mburger.mbmessages.b_2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import mumble.mburger.mbmessages.iam.b.a;

public class u {

    public interface ButtonActionListener {
        void onButtonAction(a action);
    }

    private static volatile ButtonActionListener listener;

    public static void G(ButtonActionListener buttonActionListener) {
        listener = buttonActionListener;
    }

    /** Delivers a message button action with the given link to the registered listener. */
    public static void deliver(String link) {
        Runnable call = () -> {
            ButtonActionListener current = listener;
            if (current == null) {
                Log.w("MBMessages", "no listener for action " + link);
            } else {
                current.onButtonAction(new a(link));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }
}
