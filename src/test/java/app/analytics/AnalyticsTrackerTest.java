/*
 * Runs the real Firebase Analytics and Crashlytics libraries under Robolectric and checks their
 * side effects. Before each test the app services are bound, Firebase is reset and initialised on
 * this test's Application, and crash reporting is set up, in that order. Analytics is observed
 * through the library's log lines under the FA tag, counted by notSent. Crashlytics is observed
 * through the event files it writes under the app's files directory, searched by
 * crashEventsMention. waitFor keeps the main looper running while the libraries work on their own
 * threads.
 */
package app.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytics.furniture.Analytics;
import analytics.furniture.AnalyticsSink;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import app.crash.report.CrashReport;
import com.google.firebase.FirebaseApp;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.TalrerelApplication;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J18: the app's analytics events go to Firebase Analytics and its error reports to Crashlytics (the real libraries). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    private Context app;

    @Before
    public void startApp() throws Exception {
        // Makes FA-tagged messages loggable down to VERBOSE so ShadowLog captures the library
        // lines that notSent counts.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        app = RuntimeEnvironment.getApplication();
        StartApp.bindAppServices(app);
        // Robolectric gives each test a new Application in the same JVM, while Firebase keeps its apps in statics:
        // Firebase starts afresh on this test's Application, as in a new process.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        TalrerelApplication.initCrashReporting(app);
    }

    @Test
    public void appEventReachesFirebaseAnalyticsWhichKeepsItOffWhileCollectionIsOff() throws Exception {
        // Idles for one second with a condition that is never true, letting the library's start-up
        // work finish before the baseline count is taken.
        waitFor(() -> false, 1000);
        // Baseline count of "Event not sent" lines; the test passes once the count grows, showing
        // the event reached Firebase Analytics but was held back with collection off.
        long before = notSent();
        // What the opening dispatch sends at each start
        Analytics.INSTANCE.getGeneral().send(AnalyticsSink.EventAction.START, null);
        assertTrue("Firebase Analytics got the event", waitFor(() -> notSent() > before, 10000));
    }

    @Test
    public void errorReportIsRecordedByCrashlyticsUnlessReportingIsOff() throws Exception {
        // A reported error must end up in a Crashlytics event file containing its message.
        CrashReport.ReportFormatter.of(new IllegalStateException("quote upload failed")).sendOrPostponeIfNoNetwork();
        assertTrue("a Crashlytics event holds the error", waitFor(() -> crashEventsMention("quote upload failed"), 10000));

        CrashReport.ReportFormatter.of(new IllegalStateException("only logged")).withoutReporting().sendOrPostponeIfNoNetwork();
        // Absence cannot be seen sooner, so the test waits a fixed 1.5 seconds before checking
        // that no event file mentions the unreported message.
        waitFor(() -> false, 1500);
        assertFalse(crashEventsMention("only logged"));
    }

    private static long notSent() {
        // Counts, among all FA-tagged lines captured so far, those whose message starts with
        // "Event not sent".
        return ShadowLog.getLogsForTag("FA").stream().filter(l -> l.msg.startsWith("Event not sent")).count();
    }

    private boolean crashEventsMention(String text) {
        // Walks the whole files directory and reads every file whose name starts with event; any
        // exception counts as not found, so waitFor simply polls again.
        try (Stream<Path> files = Files.walk(app.getFilesDir().toPath())) {
            List<Path> events = files.filter(p -> p.getFileName().toString().startsWith("event")).collect(Collectors.toList());
            for (Path p : events) {
                // ISO-8859-1 maps every byte to one char, so the plain-text message is found even
                // when the file holds other bytes.
                if (new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1).contains(text)) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper while the libraries' own threads work, until [done] or [ms] have passed. */
    private static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        // Polls about every 50 ms until the deadline. With a condition that is never true, it just
        // idles for ms milliseconds and returns false.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        // A last check after the loop, so a condition that became true during the final sleep
        // still counts.
        return done.getAsBoolean();
    }
}
