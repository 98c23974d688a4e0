// Stand-in for the Google Mobile Ads AdRequest: ads are not rebuilt, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * The agent is ignored, unlike the real builder, which records it.
         */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
