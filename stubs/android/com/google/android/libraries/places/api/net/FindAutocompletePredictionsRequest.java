// Stand-in for the Places SDK's FindAutocompletePredictionsRequest, not the real library.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.RectangularBounds;

public final class FindAutocompletePredictionsRequest {
    final String query, country;
    final RectangularBounds locationBias;

    private FindAutocompletePredictionsRequest(Builder b) { query = b.query; country = b.country; locationBias = b.locationBias; }

    public static Builder builder() { return new Builder(); }

    public String getQuery() { return query; }

    public static final class Builder {
        private String query = "", country;
        private RectangularBounds locationBias;

        public Builder setQuery(String query) { this.query = query == null ? "" : query; return this; }

        public Builder setCountry(String country) { this.country = country; return this; }

        public Builder setLocationBias(RectangularBounds bias) { locationBias = bias; return this; }

        /**
         * Has no session token, type filter or location restriction setters, which the SDK's
         * builder offers.
         */
        public FindAutocompletePredictionsRequest build() { return new FindAutocompletePredictionsRequest(this); }
    }
}
