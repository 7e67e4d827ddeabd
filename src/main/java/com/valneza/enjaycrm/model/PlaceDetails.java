package com.valneza.enjaycrm.model;

import java.io.Serializable;

/**
 * A place-details answer of the places service. The nearby-place picker only keeps a list of its
 * address components (it reads them through CustomizedPlaceDetails).
 */
public class PlaceDetails {

    public static class AddressComponentsItem implements Serializable {
    }
}
