/*
 * Holds one decoded tickets answer: getTickets returns the list as decoded, which is null when the
 * answer has no tickets key, and setTickets replaces it.
 */
package com.ralrerex.mozart.cocople.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The tickets API answer, {"tickets": [...]}. Field names match the JSON keys, since Gson maps
 * them by field name.
 */
public class Tickets implements Serializable {
    private List<Ticket> tickets;

    public List<Ticket> getTickets() {
        return this.tickets;
    }

    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }
}
