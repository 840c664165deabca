// Stand-in for Google Mobile Ads' AdRequest (ads are a service that is not rebuilt here): the
// request the stand-in AdView takes; it asks for no ad.
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
