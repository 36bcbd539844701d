/*
 * Stand-in for the AMap search SDK's RegeocodeAddress: the address found for a point, whole and in
 * parts. It is filled from an android.location.Address, which has no township (street office)
 * part, so getTownship gives null.
 */
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {

	private final String formatAddress;
	private final String province;
	private final String city;
	private final String district;

	RegeocodeAddress(Address address) {
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (address.getAddressLine(i) != null) {
				lines.append(address.getAddressLine(i));
			}
		}
		formatAddress = lines.length() > 0 ? lines.toString() : null;
		province = address.getAdminArea();
		city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
		district = address.getSubLocality();
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getTownship() {
		return null;
	}
}
