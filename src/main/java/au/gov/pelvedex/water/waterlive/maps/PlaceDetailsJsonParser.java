package au.gov.pelvedex.water.waterlive.maps;

import android.util.Log;

import au.gov.pelvedex.water.waterlive.LogTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * A class to parse the Google Places in JSON format
 */
public class PlaceDetailsJsonParser {

    /**
     * Receives a JSONObject and returns a list
     */
    public List<HashMap<String,String>> parse(JSONObject jObject){

        // These defaults remain if any lookup fails, so a failed parse still gives lat and lng of
        // "0.0" and an empty address.
        Double lat = Double.valueOf(0);
        Double lng = Double.valueOf(0);
        String formattedAddress = "";

        HashMap<String, String> hm = new HashMap<>();
        List<HashMap<String, String>> list = new ArrayList<>();

        // Exception rather than JSONException is caught because the casts can also throw
        // ClassCastException; if lat fails, lng is not read either.
        try {
            // Getting latitude from the parsed data
            lat = (Double) jObject.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").get("lat");

            // Getting longitude from the parsed data
            lng = (Double) jObject.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").get("lng");

            // Getting formatted address from the parsed data
            formattedAddress = (String) jObject.getJSONObject("result").get("formatted_address");

        }catch(Exception e){
            Log.e(LogTags.PLACES_AUTOCOMPLETE, "Error parsing place details json", e);
        }

        hm.put("lat",Double.toString(lat));
        hm.put("lng",Double.toString(lng));
        hm.put("formatted_address", formattedAddress);

        // Always a one-element list, even when parsing fails.
        list.add(hm);

        return list;
    }
}
