/*
 * Queues app events as proto messages in a preference-backed list and sends them to the server one
 * at a time. Events enter through createEvent, either from the record methods or from the
 * AppEventHandler's onEvent. scheduleSend runs sendPendingEvents in a background task and then
 * schedules the next alarm, using a capped delay after a failed pass. An event leaves the queue
 * only once the server returns a non-null response, so unsent events stay stored across restarts.
 */
package com.appbrain.ads;

import android.os.SystemClock;

import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.appbrain.proto.api.ServerResponse;
import com.appbrain.protocol.EventProtos;
import com.appbrain.util.BackgroundTask;
import com.appbrain.util.SdkContext;
import com.appbrain.util.SdkLog;

import java.util.Collections;
import java.util.List;

/** Manager class for sending app events to the server. */
public class AppEventSender {

  private static final String TAG = AppEventSender.class.getSimpleName();

  /**
   * Handler whose onEvent routes each event it receives into createEvent, so handler-produced and
   * directly recorded events share one queue.
   */
  private final AppEventHandler callback = new AppEventHandler() {
    @Override
    final void onEvent(String name, EventProtos.EventType type, String packageName,
                       String className, boolean isImportant) {
      createEvent(name, type, packageName, className, isImportant);
    }
  };

  /**
   * Stored under the key "SendAppEvents" and capped at 32 items by PrefBackedList, which drops the
   * oldest; the synchronized wrapper guards single calls made from UI and worker threads.
   */
  private final List pendingEvents = Collections.synchronizedList(
      new PrefBackedCollections.PrefBackedList("SendAppEvents", EventProtos.AppEvent.parser()));

  @AnyThread
  public static AppEventSender getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private AppEventSender() {
  }

  @AnyThread
  public final void scheduleSend(final Runnable task) {
    SdkContext.get().execute(new Runnable() {
      @Override
      public void run() {
        final long waitTime = callback.nextSendDelay();
        new BackgroundTask() {
          @Override
          protected Object doInBackground() {
            return sendPendingEvents();
          }

          @Override
          protected void onPostExecute(Object result) {
            boolean resultOk = (Boolean) result;
            long waitOrDefault = waitTime;
            // A failed pass with a negative or very large delay is capped, e.g. a delay of -1 or
            // 900000 becomes 450000; a successful pass keeps the handler's delay as it is.
            if (!resultOk && (waitOrDefault < 0 || waitOrDefault > 450000)) {
              waitOrDefault = 450000;
            }
            AlarmScheduler.schedule(waitOrDefault);
            task.run();
          }
        }.execute();
      }
    });
  }

  @UiThread
  final void recordEvent(String name, String packageName, String className) {
    callback.record(name, packageName, className);
    AlarmScheduler.schedule(0L);
  }

  @UiThread
  final void recordInvalidUrl(String name, String packageName, String className) {
    createEvent(name, EventProtos.EventType.INVALID_URL, packageName, className, false);
    AlarmScheduler.schedule(0L);
  }

  @UiThread
  final void recordValidUrl(String name, String packageName, String className) {
    createEvent(name, EventProtos.EventType.VALID_URL, packageName, className, false);
    AlarmScheduler.schedule(0L);
  }

  @AnyThread
  private void createEvent(String name, EventProtos.EventType type, String packageName,
                           String className, boolean isImportant) {
    EventProtos.AppEvent.Builder builder = EventProtos.AppEvent.builder();
    builder.setName(name);
    builder.setType(type);
    builder.setElapsedRealtime(SystemClock.elapsedRealtime());
    builder.setTimestamp(System.currentTimeMillis());
    builder.setPackageName(packageName);
    builder.setClassName(className);
    // Only FINAL_CHECK events can carry the important flag; isImportant is ignored for every other
    // type.
    if (type == EventProtos.EventType.FINAL_CHECK && isImportant) {
      builder.setImportant();
    }
    EventProtos.AppEvent event = (EventProtos.AppEvent) builder.build();
    pendingEvents.add(event);
  }

  @WorkerThread
  final synchronized boolean sendPendingEvents() {
    // Iterating over a snapshot array lets sent events be removed without disturbing the loop. An
    // exception stops the pass and returns false, leaving this event and later ones queued. A null
    // response only logs and keeps that event for the next pass.
    for (Object o : pendingEvents.toArray(new EventProtos.AppEvent[0])) {
      EventProtos.AppEvent event = (EventProtos.AppEvent) o;
      ServerResponse response;
      try {
        response = ApiClient.getInstance().fetchEvent(event);
      } catch (Exception e) {
        return false;
      }
      if (response == null) {
        SdkLog.error("Empty response saving SendAppEvent");
      } else {
        pendingEvents.remove(event);
      }
    }
    return true;
  }

  // Lazy holder idiom.
  private static final class SingletonHolder {
    private static final AppEventSender INSTANCE = new AppEventSender();
  }
}
