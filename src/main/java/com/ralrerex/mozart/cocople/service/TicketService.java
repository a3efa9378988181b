/*
 * Loads tickets on a background thread and records ticket use in the default Realm. A
 * TicketService is built with the API URL, the application id and a callback, and then executed.
 * doInBackground calls Ticket.fetch, and onPostExecute, which runs on the main thread, passes the
 * result to the callback. The static useTicket and useOrNot share the Realm store: useTicket
 * writes a TicketModel with the current time as its use date, and useOrNot reports whether one
 * exists for an id.
 */
package com.ralrerex.mozart.cocople.service;

import android.os.AsyncTask;
import android.util.Log;

import com.ralrerex.mozart.cocople.dto.Ticket;
import com.ralrerex.mozart.cocople.dto.Tickets;
import com.ralrerex.mozart.cocople.dto.realm.TicketModel;

import io.realm.Realm;

import java.io.IOException;
import java.util.Date;

public class TicketService extends AsyncTask<Void, Void, Tickets> {
    public interface AsyncResponse {
        void processFinish(Tickets tickets);
    }

    private String mozartApiUrl;
    private int applicationId;
    /**
     * Receives the ticket list on the main thread; it must be non-null whenever a fetch succeeds,
     * because onPostExecute calls it without a check.
     */
    private AsyncResponse delegate;

    private static String TAG = "TicketService";

    public TicketService(String mozartApiUrl, int applicationId, AsyncResponse delegate) {
        this.mozartApiUrl = mozartApiUrl;
        this.applicationId = applicationId;
        this.delegate = delegate;
    }

    @Override
    protected Tickets doInBackground(Void... params) {
        // If the request throws, the error is logged and null is returned. onPostExecute then
        // leaves the delegate uncalled.
        Tickets tickets = null;
        try {
            tickets = Ticket.fetch(mozartApiUrl, applicationId);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage(), e);
        }
        return tickets;
    }

    @Override
    protected void onPostExecute(Tickets tickets) {
        if (tickets == null) {
            return;
        }
        // Ticket.fetch puts at least the placeholder into any result it returns, so getTickets is
        // not null here.
        Log.d(TAG, String.format("onPostExecute start : size %d", tickets.getTickets().size()));
        delegate.processFinish(tickets);
        Log.d(TAG, "onPostExecute end");
    }

    public static void useTicket(Ticket ticket) {
        Log.d(TAG, String.format("use ticket: id(%d), title:(%s)", ticket.getId(), ticket.getTitle()));
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            TicketModel ticketModel = ticket.toRealmModel();
            ticketModel.setUseDate(new Date());
            realm.insert(ticketModel);
            realm.commitTransaction();
        } catch (RuntimeException e) {
            realm.cancelTransaction();
            throw e;
        } finally {
            realm.close();
        }
    }

    public static boolean useOrNot(int ticket_id) {
        Realm realm = Realm.getDefaultInstance();
        // Only existence matters here: a stored record for the id means the ticket has been used.
        TicketModel ticketModel = realm.where(TicketModel.class).equalTo("id", ticket_id).findFirst();
        realm.close();
        if (ticketModel == null) {
            return false;
        } else {
            return true;
        }
    }
}
