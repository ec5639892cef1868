/*
 * Exercises the shared LiveBus singleton on the main looper. It covers a plain event, a sticky
 * event posted from another thread, and removing that sticky event.
 */
package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnelio.can.livebus.core.LiveBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The event bus the screens rest on: plain events reach only those already listening, sticky ones replay. */
public class LiveBusTest extends AppTestBase {
    @Test
    public void stickyEventsReplayAndPlainOnesDoNot() throws Exception {
        LiveBus bus = LiveBus.getInstance();
        List<Object> early = new ArrayList<>();
        // The first observer is attached before the value is set and so receives it; the one added
        // after gets nothing.
        bus.subscribeLiveEvent("score", String.class).observeForever(early::add);
        bus.setLiveEventValue("score", "145/3");
        List<Object> late = new ArrayList<>();
        bus.subscribeLiveEvent("score", String.class).observeForever(late::add);
        assertEquals(List.of("145/3"), early);
        assertEquals(List.of(), late);

        // The sticky value is posted from a background thread; after join, idling the main looper
        // delivers it before the new subscriber attaches.
        Thread socketThread = new Thread(() -> bus.postStickyLiveEventValue("question", "Who won?"));
        socketThread.start();
        socketThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> replayed = new ArrayList<>();
        bus.subscribeStickyLiveEvent("question", String.class).observeForever(replayed::add);
        // A sticky subscriber added after the post still receives the last value.
        assertEquals(List.of("Who won?"), replayed);

        bus.removeEvent("question");
        // Idling after removeEvent lets the removal take effect on the main thread first.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> afterRemove = new ArrayList<>();
        bus.subscribeStickyLiveEvent("question", String.class).observeForever(afterRemove::add);
        // Only the old value's absence is checked, so an empty list or some other value both pass.
        assertFalse(afterRemove.contains("Who won?"));
    }
}
