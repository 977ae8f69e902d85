/*
 * Makes a list that holds only ads. Its row count is fixed at the configuration's maxNumberOfAds,
 * and each row's view comes from one AdSlotManager set up for in-stream list ads.
 */
package com.appbrain.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.appbrain.AdListAdapter;
import com.appbrain.proto.ads.AdSource;

/**
 * A list of ads alone: as many ad rows as the configuration allows.
 */
final class StandaloneAdAdapter extends BaseAdapter implements AdListAdapter {
  private final AdSlotManager slots;
  private final int count;

  StandaloneAdAdapter(Activity activity, AdLayoutConfig config) {
    slots = new AdSlotManager(activity, config, AdSource.IN_STREAM_AD_LISTVIEW);
    count = config.maxNumberOfAds;
  }

  @Override
  public ListAdapter getWrappedAdapter() {
    // Nothing is wrapped, since there are no app rows between the ads.
    return null;
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return -1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // convertView is not reused: each position gets its view from the slot manager.
    return slots.getAdView(position);
  }
}
