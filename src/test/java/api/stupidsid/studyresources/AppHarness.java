package api.stupidsid.studyresources;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * What the tests share: the stand-in server from stubs/ on a free loopback port, which the app's
 * server setting points at, and ways to wait for and read the screen.
 */
public final class AppHarness {

    private static StubServer server;

    private AppHarness() {
    }

    /**
     * Starts the server once, before the app reads its setting.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0, Paths.get("stubs/server/data.json"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            String url = "http://127.0.0.1:" + server.port();
            System.setProperty("app.domainUrl", url);
            System.setProperty("app.imgDownloadUrl", url);
        }
        return server;
    }

    /**
     * Runs the job with the given handler answering in the server's place on its port, or with no
     * server there when the handler is null; the stand-in server comes back after it.
     */
    public static synchronized void withServer(HttpHandler handler, Runnable job) {
        int port = server().port();
        server.stop();
        HttpServer other = null;
        try {
            if (handler != null) {
                other = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                other.createContext("/", handler);
                other.start();
            }
            job.run();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        } finally {
            if (other != null) {
                other.stop(0);
            }
            try {
                server = StubServer.start(port, Paths.get("stubs/server/data.json"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, for answers that come from other threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        server();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the activity that the given one started last, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", next != null && type.getName().equals(next.getComponent().getClassName()));
        return start(type, next);
    }

    /**
     * The texts of the shown TextViews under the view, one per line.
     */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(text(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static String screen(Activity activity) {
        layout(activity);
        return text(activity.getWindow().getDecorView());
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /**
     * How many rows the list shows; 0 before it has an adapter.
     */
    public static int rows(Activity activity, int recyclerId) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        return recycler == null || recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }

    /**
     * The row at the adapter position, laid out.
     */
    public static View row(Activity activity, int recyclerId, int position) {
        layout(activity);
        RecyclerView recycler = activity.findViewById(recyclerId);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
