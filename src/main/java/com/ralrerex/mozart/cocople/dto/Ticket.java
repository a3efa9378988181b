/*
 * Ticket data returned by the ticket API, with a fetch that loads an application's available
 * tickets and a converter to the Realm record stored when a ticket is used. fetch builds a
 * Retrofit client for the given base URL and runs the request synchronously. When nothing usable
 * comes back, it returns a list holding only the NONE placeholder, so any result it returns has at
 * least one entry. toRealmModel copies the fields that the stored record keeps.
 */
package com.ralrerex.mozart.cocople.dto;

import android.util.Log;

import com.ralrerex.mozart.cocople.dto.realm.TicketModel;
import com.ralrerex.mozart.cocople.service.MozartService;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Ticket implements Serializable {
    private int id;
    private String title;
    private String description;
    private Date expire_at;
    private String use_condition;
    private static String TAG = "Ticket";
    /**
     * Placeholder with id 0, shown when no tickets are available; the list adapter disables any
     * row whose id equals this one.
     */
    public static Ticket NONE = new Ticket(0, "現在利用できるチケットはございません");

    public static Tickets fetch(String apiUrl, int applicationId) throws IOException {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MozartService service = retrofit.create(MozartService.class);
        Call<Tickets> call = service.getTickets(applicationId);
        Tickets tickets = call.execute().body();
        // A null body from an error response, a body without a tickets list and an empty list all
        // become the same single-placeholder result.
        if (tickets == null || tickets.getTickets() == null || tickets.getTickets().isEmpty()) {
            tickets = new Tickets();
            List<Ticket> ticketList = new ArrayList<>();
            ticketList.add(NONE);
            tickets.setTickets(ticketList);
            Log.i(TAG, "ticket not found !!!!");
        } else {
            Log.i(TAG, String.format("%d Tickets found !!!!", tickets.getTickets().size()));
        }
        return tickets;
    }

    public Ticket() {
    }

    public Ticket(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public TicketModel toRealmModel() {
        // The description and use condition are not copied, and the use date stays null until
        // TicketService.useTicket sets it.
        TicketModel ticketModel = new TicketModel();
        ticketModel.setId(this.getId());
        ticketModel.setTitle(this.getTitle());
        ticketModel.setExpireDate(this.getExpire_at());
        return ticketModel;
    }

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public Date getExpire_at() {
        return this.expire_at;
    }

    public String getUse_condition() {
        return this.use_condition;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpire_at(Date expire_at) {
        this.expire_at = expire_at;
    }

    public void setUse_condition(String use_condition) {
        this.use_condition = use_condition;
    }
}
