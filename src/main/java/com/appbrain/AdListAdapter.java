package com.appbrain;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

/**
 * An app's list adapter with ad rows inserted.
 */
public interface AdListAdapter extends ListAdapter {
  /** The app's adapter, or null for a list of ads alone. */
  ListAdapter getWrappedAdapter();

  /**
   * Makes the view of one ad row in the app's own layout. The ad's title goes into the layout's
   * first TextView, its description into the second, and its icon into the first ImageView.
   */
  interface AdLayoutCreator {
    /**
     * Called for every ad view built, so it must return a new view each time, since a view can
     * have only one parent.
     */
    View createLayout(Context context);
  }
}
