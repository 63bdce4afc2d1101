// Stand-in for the Places SDK's PlacesClient, not the real library: answers from the small list of places below
// (no network). Autocomplete matches the query in a place's name or address, ignoring case; places inside the
// location bias come first; a country filter other than HK finds nothing. Unknown place ids fail with NOT_FOUND.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A concrete class here, while the SDK's PlacesClient is an interface that callers get from
 * Places.createClient.
 */
public class PlacesClient {
    static final Place[] PLACES = {
            new Place("hk-ocean-centre", "Ocean Centre", "5 Canton Road, Tsim Sha Tsui, Hong Kong", new LatLng(22.29593, 114.16933)),
            new Place("hk-star-ferry-tst", "Star Ferry Pier, Tsim Sha Tsui", "Salisbury Road, Tsim Sha Tsui, Hong Kong", new LatLng(22.29365, 114.16866)),
            new Place("hk-times-square", "Times Square", "1 Matheson Street, Causeway Bay, Hong Kong", new LatLng(22.27826, 114.18213)),
            new Place("hk-ifc", "International Finance Centre", "8 Finance Street, Central, Hong Kong", new LatLng(22.28502, 114.15855)),
            new Place("hk-langham-place", "Langham Place", "8 Argyle Street, Mong Kok, Hong Kong", new LatLng(22.31799, 114.16875)),
            new Place("hk-new-town-plaza", "New Town Plaza", "18 Sha Tin Centre Street, Sha Tin, Hong Kong", new LatLng(22.38170, 114.18876)),
            new Place("hk-tsuen-wan-plaza", "Tsuen Wan Plaza", "4 Tai Pa Street, Tsuen Wan, Hong Kong", new LatLng(22.37046, 114.11131)),
            new Place("hk-cityplaza", "Cityplaza", "18 Taikoo Shing Road, Quarry Bay, Hong Kong", new LatLng(22.28618, 114.21681)),
            new Place("hk-apm", "apm", "418 Kwun Tong Road, Kwun Tong, Hong Kong", new LatLng(22.31217, 114.22512)),
            new Place("hk-tuen-mun-town-plaza", "Tuen Mun Town Plaza", "1 Tuen Shing Street, Tuen Mun, Hong Kong", new LatLng(22.39243, 113.97653)),
    };

    /**
     * Answers with an already completed task, where the SDK's task completes only after its
     * request to Google's servers.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String q = request.query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> inside = new ArrayList<>(), outside = new ArrayList<>();
        if (!q.isEmpty() && (request.country == null || request.country.equalsIgnoreCase("HK"))) {
            for (Place p : PLACES) {
                if (!p.getName().toLowerCase(Locale.ROOT).contains(q) && !p.getAddress().toLowerCase(Locale.ROOT).contains(q)) continue;
                boolean in = request.locationBias == null || request.locationBias.bounds.contains(p.getLatLng());
                (in ? inside : outside).add(new AutocompletePrediction(p.getId(), p.getName(), p.getAddress(), request.query.trim()));
            }
        }
        inside.addAll(outside);
        return Tasks.forResult(new FindAutocompletePredictionsResponse(inside));
    }

    /**
     * Completes at once whether the id is found or not, unlike the SDK, whose fetch waits on a
     * server reply.
     */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Place p : PLACES) if (p.getId().equals(request.placeId)) {
            List<Place.Field> f = request.fields;
            return Tasks.forResult(new FetchPlaceResponse(new Place(f.contains(Place.Field.ID) ? p.getId() : null,
                    f.contains(Place.Field.NAME) ? p.getName() : null, f.contains(Place.Field.ADDRESS) ? p.getAddress() : null,
                    f.contains(Place.Field.LAT_LNG) ? p.getLatLng() : null)));
        }
        return Tasks.forException(new ApiException(new Status(9011, "NOT_FOUND")));
    }
}
