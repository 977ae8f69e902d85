package com.appbrain.adlist;

/**
 * Maps a position of the list with ads to the position in the app's adapter.
 */
public interface PositionMapper {
  /** The app adapter's position, or -1 for an ad row. */
  int getItemPosition(int position);
}
