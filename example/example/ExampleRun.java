/*
 * Starts StandInAdServer, builds the activity under Robolectric, and waits until the rendered
 * screen text contains "Weather" or the polling bound runs out. It then clicks the offer wall
 * button and calls onLevelDone twice, printing the screen and which activity each step started.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import adserver.StandInAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the example app under Robolectric against the stand-in ad server, printing its screen. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
  @Test
  public void run() throws Exception {
    StandInAdServer.start();
    ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    // Sleeping lets background work proceed and idling the main looper runs what was posted to it;
    // 300 rounds of 10 ms end the wait after roughly 3 seconds.
    for (int i = 0; i < 300 && !screen(app).contains("Weather"); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    System.out.println("== started, the screen shows:\n" + screen(app));
    app.offerWallButton.performClick();
    System.out.println("== offer wall button clicked, opened: " + opened(app));
    System.out.println("== level done, interstitial shown: " + app.onLevelDone()
        + ", opened: " + opened(app));
    System.out.println("== level done again, interstitial shown: " + app.onLevelDone());
  }

  private static String screen(ExampleActivity app) {
    StringBuilder screen = new StringBuilder("[" + app.offerWallButton.getText() + "]\n");
    ListAdapter rows = app.list.getAdapter();
    for (int i = 0; i < rows.getCount(); i++) {
      String row = texts(rows.getView(i, null, app.list));
      // A row without any TextView text is labelled as an ad whose view is still empty.
      screen.append("  ").append(row.isEmpty() ? "(ad loading)" : row).append('\n');
    }
    return screen.toString();
  }

  /**
   * Depth-first, each TextView's text followed by a space; other leaf views give an empty string.
   */
  private static String texts(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText() + " ";
    }
    StringBuilder all = new StringBuilder();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      all.append(texts(((ViewGroup) view).getChildAt(i)));
    }
    return all.toString();
  }

  private static String opened(ExampleActivity app) {
    // Each call takes the next started intent off Robolectric's queue, so a later call reports
    // only later starts.
    Intent next = shadowOf(app).getNextStartedActivity();
    return next == null ? "nothing" : next.getComponent().getShortClassName() + " "
        + next.getStringExtra("url") + (next.getBooleanExtra("popup", false) ? " as popup" : "");
  }
}
