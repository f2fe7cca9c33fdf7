/*
 * Opens HTTP connections to the radio web service, using POST through Utils for any given URL
 * string.
 */
package com.zalrotra.webservice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.cytalin.android.Utils;

public class ZalroTra {

	public static final String URL_API = "http://api.example/api/radio/";
	
	public static HttpURLConnection createConnection(String URL) throws IOException {

		return Utils.createConnection(new URL(URL), "POST");
	}
}
