/*
 * Wraps a ListAdapter and mixes ad rows into it, leaving the position bookkeeping to
 * AdSlotManager. Each position-based call first maps the outer position to the wrapped adapter's
 * index, where -1 marks an ad row. It then either answers for the ad or forwards to the wrapped
 * adapter. Changes in the wrapped adapter are relayed through the overridden notify methods, which
 * bring the slot manager up to date before observers see the change.
 */
package com.appbrain.ads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.appbrain.AdListAdapter;
import com.appbrain.adlist.PositionMapper;
import com.appbrain.proto.ads.AdSource;

/**
 * ListAdapter that inserts app install ads.
 */
final class InStreamAdapter extends BaseAdapter implements AdListAdapter, PositionMapper {
	private final ListAdapter listAdapter;
	private final AdSlotManager slots;

	InStreamAdapter(Context context, ListAdapter baseAdapter, AdLayoutConfig
			 config) {
		this.listAdapter = baseAdapter;
		slots = new AdSlotManager(context, config,
				AdSource.IN_STREAM_AD_LISTVIEW);
		// Runs before the observer is registered so the slot manager has the wrapped item count
		// from the start.
		notifyDataSetChanged();
		// The observer calls this class's overrides rather than BaseAdapter's, so setItemCount or
		// reset runs on every change in the wrapped data.
		baseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				InStreamAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				InStreamAdapter.this.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public final ListAdapter getWrappedAdapter() {
		return listAdapter;
	}

	@Override
	public final int getItemPosition(int position) {
		return slots.toWrappedPosition(position);
	}

	@Override
	public final int getCount() {
		// Rows are the wrapped items plus the ads; for example, 10 items and 2 ads give 12 rows.
		return listAdapter.getCount() + slots.getAdCount();
	}

	@Override
	public final Object getItem(int position) {
		int wrappedPosition = slots.toWrappedPosition(position);
		if (wrappedPosition == -1) {
			return null;
		}
		return listAdapter.getItem(wrappedPosition);
	}

	@Override
	public final long getItemId(int position) {
		int wrappedPosition = slots.toWrappedPosition(position);
		if (wrappedPosition == -1) {
			return -1;
		}
		return listAdapter.getItemId(wrappedPosition);
	}

	@Override
	public final boolean isEnabled(int position) {
		int wrappedPosition = slots.toWrappedPosition(position);
		if (wrappedPosition == -1) {
			// Ad rows always report enabled, so they stay clickable whatever the wrapped adapter
			// says.
			return true;
		}
		return listAdapter.isEnabled(wrappedPosition);
	}

	@Override
	public final int getViewTypeCount() {
		return listAdapter.getViewTypeCount();
	}

	@Override
	public final int getItemViewType(int position) {
		int wrappedPosition = slots.toWrappedPosition(position);
		// Ad rows return -1 so that their views are not recycled.
		if (wrappedPosition == -1) {
			return -1;
		}
		return listAdapter.getItemViewType(wrappedPosition);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int wrappedPosition = slots.toWrappedPosition(position);
		if (wrappedPosition == -1) {
			// Ad rows ignore convertView and take their view from the slot manager by outer
			// position.
			return slots.getAdView(position);
		}

		return listAdapter.getView(wrappedPosition, convertView, parent);
	}

	@Override
	public final void notifyDataSetChanged() {
		// The count must be updated before observers are told, because they call getCount and the
		// position methods at once.
		slots.setItemCount(listAdapter.getCount());
		super.notifyDataSetChanged();
	}

	@Override
	public final void notifyDataSetInvalidated() {
		// On invalidation the slot layout is cleared instead of just recounted.
		slots.reset();
		super.notifyDataSetInvalidated();
	}
}
