package com.appbrain.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import adserver.StandInAdServer;

import com.appbrain.protocol.EventProtos;
import com.appbrain.util.SdkContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {
  @Test
  public void eventsWaitWhileTheServerIsDownAndAreSentOnceWhenItIsUp() throws Exception {
    final StandInAdServer server = TestSdk.start();
    AppEventSender sender = AppEventSender.getInstance();
    server.down();
    try {
      sender.recordEvent("down-click", "org.example.a", "Wall");
      sender.recordInvalidUrl("down-url", "org.example.b", "Banner");
      final boolean[] tried = {false};
      // Awaiting the callback's flag waits until the scheduled send has run against the down
      // server.
      sender.scheduleSend(() -> tried[0] = true);
      TestSdk.await(() -> tried[0]);
      // Reading the list back from preferences shows that both events are still stored after the
      // failed send.
      List<String> stored = names(new PrefBackedCollections.PrefBackedList("SendAppEvents",
          EventProtos.AppEvent.parser()));
      assertTrue(stored.contains("down-click") && stored.contains("down-url"));
    } finally {
      server.up();
    }
    sender.recordValidUrl("up-url", "org.example.c", "Banner");
    TestSdk.await(() -> names(server.received("ev")).contains("down-click")
        && names(server.received("ev")).contains("up-url"));
    // Advancing the main looper ten minutes lets any further scheduled sends run, so a duplicate
    // send would show up below.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
    List<String> sent = names(server.received("ev"));
    for (String name : new String[] {"down-click", "down-url", "up-url"}) {
      // An event sent exactly once has the same first and last index in the list of received
      // names.
      assertEquals(name, sent.indexOf(name), sent.lastIndexOf(name));
    }
  }

  @Test
  public void aFailedSendIsRetriedWithinSevenAndAHalfMinutes() throws Exception {
    final StandInAdServer server = TestSdk.start();
    AppEventSender sender = AppEventSender.getInstance();
    server.setBroken(true);
    final boolean[] tried = {false};
    try {
      sender.recordEvent("retry", "org.example.a", "Wall");
      // The send that the event started holds the sender until its broken answer has come.
      TestSdk.await(() -> count(server, "retry") == 1);
      sender.scheduleSend(() -> tried[0] = true);
      TestSdk.await(() -> tried[0]);
    } finally {
      server.setBroken(false);
    }
    int triesBefore = count(server, "retry");
    // 450000 ms is seven and a half minutes, the longest wait the test allows for the retry.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450000));
    // The retry counts as done when the server has seen one more try and the event is gone from
    // the stored list.
    TestSdk.await(() -> count(server, "retry") > triesBefore
        && !names(new ArrayList<>(new PrefBackedCollections.PrefBackedList("SendAppEvents",
            EventProtos.AppEvent.parser()))).contains("retry"));
  }

  @Test
  public void prefBackedCollectionsRoundTripAndDropOnlyCorruptLines() throws Exception {
    TestSdk.start();
    PrefBackedCollections.PrefBackedList list =
        new PrefBackedCollections.PrefBackedList("list", EventProtos.AppEvent.parser());
    list.add(event("first"));
    list.add(event("second"));
    // A new list opened on the same key loads the same events in the same order.
    assertEquals(names(list), names(
        new PrefBackedCollections.PrefBackedList("list", EventProtos.AppEvent.parser())));

    PrefBackedCollections.PrefBackedMap map =
        new PrefBackedCollections.PrefBackedMap("map", EventProtos.AppEvent.parser());
    map.put("a", event("value-a"));
    map.put("b", event("value-b"));
    Map reloaded = new PrefBackedCollections.PrefBackedMap("map", EventProtos.AppEvent.parser());
    assertEquals("value-b", ((EventProtos.AppEvent) reloaded.get("b")).getName());
    assertEquals(2, reloaded.size());

    String good = Base64.encodeToString(event("kept").toByteArray(), Base64.NO_WRAP);
    // Writes four lines straight to preferences: a valid encoded event, two lines that are not
    // readable events, and then the same event again.
    SdkContext.get().getPreferences().edit()
        .putString("corrupt", good + "\n//8=\n@@not base64@@\n" + good).commit();
    // Only the two valid lines load; the other two are dropped without failing the load.
    assertEquals(2, new PrefBackedCollections.PrefBackedList("corrupt",
        EventProtos.AppEvent.parser()).size());
  }

  @Test
  public void aListNeverKeepsMoreThanItsLimit() throws Exception {
    TestSdk.start();
    PrefBackedCollections.PrefBackedList list =
        new PrefBackedCollections.PrefBackedList("limit", EventProtos.AppEvent.parser());
    for (int i = 0; i < 40; i++) {
      list.add(event("e" + i));
      // The size grows by one with each add until it reaches 32, and then stays there.
      assertEquals(Math.min(i + 1, 32), list.size());
    }
    // Forty adds with a limit of 32 drop the eight oldest, e0 to e7, so e8 comes first after a
    // reload.
    assertEquals("e8", names(new PrefBackedCollections.PrefBackedList("limit",
        EventProtos.AppEvent.parser())).get(0));
  }

  private static EventProtos.AppEvent event(String name) {
    return (EventProtos.AppEvent) EventProtos.AppEvent.builder().setName(name)
        .setType(EventProtos.EventType.CLICK).build();
  }

  private static int count(StandInAdServer server, String name) {
    int count = 0;
    for (String sent : names(server.received("ev"))) {
      count += sent.equals(name) ? 1 : 0;
    }
    return count;
  }

  private static List<String> names(List events) {
    List<String> names = new ArrayList<>();
    for (Object event : events.toArray()) {
      names.add(((EventProtos.AppEvent) event).getName());
    }
    return names;
  }
}
