/*
 * Downloads the wall feed, turns its "mural" array into a list of DALMural entries and keeps the
 * last good response in a file cache. connect drives the flow: it parses the text into the shared
 * response field, then createDAL reads that field to build dalMurals, and only then saveCache
 * stores the raw text. If any of these steps throws, the cached text is parsed the same way
 * instead. getDalMurals returns null until a non-empty array has been parsed.
 */
package com.zalrotra.radio.mural;

import android.content.Context;

import com.zalrotra.webservice.ZalroTra;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.cytalin.android.FsDevCache;
import net.cytalin.android.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionMural
{

    /**
     * connect reads this key and saveCache writes it, both under ".nt/json", so the two must keep
     * the same directory and key.
     */
    private final String FILE_NAME = "mural.json";
    Context context;

    String surl;
    /**
     * Set by connect before each createDAL call, which reads this field instead of taking a
     * parameter.
     */
    JSONObject response;
    ArrayList<DALMural> dalMurals;

    public ArrayList<DALMural> getDalMurals()
    {
        return dalMurals;
    }

    public ConnectionMural(String surl, Context context)
    {
        this.surl = surl;
        this.context = context;
    }

    /**
     * Returns false only when both the download path and the cache path throw; a true result can
     * still leave the list null or short of entries that failed to parse.
     */
    public boolean connect()
    {

        boolean result = true;

        FsDevCache cache = new FsDevCache(".nt/json", context);

        try
        {
            HttpURLConnection urlConnection = ZalroTra.createConnection(surl);
            String str = Utils.convertStreamToString(urlConnection.getInputStream());

            response = new JSONObject(str);
            // The cache is written only after the list has parsed, so a response that cannot be
            // parsed never replaces the stored copy.
            createDAL();
            saveCache(str);
        } catch (Exception e)
        {
            // Fall back to the cached copy when the download fails
            try
            {
                // Any Exception reaches this fallback, including a JSONException that createDAL
                // throws on the fresh response.
                response = new JSONObject(cache.get(FILE_NAME));
                createDAL();
            } catch (Exception ee)
            {
                result = false;
            }
        }

        return result;

    }

    /**
     * A missing "mural" key throws, while an empty array leaves dalMurals as it was. Entries that
     * fail inside the inner try are skipped one by one, so five entries with one broken one yield
     * a list of four.
     */
    private void createDAL() throws JSONException
    {

        JSONArray jsonArray = response.getJSONArray("mural");

        if (jsonArray != null && jsonArray.length() != 0)
        {

            dalMurals = new ArrayList<DALMural>();
            JSONObject jsonDataObject;
            JSONObject jsonObject, jsonObject2;

            for (int i = 0; i < jsonArray.length(); i++)
            {
                jsonObject = jsonArray.getJSONObject(i);

                // data may be an object or an array whose first element is used; if it is neither,
                // the exception escapes the loop and the whole list fails.
                try
                {
                    jsonDataObject = jsonObject.getJSONObject("data");
                } catch (JSONException ex)
                {
                    jsonDataObject = jsonObject.getJSONArray("data").getJSONObject(0);
                }

                DALMural dalMural = new DALMural();


                // Any failure from here on, such as a missing "icon" or a field missing for the
                // entry's type, drops only this entry.
                try
                {


                    dalMural.setUrlLogo(jsonObject.getString("icon"));

                    try
                    {
                        dalMural.setTime(jsonDataObject.getString("createdDate"));
                    } catch (Exception ignored)
                    {
                    }

                    // Types: 1 blog, 2 facebook, 3 instagram, 4 twitter, 5 youtube
                    if (jsonObject.getString("type").equals("twitter"))
                    {
                        dalMural.setType(4);
                        dalMural.setUser(jsonDataObject.getString("name"));
                        dalMural.setText(jsonDataObject.getString("message"));
                        // The link is the first element of data.urls.urls; a tweet without it is
                        // dropped.
                        jsonObject2 = jsonDataObject.getJSONObject("urls").getJSONArray("urls").getJSONObject(0);
                        dalMural.setUrl1(jsonObject2.getString("url"));

                    } else if (jsonObject.getString("type").equals("youtube"))
                    {
                        dalMural.setType(5);
                        dalMural.setUser(jsonDataObject.getString("channel"));
                        dalMural.setTitle(jsonDataObject.getString("title"));
                        dalMural.setText(jsonDataObject.getString("content"));
                        dalMural.setUrlImage(jsonDataObject.getString("image"));
                        dalMural.setUrl1(jsonDataObject.getString("link"));

                    } else if (jsonObject.getString("type").equals("instagram"))
                    {
                        dalMural.setType(3);
                        dalMural.setUser(jsonDataObject.getString("username"));
                        dalMural.setText(jsonDataObject.getString("description"));
                        dalMural.setUrlImage(jsonDataObject.getString("image"));

                    } else if (jsonObject.getString("type").equals("facebook"))
                    {
                        dalMural.setType(2);
                        dalMural.setUser(jsonDataObject.getString("name"));
                        dalMural.setText(jsonDataObject.getString("message"));
                        dalMural.setUrlImage(jsonDataObject.getString("picture"));
                        // likes arrives as a string; a non-numeric value makes parseInt throw and
                        // drops the entry.
                        dalMural.setNumbers(Integer.parseInt(jsonDataObject.getString("likes")));

                    } else if (jsonObject.getString("type").equals("blog"))
                    {
                        dalMural.setType(1);
                        dalMural.setTitle(jsonDataObject.getString("title"));
                        dalMural.setText(jsonDataObject.getString("description"));
                        dalMural.setUrl1(jsonDataObject.getString("url"));
                        dalMural.setUrlImage(jsonDataObject.getString("image"));
                    }


                    // Types not matched above are still added, with only the logo URL and possibly
                    // the time set.
                    dalMurals.add(dalMural);

                } catch (Exception ignored)
                {
                }


            }
        }
    }

    /**
     * Write failures are ignored, so connect still reports success with the list it built.
     */
    private void saveCache(String content)
    {
        FsDevCache cache = new FsDevCache(".nt/json", context);
        try
        {
            cache.save(FILE_NAME, content);
        } catch (Exception ignored)
        {
        }
    }

}
