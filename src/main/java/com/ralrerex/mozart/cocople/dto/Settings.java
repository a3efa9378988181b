/*
 * Data object for the app settings that the server returns as JSON, and a cache of the first copy
 * fetched in the process. fetch builds a Retrofit client from the ralrerex_api_url string
 * resource. It then asks the service for the settings that match the panorama_id integer resource.
 * The call runs synchronously, so fetch blocks and has to be called off the main thread. Gson maps
 * JSON keys straight onto the field names, which is why the fields keep underscores.
 */
package com.ralrerex.mozart.cocople.dto;

import android.content.res.Resources;

import com.ralrerex.mozart.cocople.R;
import com.ralrerex.mozart.cocople.service.RalrerexService;

import java.io.IOException;
import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Settings implements Serializable {
	private int id;
	private String address;
	private String app_header_image_url;
	private String authored_index_url;
	private String authored_index_url_secure;
	private String title;
	private String tel;

	/**
	 * Shared cache filled by fetch; it stays null until a fetch returns a body, and getOurInstance
	 * returns it without fetching.
	 */
	private static Settings ourInstance;

	public static Settings getOurInstance() {
		return ourInstance;
	}

	public static Settings fetch(Resources resources) throws IOException {
		if (ourInstance == null) {
			String url = resources.getString(R.string.ralrerex_api_url);

			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(url)
					.addConverterFactory(GsonConverterFactory.create())
					.build();
			RalrerexService service = retrofit.create(RalrerexService.class);
			Call<Settings> call = service.getSettings(resources.getInteger(R.integer.panorama_id));
			// A non-success response gives a null body, which leaves the cache null, so the next
			// fetch asks the server again; network failures propagate as IOException.
			ourInstance = call.execute().body();
		}
		return ourInstance;
	}

	public int getId() {
		return this.id;
	}

	public String getAddress() {
		return this.address;
	}

	public String getApp_header_image_url() {
		return this.app_header_image_url;
	}

	public String getAuthored_index_url() {
		return this.authored_index_url;
	}

	public String getAuthored_index_url_secure() {
		return this.authored_index_url_secure;
	}

	public String getTitle() {
		return this.title;
	}

	public String getTel() {
		return this.tel;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setApp_header_image_url(String app_header_image_url) {
		this.app_header_image_url = app_header_image_url;
	}

	public void setAuthored_index_url(String authored_index_url) {
		this.authored_index_url = authored_index_url;
	}

	public void setAuthored_index_url_secure(String authored_index_url_secure) {
		this.authored_index_url_secure = authored_index_url_secure;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
