/*
 * Static helpers for loading crossing data and turning it into display strings. getJSON and
 * fetchFormValues append the quote-escaped crossing ID to the query prefix; getJSON reads the
 * reply synchronously and returns its first record, while fetchFormValues only queues a Volley
 * request that logs the reply. convert reads a key/string XML resource into lists per key,
 * parseJsonMaps flattens a JSON value array into string maps, and mapingValue turns one record
 * field into a display value through a plist naming dictionary. Failures are printed and end in
 * null or partial results rather than thrown exceptions.
 */
package gov.lanvenor.fra.RailCrossing;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dd.plist.NSDictionary;

import info.guardianproject.netcipher.NetCipher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utils {
   
    private static final String FRA_GIS_URL = LocatorConstants.FRA_GIS_RESTAPI;
    
    /**
     * Returns null at once; the request runs in the background on a new Volley queue, and its
     * reply or error message is only printed.
     */
    public static JSONObject fetchFormValues(Context ctx, final String crossingID) {
            RequestQueue queue = Volley.newRequestQueue(ctx);
            
            // single quotes are doubled so the ID stays inside the OData string literal
            final String urlString = FRA_GIS_URL + String.valueOf(crossingID).replace("'", "''") + "'";
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, urlString, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("GIS Server Response: " + response.toString());
                }
            }, new Response.ErrorListener() {
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Bad Response is: "
                                       + error.getMessage());
                }
            });
            
            queue.add(req);
            
        return null;
        
    }
    
    
    /**
     * Caching is turned off so each send goes to the network; the URL is path appended to a fixed
     * prefix.
     */
    public static JsonObjectRequest createJsonRequest(int method,
                                                      String path,
                                                      JSONObject requestBody,
                                                      Response.Listener<JSONObject> listener,
                                                      Response.ErrorListener errorListener) {
        String baseUrl = "baseUrl";
        
        JsonObjectRequest req = new JsonObjectRequest(method, baseUrl+path, requestBody, listener, errorListener) {
            
            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        
        req.setShouldCache(false);
        return req;
    }
    
    /**
     * Blocks until the whole reply is read, so it must run off the main thread. Returns null when
     * connecting, reading or parsing fails, including an empty value array with no element 0.
     */
    public static JSONObject getJSON(Context ctx, String crossingID) {
        try {
            // single quotes are doubled so the ID stays inside the OData string literal
            URL fraURL = new URL(FRA_GIS_URL + String.valueOf(crossingID).replace("'", "''") + "'");
            
            int timeout = 5;
            
            HttpURLConnection urlConnection = NetCipher.getHttpsURLConnection(fraURL);
            
            // setConnectTimeout takes milliseconds, so the 5 seconds are multiplied out.
            urlConnection.setConnectTimeout(timeout * 1000);
            urlConnection.connect();
            
            InputStream inputStream = urlConnection.getInputStream();
            InputStreamReader isw = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(isw);
            StringBuffer buffer = new StringBuffer(1024);
            String line = "";
            
            // readLine drops line breaks, so each one is put back before parsing.
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            
            reader.close();
            
            JSONObject jsonGISObject = new JSONObject(buffer.toString());
            // The reply wraps matching crossings in a value array, and only the first is returned.
            jsonGISObject = jsonGISObject.getJSONArray("value").getJSONObject(0);
            return jsonGISObject;
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
        
    }
    
    
    /**
     * Reads a compiled XML resource of key elements each followed by string elements, so
     * <key>A</key><string>x</string><string>y</string> gives A → [x, y], strings kept in order. A
     * key seen twice keeps adding to the same list. Parse errors are printed and the map built so
     * far is returned.
     */
    public static HashMap<String, ArrayList<String>> convert(final Context context, final int id) {
        XmlPullParser xmlResourceParser = context.getResources().getXml(id);
        HashMap<String, ArrayList<String>> mapx = new HashMap<>();
        
        try {
            xmlResourceParser.next();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
            // parse the XML
            
            int eventType = xmlResourceParser.getEventType();
            
            
            String currentTagName = null;
            String currentKeyName = null;
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
            
                if(eventType == XmlPullParser.START_TAG) {
                
                    // The last start tag seen decides how each following text event is used.
                    currentTagName = xmlResourceParser.getName();
                    
                }else if(eventType == XmlPullParser.TEXT) {
                
                    if("key".equalsIgnoreCase(currentTagName)){
                        currentKeyName = xmlResourceParser.getText();
                    }else if("string".equalsIgnoreCase(currentTagName)){
                        if(!mapx.containsKey(currentKeyName))
                        mapx.put(currentKeyName, new ArrayList<String>());
                    
                        mapx.get(currentKeyName).add(xmlResourceParser.getText());
                    }
                }
            
                eventType = xmlResourceParser.next();
            
            }
        
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mapx;
        
    
    }
    
    
    
    /**
     * Each field value becomes a string through String.valueOf, so JSON null turns into "null" and
     * nested objects into their JSON text. An empty value array gives an empty list; bad JSON or a
     * missing value array gives null.
     */
    public static List<Map<String, String>> parseJsonMaps(final String jsonMapFile) {
        // create a new ArrayList
        List<Map<String, String>> jsonMapList = new ArrayList<>();
        try {
            // create a JSON object from the given string
            JSONObject jsonResponse = new JSONObject(jsonMapFile);
            
            // create a JSON array from the name "value"
            JSONArray jsonMainNode = jsonResponse.getJSONArray("value");
            
            // one map per element, each key to its value as a string
            for (int i = 0; i < jsonMainNode.length(); i++) {
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                Map<String, String> jsonMap = new HashMap<>();
                for (Iterator<String> keys = jsonChildNode.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    jsonMap.put(key, String.valueOf(jsonChildNode.get(key)));
                }
                jsonMapList.add(jsonMap);
            }
            return jsonMapList;
        }
        catch (Exception e){
            // if something goes wrong, we can get the exception here
            e.printStackTrace();
        }
        return null;
    }
    
    
    /**
     * Without a naming entry for fieldName the raw JSON value is used as is; with one, the raw
     * value is a key into that entry, so raw "2" with {"2": "Gates"} gives "Gates". A raw value
     * with no mapping makes the lookup throw, leaving value null and so N/A.
     */
    public static String mapingValue(String fieldName, NSDictionary namingDictionary, JSONObject jsonGISObject){
        String value = null;
        String rawValue = null;
        NSDictionary mappingDictionary = (NSDictionary) namingDictionary.objectForKey(fieldName);
        if(mappingDictionary == null){
            try
            {
                value = jsonGISObject.get(fieldName).toString();
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }else{
            try
            {
                // A missing field is logged and leaves rawValue null, which ends as "N/A" below.
                rawValue = jsonGISObject.get(fieldName).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // JSONObject.NULL prints as "null", so a JSON null field becomes N/A before any
            // lookup.
            if("null".equals(rawValue) || "".equals(rawValue)){
                value = "N/A";
            }else{
                try
                {
                    value = mappingDictionary.get(rawValue).toString();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if ("null".equals(value) || value == null || "".equals(value)){
            value = "N/A";
        }else if(value.trim().equals("-1")){
            value = "N/A";
        }
        return value;
    }
    
    
}
