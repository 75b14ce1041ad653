package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mumble.mburger.mbmessages.b_2.u;
import standin.StandInServer;

/**
 * The device for the start command. It starts the stand-in server on this machine, points the
 * app's settings at it and opens the launcher activity under Robolectric as Android would; then it
 * plays the device's part only: it starts and finishes the activities the app asks for (with their
 * results), loads the pages a WebView asks for, prints each screen and reads the user's actions
 * from standard input, one a line:
 * <pre>
 *   tap ID|TEXT          type ID TEXT         item LIST_ID N        swipe LIST_ID N
 *   back                 up                   wait SECONDS          link N|TEXT
 *   message LINK         quit
 * </pre>
 * (`link` follows a link of the web page on screen; `message` delivers an in-app message button
 * action such as Product_12 or Collection_3.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class Device {

    private static final Pattern LINK = Pattern.compile("<a[^>]*href=\"([^\"]+)\"[^>]*>(.*?)</a>", Pattern.DOTALL);

    /** An activity on the back stack and the request code it was started with (-1: none). */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final Map<WebView, String> pages = new HashMap<>();
    private final Map<WebView, List<String[]>> links = new HashMap<>();
    private int toasts;
    private int screens;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("port", 8080));
        System.setProperty("storefront.url", server.getBaseUrl() + "/api/graphql");
        System.setProperty("cms.url", server.getBaseUrl() + "/cms");
        System.out.println("stand-in server: " + server.getBaseUrl());
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        launcher.setClassName(app, info.name);
        stack.add(new Entry(Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher).setup(), -1));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        settle();
        show();
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            System.out.println("> " + line);
            try {
                act(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            show();
        }
        server.stop();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /** Lets the app run (its looper, its background requests, the pages it loads) until quiet. */
    private void settle() throws Exception {
        for (int quiet = 0, i = 0; quiet < 20 && i < 600 && !stack.isEmpty(); i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            busy |= navigate();
            if (!stack.isEmpty()) busy |= browse();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(25);
        }
    }

    /** Starts the activities the app asked for and finishes those that finished, as Android does. */
    private boolean navigate() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            changed = true;
            Intent intent = next.intent;
            if (intent.getComponent() == null) {
                // An intent without a component is only printed here, whereas Android resolves
                // such an implicit intent to a matching app, such as a browser, and starts it.
                System.out.println("[browser] opens " + intent.getDataString());
                continue;
            }
            Class<? extends Activity> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("! no activity " + intent.getComponent().getClassName());
                continue;
            }
            // Here CLEAR_TASK finishes every activity whether or not FLAG_ACTIVITY_NEW_TASK is
            // set, whereas Android honours CLEAR_TASK only together with NEW_TASK.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (Entry e : stack) e.controller.get().finish();
            } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // The matching activity is always finished and a new one is built; Android instead
                // keeps the existing instance and calls onNewIntent when the intent also carries
                // FLAG_ACTIVITY_SINGLE_TOP or the activity is singleTop.
                boolean found = false;
                for (Entry e : stack) {
                    found |= e.controller.get().getClass() == type;
                    if (found) e.controller.get().finish();
                }
            }
            Entry below = stack.get(stack.size() - 1);
            if (!below.stopped) below.controller.pause();
            stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), next.requestCode));
            if (!below.stopped) below.controller.stop();
            below.stopped = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity activity = e.controller.get();
            if (!activity.isFinishing()) continue;
            changed = true;
            stack.remove(i);
            if (e.requestCode >= 0 && i > 0) {
                ShadowActivity finished = shadowOf(activity);
                shadowOf(stack.get(i - 1).controller.get())
                        .callOnActivityResult(e.requestCode, finished.getResultCode(), finished.getResultIntent());
            }
            if (!e.stopped) e.controller.pause().stop();
            e.controller.destroy();
            pages.keySet().removeIf(w -> w.getContext() == activity);
            links.keySet().removeIf(w -> w.getContext() == activity);
        }
        if (stack.isEmpty()) {
            System.out.println("(the app is closed)");
        } else if (stack.get(stack.size() - 1).stopped) {
            Entry e = stack.get(stack.size() - 1);
            e.controller.restart().resume();
            e.stopped = false;
        }
        return changed;
    }

    /** The device's browser engine: loads what a WebView asks for and tells its client. */
    private boolean browse() throws Exception {
        boolean changed = false;
        for (WebView webView : find(WebView.class, top().getWindow().getDecorView(), new ArrayList<>())) {
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url == null || url.equals(pages.get(webView))) continue;
            changed = true;
            pages.put(webView, url);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            client.onPageStarted(webView, url, null);
            String reached = url;
            List<String[]> found = new ArrayList<>();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(2000);
                try (InputStream body = connection.getInputStream()) {
                    reached = connection.getURL().toString();
                    Matcher m = LINK.matcher(new String(body.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) {
                        found.add(new String[]{new URL(new URL(reached), m.group(1)).toString(),
                                m.group(2).replaceAll("<[^>]*>", "").trim()});
                    }
                }
            } catch (Exception e) {
                System.out.println("[browser] " + url + " can't be reached here (" + e.getMessage() + ")");
            }
            links.put(webView, found);
            // onPageFinished is called even when the page could not be loaded, and onReceivedError
            // never is, whereas Android's WebView also reports a failed load through
            // onReceivedError. No script runs here; only the page's links are kept.
            client.onPageFinished(webView, reached);
        }
        return changed;
    }

    private void act(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String rest = line.substring(w[0].length()).trim();
        switch (w[0]) {
            case "tap":
                tap(rest);
                break;
            case "type":
                ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "item":
                holder(w[1], Integer.parseInt(w[2])).itemView.performClick();
                break;
            case "swipe":
                swipe(w[1], Integer.parseInt(w[2]));
                break;
            case "back":
                Dialog dialog = dialog();
                // Back cancels the top dialog even when it is not cancelable, whereas on Android
                // the back key leaves a non-cancelable dialog open.
                if (dialog != null) dialog.cancel();
                else top().onBackPressed();
                break;
            case "up":
                shadowOf(top()).clickMenuItem(android.R.id.home);
                break;
            case "wait":
                // idleFor advances the main looper's clock and runs what falls due without real
                // time passing, whereas on a device a wait also gives background threads that much
                // time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(w[1]) * 1000)));
                break;
            case "link":
                follow(rest);
                break;
            case "message":
                u.deliver(w[1]);
                break;
            default:
                System.out.println("? tap ID [N]|TEXT, type ID TEXT, item LIST N, swipe LIST N, back, up, wait S, link N|TEXT, message LINK, quit");
        }
    }

    private Dialog dialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == top()) return dialog;
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() ? latest : null;
    }

    /** Where the user can touch: the dialog on top, else the screen. */
    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(String target) {
        String[] w = target.split("\\s+");
        int id = top().getResources().getIdentifier(w[0], "id", top().getPackageName());
        if (w.length == 2 && id != 0 && w[1].matches("\\d+")) {
            List<View> all = find(View.class, root(), new ArrayList<>());
            all.removeIf(v -> v.getId() != id || !v.isShown());
            all.sort(Comparator.comparingInt((View v) -> onScreen(v)[1]).thenComparingInt(v -> onScreen(v)[0]));
            int n = Integer.parseInt(w[1]);
            if (n < all.size()) return all.get(n);
            throw new IllegalArgumentException("no " + w[0] + " number " + n + " on screen");
        }
        View view = id != 0 && w.length == 1 ? root().findViewById(id) : null;
        if (view == null) view = byText(root(), target, true);
        if (view == null) view = byText(root(), target, false);
        if (view == null) throw new IllegalArgumentException("nothing called " + target + " on screen");
        return view;
    }

    private static int[] onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at;
    }

    /** A shown view, not a field, whose text is the whole target (whole) or holds it, ignoring case. */
    private View byText(View view, String text, boolean whole) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && !(view instanceof EditText)) {
            String shown = ((TextView) view).getText().toString();
            if (whole ? shown.trim().equalsIgnoreCase(text) : shown.toLowerCase().contains(text.toLowerCase())) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text, whole);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tap(String target) {
        View view = find(target);
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                String words = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
                if (words.toLowerCase().contains(target.toLowerCase()) || target.toLowerCase().contains(words.toLowerCase())) {
                    span.onClick(view);
                    return;
                }
            }
        }
        while (!view.hasOnClickListeners() && !(view instanceof CompoundButton) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private RecyclerView.ViewHolder holder(String list, int position) throws Exception {
        RecyclerView recycler = (RecyclerView) find(list);
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new IllegalArgumentException("no item " + position + " in " + list);
        return holder;
    }

    /** A swipe to the left on an item, through the list's ItemTouchHelper. */
    private void swipe(String list, int position) throws Exception {
        RecyclerView recycler = (RecyclerView) find(list);
        for (int i = 0; i < recycler.getItemDecorationCount(); i++) {
            if (recycler.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // onSwiped is called straight away with LEFT, without asking the callback's
                // getMovementFlags, so an item swipes here even where those flags forbid it, which
                // Android's ItemTouchHelper would not allow.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(recycler.getItemDecorationAt(i)))
                        .onSwiped(holder(list, position), ItemTouchHelper.LEFT);
                return;
            }
        }
        throw new IllegalArgumentException(list + " can't be swiped");
    }

    private void follow(String target) {
        for (Map.Entry<WebView, List<String[]>> page : links.entrySet()) {
            List<String[]> found = page.getValue();
            for (int i = 0; i < found.size(); i++) {
                if (target.equals(String.valueOf(i + 1)) || found.get(i)[1].toLowerCase().contains(target.toLowerCase())) {
                    WebView webView = page.getKey();
                    if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, found.get(i)[0])) {
                        webView.loadUrl(found.get(i)[0]);
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no link " + target + " on the page");
    }

    private void show() throws Exception {
        if (stack.isEmpty()) return;
        Activity activity = top();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null && (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) System.out.println("  [up]");
        }
        dump(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  -- dialog --");
            dump(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
        screenshot(activity);
    }

    private void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            id = view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof EditText) {
            CharSequence hint = ((EditText) view).getHint();
            System.out.println(indent + "[field " + id + "] " + ((EditText) view).getText() + (hint != null ? "  (" + hint + ")" : ""));
        } else if (view instanceof CompoundButton) {
            System.out.println(indent + "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + id + " " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            boolean button = view.hasOnClickListeners() || view.isClickable();
            System.out.println(indent + (button ? "[" + id + "] " : "") + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.hasOnClickListeners() && !id.isEmpty()) {
            System.out.println(indent + "[" + id + "]");
        } else if (view instanceof ProgressBar && view.isShown()) {
            System.out.println(indent + "(loading…)");
        } else if (view instanceof WebView) {
            System.out.println(indent + "web page " + pages.get(view));
            List<String[]> found = links.get(view);
            for (int i = 0; found != null && i < found.size(); i++) {
                System.out.println(indent + "  link " + (i + 1) + ": " + found.get(i)[1]);
            }
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) view;
            int count = recycler.getAdapter() != null ? recycler.getAdapter().getItemCount() : 0;
            System.out.println(indent + "list " + id + " (" + count + " items)");
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View child = recycler.getChildAt(i);
                System.out.println(indent + "  #" + recycler.getChildAdapterPosition(child));
                dump(child, indent + "    ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static <T> List<T> find(Class<T> type, View view, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(type, ((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** A PNG of the screen, where Robolectric draws for real (native graphics, on x86). */
    private void screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode")) || decor.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (screenshot " + file + ")");
    }
}
