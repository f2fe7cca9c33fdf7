/*
 * Fetches a chart as JSON from a URL and turns its "title" and "listplay" entries into a DALTop.
 * The raw body is kept in the app's file cache under ".nt/json", and that copy is parsed instead
 * when the fetch or parse fails. connect must run before getDalTop, which stays null until a
 * nonempty list has been parsed.
 */
package com.zalrotra.radio.top;

import android.content.Context;

import com.zalrotra.webservice.ZalroTra;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.cytalin.android.FsDevCache;
import net.cytalin.android.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionTop {

	/**
	 * Name of the single cached file that both saveCache and the fallback read use.
	 */
	private final String FILE_NAME = "top.json";
	
	JSONObject response;
	String surl;
	Context context;
	DALTop dalTop;

	public ConnectionTop(String surl, Context context) {
		this.surl = surl;
		this.context = context;
	}

	public DALTop getDalTop() {
		return dalTop;
	}

	/**
	 * Returns false only when both the live response and the cached copy throw. An empty
	 * "listplay" throws nothing, so it counts as success and is cached, yet leaves dalTop null.
	 */
	public boolean connect() {
		boolean result = true;
		
		FsDevCache cache = new FsDevCache(".nt/json", context);
		
		try {
			HttpURLConnection ws_connection = ZalroTra.createConnection(surl);
			String jsonResp = Utils.convertStreamToString(ws_connection.getInputStream());
			response = new JSONObject(jsonResp);
			
			// Runs only after createDAL has parsed the list, so a body that is not JSON or has no
			// "listplay" never replaces the cached copy.
			createDAL();
			saveCache(jsonResp);
			
		} catch (Exception e) {
			// Falls back to the last cached response
			try {
				response = new JSONObject(cache.get(FILE_NAME));
				createDAL();
			} catch (Exception e2) {
				result = false;
			} 
		}
		return result;

	}

	/**
	 * Entries missing "artist" or "music" are skipped one by one, so three entries with one
	 * incomplete give a list of two. A missing "title" throws after the loop and leaves dalTop
	 * unchanged.
	 */
	private void createDAL() throws JSONException {
		
		/*
		 * {"title":"...",
		 * "listplay":[
		 * 	{"artist":"...","music":"..."},
		 * 	...
		 * 	],
		 *  "total":2
		 *  }
		 */
		
		JSONArray jarray =  response.getJSONArray("listplay");

		if (jarray != null && jarray.length() != 0) {
			
			ArrayList<DALTopListplay> list = new ArrayList<DALTopListplay>();
			
			for (int i = 0; i < jarray.length(); i++) {
				
				JSONObject obj = jarray.getJSONObject(i);
				
				DALTopListplay dalTopListplay = new DALTopListplay();
				
				try {
					
					dalTopListplay.setArtist(obj.getString("artist"));	
					dalTopListplay.setMusic(obj.getString("music"));
					
					list.add(dalTopListplay);
				} catch (Exception ex) {
				}
			}
									
			dalTop = new DALTop();
			dalTop.setTitle(response.getString("title"));
			dalTop.setListplay(list);
		}		
	}

	
	/**
	 * Save errors are swallowed, so a failed save never changes what connect returns.
	 */
	private void saveCache(String bin) {
		FsDevCache cache = new FsDevCache(".nt/json", context);
		try {
			cache.save(FILE_NAME, bin);
		} catch (Exception ex) {}
	}	
}
