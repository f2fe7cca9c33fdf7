package com.zalrotra.radio.programacao;

import android.content.Context;

import com.zalrotra.webservice.ZalroTra;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.cytalin.android.FsDevCache;
import net.cytalin.android.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ConnectionProgramacao class used to create the connections and return an ArrayList of DALProgramacao
 */
public class ConnectionProgramacao {

	private final String FILE_NAME = "programming.json";
	String surl;
	JSONObject response;
	Context context;
	ArrayList<DALProgramacao> dalProgramming;

	/**
	 * Constructs the connection.
	 * 
	 * @param url
	 *            URL to connect
	 * @param context
	 *            Context used to save the cache file
	 */
	public ConnectionProgramacao(String url, Context context) {
		surl = url;
		this.context = context;
	}

	/**
	 * Gets the DalProgramming array.
	 * 
	 * @return DalProgramming
	 */
	public ArrayList<DALProgramacao> getDalProgramming() {
		return dalProgramming;
	}

	/**
	 * Connect in the URL, falling back to the cached file on failure.
	 * 
	 * @return Returns the TRUE in case of success or FALSE if an error occurs.
	 */
	public boolean connect() {
		// The cache is opened outside the try so the fallback in the catch block can read from it.
		FsDevCache cache = new FsDevCache(".nt/json", context);
		try {
			HttpURLConnection urlConnection = ZalroTra.createConnection(surl);
			response = new JSONObject(Utils.convertStreamToString(urlConnection
					.getInputStream()));
			// The response is cached only after createDAL has parsed it, so if createDAL throws,
			// the fallback below reads the last good copy.
			createDAL();
			saveCache(response.toString());
		} catch (Exception e) {
			try {
				// Falls back to the last saved schedule. connect returns false only when both the
				// network and the cache fail.
				response = new JSONObject(cache.get(FILE_NAME));
				createDAL();
			} catch (Exception e2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Create ArrayList<DALProgramacao> object.
	 * 
	 * @throws JSONException
	 *             Error creating object in JSON
	 */
	private void createDAL() throws JSONException {
		JSONArray jsonArray = response.getJSONArray("daySchedule");

		// An empty array leaves dalProgramming unchanged, which is null if it was never filled.
		// The caller treats null as no data.
		if (jsonArray != null && jsonArray.length() != 0) {
			dalProgramming = new ArrayList<DALProgramacao>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject mItemObject = jsonArray.getJSONObject(i);
				final DALProgramacao programming = new DALProgramacao();
				// A bad item, such as a non-numeric id or a missing field, is skipped on its own,
				// and the rest of the list is still built.
				try {
					programming.setId(Integer.parseInt(mItemObject
							.getString("id")));
					programming.setProgram(mItemObject
							.getString("program"));
					programming.setTime(mItemObject
							.getString("time"));
					dalProgramming.add(programming);
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Save cache file
	 * 
	 * @param bin
	 *            Data to save in file
	 */
	private void saveCache(String bin) {
		FsDevCache cache = new FsDevCache(".nt/json", context);
		// A failed cache write is ignored, so the fresh network data is still used.
		try {
			cache.save(FILE_NAME, bin);
		} catch (Exception e) {
		}

	}

}
