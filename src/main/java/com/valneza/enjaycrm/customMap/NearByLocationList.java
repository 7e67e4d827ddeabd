/*
 * Lets the user pick a location (the device position, a nearby place found around the map centre,
 * or a place chosen through Places Autocomplete) and returns it to the calling activity as this
 * activity's result before finishing. getLocation seeds currentLatitude and currentLongitude from
 * the device. Once the map is ready, getNearByLocations fetches places around that point, and
 * SendDataToAdapter fills the shared resultsItems list and draws one tagged marker per entry.
 * Picking a row or tagged marker runs getPlaceDetails, while the untagged centre marker or the
 * location text returns raw coordinates. Both web lookups retry up to twice more when the response
 * status is OVER_QUERY_LIMIT.
 */
package com.valneza.enjaycrm.customMap;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.CustomizedPlaceDetails;
import com.valneza.enjaycrm.model.NearByPlaces;
import com.valneza.enjaycrm.model.PlaceDetails;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.GPSTracker;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetNearByPlaces;
import com.valneza.enjaycrm.webservices.GetPlacesDetails;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that finishes with one of three result shapes: autocomplete data marked with
 * fromPlaceSearch, place details (addressDetails, formattedAddress, placeName), or raw coordinates
 * (locationAddress, currentLatitude, currentLongitude).
 */
public class NearByLocationList extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    RecyclerView recycler_view;
    TextView empty;
    GetNearByPlaces getNearByPlaces;
    GetPlacesDetails getPlacesDetails;
    /**
     * Centre of the current search, set first by getLocation and then replaced by onCameraIdel
     * with the map centre. The value 0 doubles as "not yet known", so a real position at exactly 0
     * latitude or 0 longitude is treated as unknown too.
     */
    private double currentLatitude,currentLongitude;
    /**
     * Horizontal accuracy in metres from the last device fix, used as the radius of the circle
     * drawn by the location button.
     */
    private float accuracy;
    EditText EditPlace;
    TextView txtlocation;
    /**
     * Request code that onActivityResult matches to recognise the autocomplete screen's answer.
     */
    private static final int PLACE_PICKER_REQUEST = 777;
    Shimmer shimmer;
    private ProgressBar progress_bar;
    NearByLocationsListAdapter nearByLocationsListAdapter;
    /**
     * Backing list shared with the adapter; list positions equal marker tags, so a marker's tag
     * indexes straight into this list.
     */
    final ArrayList<NearByPlaces.ResultsItem> resultsItems = new ArrayList<>();
    /**
     * Incremented by each getNearByLocations call; only the latest call's response fills the list.
     */
    private int nearbyRequestId;
    final ArrayList<PlaceDetails.AddressComponentsItem> addressDetails = new ArrayList<>();
    /**
     * Address components copied from a successful details response and sent back in the result
     * intent under addressDetails.
     */
    final ArrayList<CustomizedPlaceDetails.AddressComponentsItem> newaddressDetails = new ArrayList<>();
    private SlidingUpPanelLayout mLayout;
    private ShimmerTextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySharedPreference mySharedPreference = MySharedPreference.getInstance(NearByLocationList.this);
        setContentView(R.layout.near_by_locations);
        // FLAG_SECURE blocks screenshots and recents previews of this screen when the app-wide
        // preference asks for it.
        if (mySharedPreference.getBooleanData("APP_SCREEN_SECURED")) {getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);}
        //for status bar color
        getWindow().setStatusBarColor(getResources().getColor(Utils.getAttr(this, "colorPrimary")));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_view = findViewById(R.id.recycler_view);
        mLayout = findViewById(R.id.sliding_layout);
        tv = findViewById(R.id.shimmer_tv);

        progress_bar = findViewById(R.id.progress_bar);
        EditPlace = findViewById(R.id.editplace);
        txtlocation = findViewById(R.id.txtlocation);
        FloatingActionButton fablocation = findViewById(R.id.fablocation);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        fablocation.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_crosshairs_gps).colorRes(R.color.color_blue).sizeDp(20).toBitmap());
        empty = findViewById(R.id.empty);

        // Both web helpers come from getInstance, and every nearby and details lookup below goes
        // through these two references.
        getNearByPlaces = GetNearByPlaces.getInstance(NearByLocationList.this);
        getPlacesDetails = GetPlacesDetails.getInstance(NearByLocationList.this);
        // Reads the device fix before the map exists, so that onMapReady can centre on it; if
        // permission is missing this only requests it and the coordinates stay 0.
        getLocation();
        nearByLocationsListAdapter = new NearByLocationsListAdapter(NearByLocationList.this, resultsItems);
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setAdapter(nearByLocationsListAdapter);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called back asynchronously, so mMap stays null until then and the location
        // button checks for that.
        if (mapFragment != null) {mapFragment.getMapAsync(this);}

        // The adapter position indexes resultsItems, which holds the same order the adapter
        // displays.
        nearByLocationsListAdapter.setOnItemClickListener((position, view) -> {getPlaceDetails(resultsItems.get(position).getPlaceId());});

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Compares the panel state by its enum name to swap the hint text between the
                // collapsed and expanded forms.
                if (newState.toString().equals("COLLAPSED")){
                    tv.setText("Or choose a nearby place");
                }else if (newState.toString().equals("EXPANDED")){
                    tv.setText("Swipe down");
                }
            }
            @Override
            public void onPanelSlide(View panel, float slideOffset) {}
        });
        // Tapping the faded area over the map collapses the panel back down.
        mLayout.setFadeOnClickListener(view -> mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));
        // shimmer is null here, so this call always starts the shimmer effect on the hint text.
        toggleAnimation(tv);

        // Fields requested from the autocomplete screen; they decide what the returned Place
        // carries in the result intent.
        List<Place.Field> placeFields = new ArrayList<>(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS));

        EditPlace.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action opens autocomplete; returning false for other
            // actions leaves them to the default handling.
            if (actionId==EditorInfo.IME_ACTION_SEARCH) {
                String query = EditPlace.getText().toString().trim();
                // Queries shorter than two characters only show a warning toast and do not open
                // the search screen.
                if (EditPlace.getText().length() >= 2) {
                    // Places must be initialised with an API key before the autocomplete intent is
                    // built, so this is done lazily on the first search.
                    if (!Places.isInitialized()) {Places.initialize(getApplicationContext(), getResources().getString(R.string.google_maps_key));}
                    Intent autocompleteIntent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, placeFields).setInitialQuery(query).build(NearByLocationList.this);
                    // The chosen place comes back through onActivityResult under
                    // PLACE_PICKER_REQUEST.
                    startActivityForResult(autocompleteIntent, PLACE_PICKER_REQUEST);
                    // Sends a done action to the field after launching the search screen.
                    EditPlace.onEditorAction(EditorInfo.IME_ACTION_DONE);
                } else {
                    ToastMsgCustom.ShowWarningMsg(NearByLocationList.this,getResources().getString(R.string.GooglePlacesAutocompleteActivity_Message));
                }
                // Returning true marks the search action as handled, even when only the warning
                // was shown.
                return true;
            }
            return false;
        });

        // Tapping the location text returns the current centre coordinates and address without any
        // place lookup.
        txtlocation.setOnClickListener(view -> {getCurrentLocationAdd();});

        fablocation.setOnClickListener(view -> {
            // Clears the old markers and list markers first so only the fresh position and its
            // results remain.
            if (mMap != null){mMap.clear();}
            // Refreshes currentLatitude, currentLongitude and accuracy synchronously before they
            // are used for the marker, circle and search below.
            getLocation();
            if (mMap != null){
                // This marker has no tag, so tapping its info window goes to getCurrentLocationAdd
                // instead of a place lookup.
                mMap.addMarker(new MarkerOptions().position(new LatLng(currentLatitude, currentLongitude)).title("Your Current Location").snippet(Utils.getCompleteAddressString(NearByLocationList.this,currentLatitude, currentLongitude)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLatitude, currentLongitude)));
                CameraUpdate zoom=CameraUpdateFactory.zoomTo(16);
                mMap.animateCamera(zoom);
                // Instantiates a new CircleOptions object and defines the center and radius
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(new LatLng(currentLatitude, currentLongitude));
                // The circle's radius is the fix accuracy in metres, e.g. an accuracy of 25 draws
                // a 25 m ring around the device position.
                circleOptions.radius(accuracy);
                circleOptions.fillColor(Color.parseColor("#B1D9EE"));
                circleOptions.strokeWidth(2);
                circleOptions.strokeColor(Color.parseColor("#60B2DD"));
                mMap.addCircle(circleOptions);
            }
            // The search runs even when the map is not ready, so the list still fills without a
            // map.
            getNearByLocations(currentLatitude, currentLongitude, getResources().getString(R.string.google_maps_key));
        });
    }

    /**
     * Great-circle distance by the spherical law of cosines, returned in statute miles. For
     * example, two points one degree of latitude apart on the same meridian give acos(cos 1°) = 1
     * degree, and 1 × 60 × 1.1515 ≈ 69.09 miles.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // One degree of arc is 60 nautical miles, and 1.1515 converts nautical miles to statute
        // miles.
        dist = dist * 60 * 1.1515;
        return (dist);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Clears the list, shows the progress bar, then asks GetNearByPlaces for places around the
     * point. On OVER_QUERY_LIMIT it chains up to two more requests, the last with a literal key
     * string. The first non-limit response, if this is still the latest request, goes to
     * SendDataToAdapter.
     */
    public void getNearByLocations(double Latitude, double Longitude, String apiKey) {
        // Emptying the list first means SendDataToAdapter appends to an empty list, and stale rows
        // vanish while the request is pending.
        resultsItems.clear();
        nearByLocationsListAdapter.notifyDataSetChanged();
        progress_bar.setVisibility(View.VISIBLE);
        // Each call takes a new id, e.g. call 1 gets id 1 and call 2 gets id 2. If call 1's
        // response arrives late, 1 != 2 and it is dropped, so only the newest search fills the
        // list.
        final int requestId = ++nearbyRequestId;
        getNearByPlaces.get_nearby_places(Latitude, Longitude,apiKey,Request.Priority.HIGH, new GetNearByPlaces.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                progress_bar.setVisibility(View.INVISIBLE);
                ToastMsgCustom.ShowErrorMsg(NearByLocationList.this,message);
            }
            @Override
            public void onResponse(String string) {
                progress_bar.setVisibility(View.INVISIBLE);
                // shared holder so the retry listeners can reuse it
                JSONObject[] jsonObject = {null};
                try {
                    jsonObject[0] = new JSONObject(string);
                    // A quota-exceeded status triggers a second request for the same point instead
                    // of filling the list.
                    if (jsonObject[0].get("status").equals("OVER_QUERY_LIMIT")){
                        getNearByPlaces.get_nearby_places(Latitude, Longitude, getResources().getString(R.string.google_maps_key), Request.Priority.HIGH, new GetNearByPlaces.VolleyResponseListener() {
                            @Override
                            public void onError(String message) {
                                progress_bar.setVisibility(View.INVISIBLE);
                                ToastMsgCustom.ShowErrorMsg(NearByLocationList.this,message);
                            }
                            @Override
                            public void onResponse(String string) {
                                progress_bar.setVisibility(View.INVISIBLE);
                                try {
                                    jsonObject[0] = new JSONObject(string);
                                    if (jsonObject[0].get("status").equals("OVER_QUERY_LIMIT")){
                                        // Third and final attempt, made with a literal key string
                                        // in place of the string resource.
                                        getNearByPlaces.get_nearby_places(Latitude, Longitude, "YOUR_GOOGLE_MAPS_API_KEY", Request.Priority.HIGH, new GetNearByPlaces.VolleyResponseListener() {
                                            @Override
                                            public void onError(String message) {
                                                progress_bar.setVisibility(View.INVISIBLE);
                                                ToastMsgCustom.ShowErrorMsg(NearByLocationList.this,message);
                                            }
                                            @Override
                                            public void onResponse(String string) {
                                                try {
                                                    jsonObject[0] = new JSONObject(string);
                                                    // A third quota failure ends the chain with an error
                                                    // dialog. isDestroyed guards against showing a
                                                    // dialog on an activity already torn down.
                                                    if (jsonObject[0].get("status").equals("OVER_QUERY_LIMIT")){
                                                        AlertDialogCustom.dismissDialog(NearByLocationList.this);
                                                        if (!isDestroyed()){
                                                            Utils.showAlertDialog(NearByLocationList.this, "Something went wrong","Please try again...","MESSAGE_ERROR_TYPE");
                                                        }
                                                    }else if (requestId == nearbyRequestId) {
                                                        // Reached only for the newest request; responses
                                                        // from superseded requests are ignored here.
                                                        SendDataToAdapter(jsonObject[0]);
                                                    }
                                                }catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }else if (requestId == nearbyRequestId) {
                                        SendDataToAdapter(jsonObject[0]);
                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else if (requestId == nearbyRequestId) {
                        // Same stale-request check as in the retries, applied to the first
                        // response.
                        SendDataToAdapter(jsonObject[0]);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the response with Gson. On status OK it appends the results and adds one map marker
     * per list entry; any other status only shows the empty view.
     */
    public void SendDataToAdapter(JSONObject jsonObject){
        Gson gson = new Gson();
        // The JSONObject is turned back into text so Gson can map it onto the NearByPlaces model.
        NearByPlaces nearByPlaces = gson.fromJson(String.valueOf(jsonObject),NearByPlaces.class);
        if (nearByPlaces.getStatus().equals("OK")){
            empty.setVisibility(View.INVISIBLE);
            // The list was emptied in getNearByLocations, so after this line list positions match
            // the result order.
            resultsItems.addAll(nearByPlaces.getResults());
            nearByLocationsListAdapter.notifyDataSetChanged();
            // The loop index becomes the marker tag, which is how onMapReady's info-window handler
            // finds the matching list entry.
            for (int i=0;i<resultsItems.size();i++){
                String name = resultsItems.get(i).getName();String vicinity = resultsItems.get(i).getVicinity();
                double Latitudes = resultsItems.get(i).getGeometry().getLocation().getLat();double Longitudes = resultsItems.get(i).getGeometry().getLocation().getLng();
                createMarker(Latitudes, Longitudes,name,vicinity,i);
            }
        }else {
            // Statuses such as ZERO_RESULTS leave the list empty and reveal the empty-state view.
            empty.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Fetches details for a place id and, on status OK, returns address components, formatted
     * address and name as this activity's result, then finishes. OVER_QUERY_LIMIT nests up to two
     * more attempts, the last with a literal key string. ZERO_RESULTS, NOT_FOUND and other
     * statuses each show their own error dialog.
     */
    public void getPlaceDetails(String PlaceID) {
        addressDetails.clear();
        getPlacesDetails.get_place_details(PlaceID, getResources().getString(R.string.google_maps_key), Request.Priority.HIGH, new GetPlacesDetails.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(NearByLocationList.this);
                ToastMsgCustom.ShowErrorMsg(NearByLocationList.this,message);
            }
            @Override
            public void onResponse(String string) {
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    CustomizedPlaceDetails customizedPlaceDetails = gson.fromJson(String.valueOf(jsonObject),CustomizedPlaceDetails.class);
                    // Dispatches on the API status string; each branch either finishes with a
                    // result, retries, or shows a dialog.
                    switch  (customizedPlaceDetails.getStatus()){
                        case "OK" : {
                            newaddressDetails.addAll(customizedPlaceDetails.getResult().getAddressComponents());
                            // The component list is put into the intent as a Serializable extra,
                            // and the caller reads these three keys.
                            Intent intent = new Intent();intent.putExtra("addressDetails",newaddressDetails);intent.putExtra("formattedAddress",customizedPlaceDetails.getResult().getFormattedAddress());intent.putExtra("placeName",customizedPlaceDetails.getResult().getName());
                            // setResult must come before finish so the caller receives RESULT_OK
                            // with the intent.
                            NearByLocationList.this.setResult(RESULT_OK, intent);NearByLocationList.this.finish();
                            break;
                        }
                        // Quota exceeded: repeat the same request once with the resource key; its
                        // outcome is handled by the nested switch.
                        case "OVER_QUERY_LIMIT" : {
                            getPlacesDetails.get_place_details(PlaceID, getResources().getString(R.string.google_maps_key), Request.Priority.HIGH, new GetPlacesDetails.VolleyResponseListener() {
                                @Override
                                public void onError(String message) {AlertDialogCustom.dismissDialog(NearByLocationList.this);ToastMsgCustom.ShowErrorMsg(NearByLocationList.this,message);}
                                @Override
                                public void onResponse(String string) {
                                    Gson gson = new Gson();
                                    try {
                                        JSONObject jsonObject = new JSONObject(string);
                                        CustomizedPlaceDetails customizedPlaceDetails = gson.fromJson(String.valueOf(jsonObject),CustomizedPlaceDetails.class);
                                        switch  (customizedPlaceDetails.getStatus()){
                                            case "OK" : {
                                                newaddressDetails.addAll(customizedPlaceDetails.getResult().getAddressComponents());
                                                Intent intent = new Intent();intent.putExtra("addressDetails",newaddressDetails);intent.putExtra("formattedAddress",customizedPlaceDetails.getResult().getFormattedAddress());intent.putExtra("placeName",customizedPlaceDetails.getResult().getName());
                                                NearByLocationList.this.setResult(RESULT_OK, intent);NearByLocationList.this.finish();
                                                break;
                                            }
                                            case "OVER_QUERY_LIMIT" : {
                                               // Last attempt, made with a literal key string; a
                                               // further OVER_QUERY_LIMIT stops with an error
                                               // dialog.
                                               getPlacesDetails.get_place_details(PlaceID, "YOUR_GOOGLE_MAPS_API_KEY", Request.Priority.HIGH, new GetPlacesDetails.VolleyResponseListener() {
                                                   @Override
                                                   public void onError(String message) {AlertDialogCustom.dismissDialog(NearByLocationList.this);ToastMsgCustom.ShowErrorMsg(NearByLocationList.this,message);}
                                                   @Override
                                                   public void onResponse(String string) {
                                                       Gson gson = new Gson();
                                                       try {
                                                           JSONObject jsonObject = new JSONObject(string);
                                                           CustomizedPlaceDetails customizedPlaceDetails = gson.fromJson(String.valueOf(jsonObject),CustomizedPlaceDetails.class);
                                                           switch  (customizedPlaceDetails.getStatus()){
                                                               case "OK" : {
                                                                   newaddressDetails.addAll(customizedPlaceDetails.getResult().getAddressComponents());
                                                                   Intent intent = new Intent();intent.putExtra("addressDetails",newaddressDetails);intent.putExtra("formattedAddress",customizedPlaceDetails.getResult().getFormattedAddress());intent.putExtra("placeName",customizedPlaceDetails.getResult().getName());
                                                                   NearByLocationList.this.setResult(RESULT_OK, intent);NearByLocationList.this.finish();
                                                                   break;
                                                               }
                                                               case "OVER_QUERY_LIMIT" : {
                                                                   if (!isDestroyed()){Utils.showAlertDialog(NearByLocationList.this, "Something went wrong","Please try again...","MESSAGE_ERROR_TYPE");}
                                                                   break;
                                                               }
                                                               // Each dialog is shown only while the activity is
                                                               // alive, since the response may arrive after it was
                                                               // destroyed.
                                                               case "ZERO_RESULTS" : {if (!isDestroyed()){Utils.showAlertDialog(NearByLocationList.this,"No longer Available","Establishment of Place is no longer in business...","MESSAGE_ERROR_TYPE");}break;}
                                                               case "NOT_FOUND" : {if (!isDestroyed()){Utils.showAlertDialog(NearByLocationList.this,"No Results Found","No Place found...","MESSAGE_ERROR_TYPE");}break;}
                                                               default: {if (!isDestroyed()){Utils.showAlertDialog(NearByLocationList.this, "Something went wrong..","Please try again later...","MESSAGE_ERROR_TYPE");}break;}
                                                           }
                                                           // Runs after every status branch, so any progress
                                                           // dialog from AlertDialogCustom is dismissed
                                                           // whatever the outcome.
                                                           AlertDialogCustom.dismissDialog(NearByLocationList.this);
                                                       }catch (JSONException e) {
                                                           e.printStackTrace();
                                                       }
                                                   }
                                               });
                                                break;
                                            }
                                            case "ZERO_RESULTS" : {if (!isDestroyed()){Utils.showAlertDialog(NearByLocationList.this,"No longer Available","Establishment of Place is no longer in business...","MESSAGE_ERROR_TYPE");}break;}
                                            case "NOT_FOUND" : {if (!isDestroyed()){Utils.showAlertDialog(NearByLocationList.this,"No Results Found","No Place found...","MESSAGE_ERROR_TYPE");}break;}
                                            default: {if (!isDestroyed()){Utils.showAlertDialog(NearByLocationList.this, "Something went wrong..","Please try again later...","MESSAGE_ERROR_TYPE");}break;}
                                        }
                                        AlertDialogCustom.dismissDialog(NearByLocationList.this);
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        }
                        case "ZERO_RESULTS" : {if (!isDestroyed()){Utils.showAlertDialog(NearByLocationList.this,"No longer Available","Establishment of Place is no longer in business...","MESSAGE_ERROR_TYPE");}break;}
                        case "NOT_FOUND" : {if (!isDestroyed()){Utils.showAlertDialog(NearByLocationList.this,"No Results Found","No Place found...","MESSAGE_ERROR_TYPE");}break;}
                        default: {if (!isDestroyed()){Utils.showAlertDialog(NearByLocationList.this, "Something went wrong..","Please try again later...","MESSAGE_ERROR_TYPE");}break;}
                    }
                    // Also runs right after a retry is queued, so the dialog is dismissed before
                    // the retry's response arrives.
                    AlertDialogCustom.dismissDialog(NearByLocationList.this);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps the map and, if a fix is already known, centres on it at zoom 16 and starts the first
     * search. It also installs the camera-idle listener that re-searches after large pans, and
     * routes info-window taps by marker tag.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // With no fix yet (both coordinates still 0), the map is left uncentred and no camera-idle
        // searching is set up.
        if (currentLatitude != 0 && currentLongitude != 0) {
            mMap.clear();
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLatitude, currentLongitude)));
            CameraUpdate zoom=CameraUpdateFactory.zoomTo(16);
            mMap.animateCamera(zoom);
            onCameraIdel(currentLatitude, currentLongitude);
            // Fires after each camera movement settles, including the zoom animation just started.
            mMap.setOnCameraIdleListener(() -> {
                LatLng center = mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
                final double distance = distance(center.latitude, center.longitude, currentLatitude, currentLongitude);
                // Re-searches only when the visible centre has moved more than 0.5 miles from the
                // last searched centre. onCameraIdel then moves that reference, so each new search
                // is measured from the previous one.
                if (distance > 0.5) {onCameraIdel(center.latitude, center.longitude);}
            });
        }
        mMap.setOnInfoWindowClickListener(marker -> {
            // Markers from onCameraIdel and the location button have no tag, so their info window
            // returns the current coordinates.
            if (marker.getTag() == null){
                getCurrentLocationAdd();
            }else{
                // The tag was set from the list index in createMarker, so it indexes resultsItems
                // directly.
                int position = (int) marker.getTag();
                if (resultsItems.get(position).getPlaceId() != null && !resultsItems.get(position).getPlaceId().equals("")){
                    getPlaceDetails(resultsItems.get(position).getPlaceId());
                }else{Utils.showAlertDialog(NearByLocationList.this,getResources().getString(R.string.warning),"Unable to get Details of selected Place..","MESSAGE_WARNING_TYPE");}
            }
        });
    }

    /**
     * Returns the current centre with its geocoded address as the result and finishes. With no
     * known position it shows a warning instead.
     */
    private void getCurrentLocationAdd() {
        // Zero coordinates mean no fix has been obtained, so nothing meaningful could be returned.
        if (currentLatitude != 0 && currentLongitude != 0) {
            String currentCompleteAdd = Utils.getCompleteAddressString(NearByLocationList.this,currentLatitude, currentLongitude);
            Intent intent = new Intent();
            // Callers read these three keys; the address is whatever
            // Utils.getCompleteAddressString produces for the point.
            intent.putExtra("locationAddress",currentCompleteAdd);
            intent.putExtra("currentLatitude",currentLatitude);
            intent.putExtra("currentLongitude",currentLongitude);
            NearByLocationList.this.setResult(RESULT_OK, intent);
            NearByLocationList.this.finish();
        }else{Utils.showAlertDialog(NearByLocationList.this,getResources().getString(R.string.warning),"Unable to get Details of selected Place..","MESSAGE_WARNING_TYPE");}
    }

    /**
     * Makes the given point the new search centre, redraws the map with a single centre marker,
     * and starts a nearby search there.
     */
    private void onCameraIdel(double getCurrentLatitude, double getCurrentLongitude) {
        // Updating the stored centre first makes later idle checks and getCurrentLocationAdd use
        // this point.
        currentLatitude = getCurrentLatitude;
        currentLongitude = getCurrentLongitude;
        // Removes the previous results' markers, since their tags would no longer match the list
        // after it is refilled.
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(new LatLng(currentLatitude, currentLongitude)).title("Centralized Location").snippet(Utils.getCompleteAddressString(NearByLocationList.this,currentLatitude, currentLongitude)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        getNearByLocations(getCurrentLatitude, getCurrentLongitude,getResources().getString(R.string.google_maps_key));
    }

    /**
     * Adds one result marker centred on its point; i must be the entry's index in resultsItems.
     */
    protected void createMarker(double latitude, double longitude,String title,String snippet,int i) {
        Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).anchor(0.5f, 0.5f).title(title).snippet(snippet));
        // The tag links the marker back to resultsItems for the info-window click handler.
        marker.setTag(i);
    }

    /**
     * Reads the device fix synchronously into currentLatitude, currentLongitude and accuracy.
     * Without permission it only asks for it and returns, leaving the fields as they were.
     */
    public void getLocation() {
        // The request is made only when both fine and coarse permission are missing; holding
        // either one is enough to go on.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
            return;
        }
        // create class object
        GPSTracker gps = new GPSTracker(this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            // A null fix or disabled location both fall through to the settings alert, and the
            // coordinates keep their previous values.
            Location location = gps.getLocation();
            if (location != null){
                currentLatitude = location.getLatitude();
                currentLongitude= location.getLongitude();
                accuracy= location.getAccuracy();
            }else{
                gps.showSettingsAlert();
            }
        }else{
            gps.showSettingsAlert();
        }
    }

    /**
     * Toggles the shimmer on the hint text: a running effect is cancelled, otherwise a new one is
     * started on tv.
     */
    public void toggleAnimation(View target) {
        if (shimmer != null && shimmer.isAnimating()) {shimmer.cancel();} else {shimmer = new Shimmer();shimmer.start(tv);}
    }

    /**
     * Forwards the autocomplete screen's intent unchanged as this activity's result, adding
     * fromPlaceSearch so the caller can tell it apart from the other two result shapes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {
            AlertDialogCustom.dismissDialog(NearByLocationList.this);
            try {
                // Only the RESULT_OK path reaches here; a cancelled search leaves this screen
                // open.
                data.putExtra("fromPlaceSearch","autoComplete");
                NearByLocationList.this.setResult(RESULT_OK, data);
                NearByLocationList.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission outcomes, including request code 123 from getLocation, are handed to the
        // shared Utils handler.
        Utils.onRequestPermissionsResult(NearByLocationList.this,requestCode,permissions,grantResults);
    }
}
