/*
 * Declares the Retrofit call that fetches the settings for one panorama id, sent as the
 * panorama_id query parameter with JSON headers; the returned Call does nothing until it is
 * executed or enqueued.
 */
package com.ralrerex.mozart.cocople.service;

import com.ralrerex.mozart.cocople.dto.Settings;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface RalrerexService {
    /**
     * The leading slash resolves this path from the host root and drops any path in the base URL.
     */
    @GET("/api/v1/settings")
    @Headers({
        "Accept: application/json",
        "Content-type: application/json"
    })
    Call<Settings> getSettings(@Query("panorama_id") int panorama_id);
}
