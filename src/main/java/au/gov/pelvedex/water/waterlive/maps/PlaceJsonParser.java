package au.gov.pelvedex.water.waterlive.maps;

import android.util.Log;

import au.gov.pelvedex.water.waterlive.LogTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to parse the Google Places in JSON format
 */
public class PlaceJsonParser {

    /** Receives a JSONObject and returns a list */
    public List<HashMap<String,String>> parse(JSONObject jObject){

        // Stays null when 'predictions' is missing, which getPlaces turns into an empty list.
        JSONArray jPlaces = null;
        try {
            /** Retrieves all the elements in the 'predictions' array */
            jPlaces = jObject.getJSONArray("predictions");
        } catch (JSONException e) {
            Log.e(LogTags.PLACES_AUTOCOMPLETE, "Error parsing place json", e);
        }

        return getPlaces(jPlaces);
    }

    /**
     * Never returns null; a null array gives an empty list and unreadable elements are logged and
     * left out.
     */
    private List<HashMap<String, String>> getPlaces(JSONArray jPlaces) {

        List<HashMap<String, String>> places = new ArrayList<>();
        if (jPlaces == null) {
            return places;
        }
        int placesCount = jPlaces.length();
        HashMap<String, String> place;

        /** Taking each place, parses and adds to list object */
        for(int i=0; i<placesCount;i++) {
            try {
                place = getPlace((JSONObject)jPlaces.get(i));
                places.add(place);
            } catch (JSONException e) {
                Log.e(LogTags.PLACES_AUTOCOMPLETE, "Error parsing place json", e);
            }
        }

        return places;
    }

    /** Parsing the Place description, id and reference */
    private HashMap<String, String> getPlace(JSONObject jPlace) throws JSONException {

        // All three reads come before any put; a missing key is thrown on, so getPlaces leaves
        // that prediction out.
        HashMap<String, String> place = new HashMap<>();
        String id = "";
        String reference = "";
        String description = "";

        try {
            description = jPlace.getString("description");
            id = jPlace.getString("id");
            reference = jPlace.getString("reference");

            place.put("description", description);
            // The id is stored under "_id", not "id".
            place.put("_id",id);
            place.put("reference",reference);
        } catch (JSONException e) {
            Log.e(LogTags.PLACES_AUTOCOMPLETE, "Error parsing place json", e);
            throw e;
        }

        return place;
    }
}
