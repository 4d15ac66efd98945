/*
 * Checks what the general analytics channel passes to the sink delegate. The app services are
 * bound first. The real delegate is then swapped for one that records each EventData, two events
 * are sent, and the original delegate is restored before any assertion. The first event checks the
 * event name and the action, category and label attributes. The second checks that an empty label
 * adds no label attribute at all.
 */
package analytics.furniture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talrerel.osmose.android.StartApp;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: what the event sink hands on to the tracker. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void attributeValuesAreCutTo100CharactersAndEmptyLabelsLeftOut() throws Exception {
        StartApp.bindAppServices(RuntimeEnvironment.getApplication());
        // The current delegate is saved so the finally block can put it back; otherwise the
        // recording sink would stay in the process-wide Analytics object for later tests.
        AnalyticsSink tracker = Analytics.INSTANCE.getSink().getDelegate();
        List<AnalyticsSink.EventData> sent = new ArrayList<>();
        Analytics.INSTANCE.getSink().setDelegate(new AnalyticsSink() {
            @Override public void putField(String name, String value) { }
            @Override public void send(AnalyticsSink.EventData eventData) { sent.add(eventData); }
            @Override public void onUserIdChanged(String userId) { }
        });
        try {
            // A 250-character label of x, built by filling a char array and replacing its zero
            // chars, longer than the 100 characters expected back.
            String label = new String(new char[250]).replace('\0', 'x');
            Analytics.INSTANCE.getGeneral().send(AnalyticsSink.EventAction.PRODUCT_SEARCH, label);
            Analytics.INSTANCE.getGeneral().send(AnalyticsSink.EventAction.START, "");
        } finally {
            Analytics.INSTANCE.getSink().setDelegate(tracker);
        }
        assertEquals(2, sent.size());
        assertEquals("inn_action", sent.get(0).getEvent());
        // Only the first 100 characters survive, so the attribute equals label100().
        assertEquals(label100(), sent.get(0).getAttributes().get("label"));
        assertEquals("productSearch", sent.get(0).getAttributes().get("action"));
        assertEquals("application", sent.get(0).getAttributes().get("category"));
        // The empty label leaves the label key out entirely rather than sending an empty value.
        assertFalse(sent.get(1).getAttributes().containsKey("label"));
    }

    private static String label100() {
        return new String(new char[100]).replace('\0', 'x');
    }
}
