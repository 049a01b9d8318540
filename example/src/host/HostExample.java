package host;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import pribenix.ads.flutter.BaseAdHandler;

/**
 * Runs a calls file (path in -Dcalls) against all four plug-ins, the way a Flutter app would.
 * JUnit's runner only provides Robolectric's Android host; this is no test.
 * Lines: "call CHANNEL METHOD {json}", "view VIEWTYPE {json}", "wait SECONDS", "#" a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(HostExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host host = new Host(activity, System.out).attach(true, Host.allPlugins());
        try (BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("calls")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] words = line.split("\\s+", 2);
                String[] rest = words.length > 1 ? words[1].split("\\s+", words[0].equals("call") ? 3 : 2) : new String[0];
                switch (words[0]) {
                    case "call":
                        host.call(rest[0], rest[1], json(rest, 2));
                        break;
                    case "view":
                        try {
                            int id = host.nextViewId;
                            host.view(rest[0], json(rest, 1));
                            System.out.println("= view " + id);
                        } catch (RuntimeException e) {
                            System.out.println("= " + e);
                        }
                        break;
                    case "wait":
                        host.run(Double.parseDouble(rest[0]));
                        break;
                    default:
                        System.out.println("= unknown line");
                }
                host.run(2);
            }
        }
    }

    /** The JSON object at parts[index], as Dart values (a number with a dot is a Double); none gives null. */
    private static Object json(String[] parts, int index) throws Exception {
        return parts.length > index ? BaseAdHandler.toMap(new JSONObject(parts[index])) : null;
    }
}
