package com.valneza.enjaycrm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A place-details answer of the places service as the nearby-place picker reads it: "status" and
 * the place's name, formatted address and address components (each a long name, short name and
 * its types, such as "locality" or "postal_code"). The components go back to the caller as a
 * Serializable extra.
 */
public class CustomizedPlaceDetails {
    @SerializedName("status")
    private String status;

    @SerializedName("result")
    private Result result;

    public String getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        @SerializedName("name")
        private String name;

        @SerializedName("formatted_address")
        private String formattedAddress;

        @SerializedName("address_components")
        private List<AddressComponentsItem> addressComponents;

        public String getName() {
            return name;
        }

        public String getFormattedAddress() {
            return formattedAddress;
        }

        public List<AddressComponentsItem> getAddressComponents() {
            return addressComponents;
        }
    }

    public static class AddressComponentsItem implements Serializable {
        @SerializedName("long_name")
        private String longName;

        @SerializedName("short_name")
        private String shortName;

        @SerializedName("types")
        private List<String> types;

        public String getLongName() {
            return longName;
        }

        public String getShortName() {
            return shortName;
        }

        public List<String> getTypes() {
            return types;
        }
    }
}
