/*
 * Retrofit interface for the ticket API: getTickets sends a GET for one application's available
 * tickets, passes its id as the application_id query parameter and expects a JSON body.
 */
package com.ralrerex.mozart.cocople.service;

import com.ralrerex.mozart.cocople.dto.Tickets;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface MozartService {
    @GET("/api/v1/tickets/availables")
    @Headers({
        "Accept: application/json",
        "Content-type: application/json"
    })
    Call<Tickets> getTickets(@Query("application_id") int application_id);
}
