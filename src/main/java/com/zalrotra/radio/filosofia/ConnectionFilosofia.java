/*
 * Fetches a JSON object from a URL and keeps its "title" and "description" in a DALFilosofia. It
 * saves the raw response to a device cache, and when the request or parsing fails it parses the
 * last cached copy instead. Call connect before getFilosofia, which returns null until connect has
 * run.
 */
package com.zalrotra.radio.filosofia;

import android.content.Context;

import com.zalrotra.webservice.ZalroTra;

import java.net.HttpURLConnection;

import net.cytalin.android.FsDevCache;
import net.cytalin.android.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionFilosofia {
	
	String url;
	Context context;
	
	JSONObject response;
	DALFilosofia filosofia;
	
	private final String FILE_NAME = "filosofia.json";

	public ConnectionFilosofia(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	/**
	 * Returns true when either the live response or the cached copy yields both fields. The cache
	 * is written only after a live response parses, so a response missing a field never overwrites
	 * the saved copy.
	 */
	public boolean connect() {
		boolean status = true;

		FsDevCache cache = new FsDevCache(".nt/json", context);
		try {

			HttpURLConnection con = ZalroTra.createConnection(url);
			
			response = new JSONObject(Utils.convertStreamToString(con
					.getInputStream()));
			
			createDAL();
			
			saveCache(response.toString());

		} catch (Exception e) {
			// Fall back to the last cached response
			status = false;
			try {
				response = new JSONObject(cache.get(FILE_NAME));
				createDAL();
				status = true;
			} catch (Exception e1) {
				status = false;
			}

		}

		return status;
	}
	
	private void createDAL() throws JSONException {
		filosofia = new DALFilosofia();
		filosofia.setTitle(response.getString("title"));
		filosofia.setDescription(response.getString("description"));
	}
	
	public DALFilosofia getFilosofia() {
		return filosofia;
	}
	
	private void saveCache(String bin) {
		FsDevCache cache = new FsDevCache(".nt/json", context);
		try {
			cache.save(FILE_NAME, bin);
		} catch (Exception e) {
		}
	}

}
