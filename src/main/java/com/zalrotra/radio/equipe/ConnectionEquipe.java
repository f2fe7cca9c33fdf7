/*
 * Loads the team list for the screen. connect() fetches JSON from the given URL, turns its "team"
 * array into DALEquipe objects and saves the raw reply to a cache file. If the fetch, the parse or
 * the list building throws, it falls back to the cached copy. The list stays in a field that
 * getDalEquipes() returns, so connect() must run first; on a new instance it returns null until
 * then.
 */
package com.zalrotra.radio.equipe;

import android.content.Context;

import com.zalrotra.webservice.ZalroTra;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.cytalin.android.FsDevCache;
import net.cytalin.android.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionEquipe {
    /**
     * The same file name serves the write in saveCache and the read in the fallback, both under
     * the ".nt/json" cache directory.
     */
    private final String FILE_NAME = "equipe.json";
    Context context;
    ArrayList<DALEquipe> dalEquipe;
    JSONObject response;
    String surl;
    
    public ConnectionEquipe(String sURL, Context context) {
        surl = sURL;
        this.context = context;
    }
    
    public ArrayList<DALEquipe> getDalEquipes() {
    	return dalEquipe;
    }
    
    /**
     * Returns true when the network reply or the cached copy yields an object with a "team" array,
     * and false only when both paths throw. A reply that has no "team" array, or has a non-object
     * entry, throws out of createDAL and also takes the cache path.
     */
    public boolean connect() {
    	boolean success = false;
    	
    	FsDevCache cache = new FsDevCache(".nt/json", context);
    	try {
		    HttpURLConnection urlc = ZalroTra.createConnection(surl);
		    
		    String jsonString  = Utils.convertStreamToString(urlc.getInputStream());
		    response = new JSONObject(jsonString);
			
		    createDAL();
		    
		    // The reply is cached only once its list has parsed, so a bad reply keeps the last
		    // good copy for the fallback below.
		    saveCache(response.toString());
		    
		    success = true;
		 
    	} catch (Exception ex) {
	    	try {
	    		String sResponse = cache.get(FILE_NAME);
		    	response = new JSONObject(sResponse);
		    	createDAL();
	    		success = true;
	    	} catch (Exception e) {}
    	}
    	
    	return success;
    }
    
    private void createDAL() throws JSONException {
    	JSONArray teamList = response.getJSONArray("team");
    	
    	// An empty array leaves dalEquipe untouched, so on a new instance it stays null. Each
    	// entry's reads share one try, so an entry missing any key, say "idade", is dropped alone
    	// and the others are kept. An "id" that doesn't read as an int drops the entry the same
    	// way.
    	if (teamList != null && teamList.length()!=0) {
    		dalEquipe = new ArrayList<DALEquipe>();
    		
    		for(int x=0; x < teamList.length(); x++) {
    			JSONObject json = teamList.getJSONObject(x);
    			
    			DALEquipe member = new DALEquipe();
    			try {
	    			member.setId(json.getInt("id"));
	    			member.setName(json.getString("name"));
	    			member.setUrlImage(json.getString("image"));
	    			member.setDescription(json.getString("description"));
	    			member.setConhecidocomo(json.getString("conhecidocomo"));
	    			member.setCidadenatal(json.getString("cidadenatal"));
	    			member.setIdade(json.getString("idade"));
	    			member.setEstadocivil(json.getString("estadocivil"));
	    			member.setFamilia(json.getString("familia"));
	    			member.setNaosaidecasasem(json.getString("naosaidecasasem"));
	    			member.setUmaviagem(json.getString("umaviagem"));
	    			member.setUmadatainesquecivel(json.getString("umadatainesquecivel"));
	    			member.setUmamusica(json.getString("umamusica"));
	    			member.setUmsonho(json.getString("umsonho"));
	    			member.setUmpresente(json.getString("umpresente"));
	    			member.setNaogostade(json.getString("naogostade"));
	    			member.setSuafuncaonaradiont(json.getString("suafuncaonaradiont"));
	    			member.setOndejatrabalhou(json.getString("ondejatrabalhou"));
	    			member.setSenaotrabalhassenanovotemposeria(json.getString("senaotrabalhassenanovotemposeria"));
	    			member.setRadionovotempo(json.getString("radionovotempo"));
	    			member.setUmrecadoparaosouvintes(json.getString("umrecadoparaosouvintes"));
	    			
	    			dalEquipe.add(member);
    			} catch (Exception exx) {}
    		}
    	}
    }
    
    private void saveCache(String sJson) {
    	FsDevCache cache = new FsDevCache(".nt/json", context);
    	try {
    		cache.save(FILE_NAME, sJson);
    	} catch (Exception e) {}
    }
}
