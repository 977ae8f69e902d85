/*
 * Builds a screen of an offer wall button above a weekday list whose adapter gets ad rows
 * inserted, all through one shared ad service instance. SDK state is initialised before the
 * service labels the button, attaches its click listener and wraps the adapter. onLevelDone hands
 * the decision to show an interstitial to that service.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.appbrain.AdService;
import com.appbrain.ads.AdServiceImpl;
import com.appbrain.ads.SdkState;

import java.util.Arrays;

/** An app screen that uses the library: an offer wall button, a list with ads, interstitials. */
public class ExampleActivity extends Activity {
  final AdService ads = AdServiceImpl.getInstance();
  Button offerWallButton;
  ListView list;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SdkState.getInstance().init(this);

    offerWallButton = new Button(this);
    offerWallButton.setText(ads.getOfferWallButtonLabel(this));
    ads.setOfferWallClickListener(this, offerWallButton);

    list = new ListView(this);
    // The wrapping adapter's counts and positions include the ad rows among the seven weekday
    // rows.
    list.setAdapter(ads.wrapListAdapter(this, new ArrayAdapter<>(this,
        android.R.layout.simple_list_item_1, Arrays.asList("Monday", "Tuesday", "Wednesday",
            "Thursday", "Friday", "Saturday", "Sunday"))));

    LinearLayout screen = new LinearLayout(this);
    screen.setOrientation(LinearLayout.VERTICAL);
    screen.addView(offerWallButton);
    screen.addView(list);
    // A vertical layout stacks the button over the list, with the list taking whatever room is
    // left below.
    setContentView(screen);
  }

  /** Shows an interstitial when the frequency limit allows one. */
  boolean onLevelDone() {
    return ads.maybeShowInterstitial(this);
  }
}
