/*
 * Checks the adapter wrapper that mixes ad rows into a ListAdapter. It covers the wrapper's count
 * and position mapping, layouts given by id or by a view creator, a list with no wrapped adapter,
 * a click on an ad row, and how a rendered ad picks its tracking url from its logo and size. Ad
 * rows are filled by background work, so assertShows polls through TestSdk.await until the row's
 * text holds the wanted title. texts walks the view tree and joins every TextView's text with a
 * bar.
 */
package com.appbrain.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import adserver.StandInAdServer;

import com.appbrain.AdListAdapter;
import com.appbrain.AdOptions;
import com.appbrain.adlist.PositionMapper;
import com.appbrain.protocol.EventProtos;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListAdsTest {
  private final AdServiceImpl service = AdServiceImpl.getInstance();

  @Test
  public void wrappedListShowsItsItemsWithAdRowsThatFollowTheAdapter() throws Exception {
    Activity activity = started();
    ArrayAdapter<String> items = items(activity, 10);
    AdListAdapter list = service.wrapListAdapter(activity, items);
    assertSame(items, list.getWrappedAdapter());
    // Ten items give twelve rows. Position 8 maps to no item, position 3 holds i2 and position 7
    // has id 6, so ads sit at positions 2 and 8, and positions 9 to 11 hold i7 to i9.
    assertEquals(12, list.getCount());
    assertEquals(-1, ((PositionMapper) list).getItemPosition(8));
    assertEquals("i2", list.getItem(3));
    assertEquals(6, list.getItemId(7));
    assertTrue(list.isEnabled(2));
    assertShows(list, 2, "Weather Today");
    // Adding five items to the wrapped adapter raises the count to 18 without wrapping again, so
    // the wrapper follows the adapter's changes and adds a third ad row.
    items.addAll("a", "b", "c", "d", "e");
    assertEquals(18, list.getCount());
  }

  @Test
  public void appLayoutsAndAListOfAdsAlone() throws Exception {
    Activity activity = started();
    // With the two-line item layout and the numbers 0, 2, 1 on four items, position 2 maps to no
    // item and position 0 shows an ad.
    ListAdapter byId = service.wrapListAdapter(activity, items(activity, 4),
        android.R.layout.simple_list_item_2, 0, 2, 1);
    assertEquals(-1, ((PositionMapper) byId).getItemPosition(2));
    assertShows(byId, 0, "Forecasts for your town");
    ListAdapter byCreator = service.wrapListAdapter(activity, items(activity, 4),
        context -> new TextView(context), 1, 1, 0);
    assertShows(byCreator, 1, "Weather Today");
    // With no wrapped adapter, the list holds only ads, here three rows.
    AdListAdapter alone = service.wrapListAdapter(activity, null);
    assertNull(alone.getWrappedAdapter());
    assertEquals(3, alone.getCount());
    assertShows(alone, 1, "Weather Today");
    assertShows(alone, 0, "Quick Notes");
    try {
      // A layout id of 0 must be rejected with IllegalArgumentException.
      service.wrapListAdapter(activity, items(activity, 4), 0, 0, 1, 1);
      throw new AssertionError("layout id 0 accepted");
    } catch (IllegalArgumentException expected) {
      // Zero is no layout.
    }
  }

  @Test
  public void clickOnAnAdRowOpensTheOfferAndRecordsTheTrackedClick() throws Exception {
    final StandInAdServer server = TestSdk.start();
    Activity activity = started();
    ViewGroup row = assertShows(service.wrapListAdapter(activity, items(activity, 5)), 2,
        "Weather Today");
    // Clicking the row's first child opens the store page of the offer's package.
    row.getChildAt(0).performClick();
    assertEquals("market://details?id=org.example.weather",
        shadowOf(activity).getNextStartedActivity().getData().toString());
    // The click event reaches the server with the tracking url, plus its cc parameter, in the
    // event's package name field.
    TestSdk.await(() -> server.received("ev").stream().anyMatch(e ->
        ((EventProtos.AppEvent) e).getPackageName().equals("/track?o=1&cc=7096")));
  }

  @Test
  public void typeFallsBackOnTheLogoAndTheSpaceDecidesTheFit() throws Exception {
    TestSdk.start();
    // With a logo and 400 by 72, the url gets cc=7096; an empty logo gives 4096, a 150 by 40 space
    // gives 11096, and 100 by 20 gives no view at all.
    assertEquals("/t?x&cc=7096", render("/logo.png", 400, 72).url);
    assertEquals("/t?x&cc=4096", render("", 400, 72).url);
    assertEquals("/t?x&cc=11096", render("/logo.png", 150, 40).url);
    assertNull(render("/logo.png", 100, 20));
  }

  private static RenderedAd.ViewResult render(String logo, int width, int height)
      throws Exception {
    // Feeds a hand-built offer straight into AdLoadCallback; made[0] is read right after, so the
    // callback must run before onResult returns.
    JSONObject offer = new JSONObject().put("title", "T").put("trackingUrl", "/t?x")
        .put("logoUrl", logo);
    // A one-slot array, because the lambda can only assign through an effectively final reference.
    RenderedAd[] made = new RenderedAd[1];
    new AdLoadCallback(ad -> made[0] = (RenderedAd) ad, Robolectric.setupActivity(Activity.class),
        new AdOptions()).onResult(new AdLoader.Result(offer, new AdData(offer, 0)));
    return made[0].createView(width, height);
  }

  private static Activity started() throws Exception {
    TestSdk.start();
    return Robolectric.setupActivity(Activity.class);
  }

  private static ArrayAdapter<String> items(Activity activity, int count) {
    ArrayList<String> names = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      names.add("i" + i);
    }
    return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names);
  }

  /** Waits until the row at the position shows the text, and returns the row. */
  private static ViewGroup assertShows(ListAdapter list, int position, String text)
      throws Exception {
    // With no convertView and no parent, the adapter has to build a new row.
    ViewGroup row = (ViewGroup) list.getView(position, null, null);
    TestSdk.await(() -> texts(row).contains(text));
    return row;
  }

  private static String texts(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText() + "|";
    }
    StringBuilder all = new StringBuilder();
    // The loop only runs for a ViewGroup; any other view that is not text adds nothing.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      all.append(texts(((ViewGroup) view).getChildAt(i)));
    }
    return all.toString();
  }
}
