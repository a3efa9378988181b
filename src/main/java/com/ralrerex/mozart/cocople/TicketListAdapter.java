/*
 * List adapter that shows one row per Ticket with only its title, and makes the placeholder row
 * unselectable. A row is inflated from ticket_list_item only when no recycled view is passed in.
 */
package com.ralrerex.mozart.cocople;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrerex.mozart.cocople.dto.Ticket;

public class TicketListAdapter extends ArrayAdapter<Ticket> {
	private LayoutInflater inflater;
	private static String TAG = "TicketListAdapter";

	public TicketListAdapter(Context context, int resource) {
		super(context, resource);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView called");
		// A recycled row is reused as it is; its title is overwritten below, so no stale text
		// stays.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.ticket_list_item, parent, false);
		}
		Ticket ticket = getItem(position);

		TextView title = convertView.findViewById(R.id.ticket_title);
		title.setText(ticket.getTitle());

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// The "no tickets" placeholder row is not selectable
		Ticket ticket = getItem(position);
		// Only ids are compared, so any ticket whose id equals the placeholder's id of 0 is
		// disabled too.
		return (ticket.getId() != Ticket.NONE.getId());
	}
}
