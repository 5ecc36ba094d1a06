// Stand-in for the ad service's request (not rebuilt): it holds what the app sets.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int GENDER_FEMALE = 2;

    public static class Builder {
        /**
         * This setter and addTestDevice ignore their argument, unlike the library's builder, which
         * records it in the request.
         */
        public Builder setGender(int gender) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
