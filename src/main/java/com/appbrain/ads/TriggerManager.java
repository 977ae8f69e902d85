package com.appbrain.ads;

import android.app.Activity;

import com.appbrain.AdService;
import com.appbrain.InterstitialBuilder;
import com.appbrain.protocol.config.TriggerRule;
import com.appbrain.util.DeviceInfo;
import com.appbrain.util.SdkContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows an interstitial when an event meets a trigger rule, as the app's choice allows.
 */
final class TriggerManager {
  private static final TriggerManager INSTANCE = new TriggerManager();

  /** Whether the event meets a rule. */
  interface Condition {
    boolean isMet(TriggerRule rule);
  }

  /**
   * Volatile and replaced whole, so a trigger loops over one complete list.
   */
  private volatile List rules = Collections.emptyList();

  static TriggerManager getInstance() {
    return INSTANCE;
  }

  private TriggerManager() {
  }

  /** The dashboard's rules, from the update. */
  void setRules(List triggerRules) {
    // triggerRules must not be null, because it is looped over under the FROM_DASHBOARD choice.
    rules = triggerRules;
  }

  /**
   * Under the app's choice "never" nothing shows; under "always" a rule of no minimum stands for
   * the dashboard's rules.
   */
  void handleTrigger(final Activity activity, TriggerRule.Type type, Condition condition) {
    AdService.ReturnToAppConfig[] choices = AdService.ReturnToAppConfig.values();
    // The stored ordinal indexes the enum values, with FROM_DASHBOARD when nothing is stored. A
    // stored number outside the enum throws here.
    AdService.ReturnToAppConfig choice = choices[SdkContext.get().getPreferences().getInt(
        "usrcmbtr_conf", AdService.ReturnToAppConfig.FROM_DASHBOARD.ordinal())];
    if (choice == AdService.ReturnToAppConfig.NEVER) {
      return;
    }
    List candidates = new ArrayList();
    if (choice == AdService.ReturnToAppConfig.ALWAYS) {
      // A rule with only the type set. Its other fields read as defaults, so the condition sees no
      // minimum.
      candidates.add(TriggerRule.newBuilder().setType(type).build());
    } else {
      for (Object rule : rules) {
        if (((TriggerRule) rule).getType() == type) {
          candidates.add(rule);
        }
      }
    }
    // The first rule that is met shows one interstitial and ends the loop; later rules are not
    // checked.
    for (Object rule : candidates) {
      if (condition.isMet((TriggerRule) rule)) {
        // maybeShow runs on the UI thread, whatever thread the event came from.
        DeviceInfo.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            InterstitialBuilder.create().maybeShow(activity);
          }
        });
        return;
      }
    }
  }
}
