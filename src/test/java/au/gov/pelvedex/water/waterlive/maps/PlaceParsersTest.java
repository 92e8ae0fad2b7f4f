/*
 * Feeds hand-written JSONObject replies to PlaceJsonParser and PlaceDetailsJsonParser and compares
 * the resulting list of string maps. A successful predictions reply yields one map per complete
 * prediction, with the JSON id under the key _id. A details reply yields a single map of lat, lng
 * and formatted_address, with numbers turned into strings. Replies whose status reports no result
 * give an empty list for predictions and, for details, a map of zeros and an empty address.
 */
package au.gov.pelvedex.water.waterlive.maps;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Plays the caller's part: Places replies parsed with Android's org.json. */
@RunWith(RobolectricTestRunner.class)
public class PlaceParsersTest {

    /**
     * Reads the arguments as alternating key and value, so map("a", "1") gives {a=1}; an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void predictions() throws Exception {
        List<HashMap<String, String>> places = new PlaceJsonParser().parse(new JSONObject("{\"status\":\"OK\",\"predictions\":["
                + "{\"description\":\"Wagga Wagga NSW, Australia\",\"id\":\"p1\",\"reference\":\"r1\"},"
                + "{\"description\":\"Gundagai NSW, Australia\",\"id\":\"p2\"}]}"));
        // A prediction lacking a key is left out.
        assertEquals(Collections.singletonList(map("description", "Wagga Wagga NSW, Australia", "_id", "p1", "reference", "r1")), places);

        // A reply with no predictions array parses to an empty list rather than failing.
        assertEquals(Collections.emptyList(), new PlaceJsonParser().parse(new JSONObject("{\"status\":\"ZERO_RESULTS\"}")));
    }

    @Test
    public void details() throws Exception {
        List<HashMap<String, String>> details = new PlaceDetailsJsonParser().parse(new JSONObject("{\"status\":\"OK\",\"result\":"
                + "{\"formatted_address\":\"Wagga Wagga NSW 2650, Australia\",\"geometry\":{\"location\":{\"lat\":-35.1082,\"lng\":147.3598}}}}"));
        // Coordinates come back as the strings of their double values, -35.1082 and 147.3598.
        assertEquals(Collections.singletonList(map("lat", "-35.1082", "lng", "147.3598", "formatted_address", "Wagga Wagga NSW 2650, Australia")), details);

        details = new PlaceDetailsJsonParser().parse(new JSONObject("{\"status\":\"NOT_FOUND\"}"));
        // Without a result the parser still returns one map, with 0.0 for both coordinates and an
        // empty address.
        assertEquals(Collections.singletonList(map("lat", "0.0", "lng", "0.0", "formatted_address", "")), details);
    }
}
