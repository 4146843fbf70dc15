/*
 * Sends positioning, building-data and upload HTTP requests through three Retrofit services, all
 * built on an OkHttpClient carrying an AuthCheckInterceptor. Each public request method hands a
 * static helper to the ServiceRegistry's launchIo. The helper checks its argument, by enabled
 * flag, IndoorBuildingId type or indoor floor, and if it passes, builds the Retrofit call and
 * gives it to enqueueRequest. enqueueRequest derives a string key and records the call in a
 * ConcurrentHashMap, enqueuing it with a RetryingCallback only when the key was free. The
 * constructor also registers a NetworkStateCallback on the default network and keeps the
 * ConnectivityManager for isNetworkAvailable.
 */
package com.bramerel.positioning;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.google.common.collect.Sets;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.bramerel.positioning.core.remote.pojo.GivenFloorsFixRequestBody;
import com.bramerel.positioning.core.remote.pojo.GlobalLocateRequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.maplibre.geojson.gson.GeoJsonAdapterFactory;

public final class NetworkRequestManager implements CheckState {
    /**
     * Scope registry whose launchIo runs every request helper; no request method here builds its
     * call inline.
     */
    public final ServiceRegistry connectivityCheck;
    /**
     * Pending calls under the key enqueueRequest derives; a key already present here stops a new
     * call with that key from being enqueued.
     */
    public final ConcurrentHashMap<String, retrofit2.Call> tileClient;
    public final int maxRetries;
    public final CopyOnWriteArraySet<PositioningController2> inFlight;
    /**
     * Positioning service under the API base URL plus "bts/", used for locate, given-floors and
     * indoor-availability calls.
     */
    public final PositioningApi localClient;
    /**
     * Building-data service under "smsis/" with snake_case JSON, serving tiles, outlines, gates,
     * connectors, pressure info and building state.
     */
    public final BuildingApi smsClient;
    /**
     * Upload service on the hub base URL, with three-minute call, connect, read and write
     * timeouts.
     */
    public final FileUploadService hubClient;
    /**
     * Taken from the system service in the constructor and read by isNetworkAvailable.
     */
    public final ConnectivityManager connectivityManager;

    public final boolean isNetworkAvailable() {
        Network activeNetwork = this.connectivityManager.getActiveNetwork();
        // No active network counts as offline.
        if (activeNetwork == null) {
            return false;
        }
        NetworkCapabilities networkCapabilities = this.connectivityManager.getNetworkCapabilities(activeNetwork);
        if (networkCapabilities == null) {
            return false;
        }
        // Capability 12 is NetworkCapabilities.NET_CAPABILITY_INTERNET, so a connected network
        // that does not declare internet access counts as unavailable.
        return networkCapabilities.hasCapability(12);
    }

    /**
     * Each element must be a Pair of TileKey and Retrofit callback; the list is iterated later
     * inside launchIo, not during this call.
     */
    public final void requestRestrictionTiles(ArrayList list) {
        this.connectivityCheck.launchIo(() -> queueRestrictionRequests(list, this));
    }

    public static final Unit gatesCall(NamedToggle namedToggle, NetworkRequestManager networkRequestManager, retrofit2.Callback callback) {
        // A disabled toggle sends nothing and its callback is never called; otherwise the toggle's
        // label is passed to getGates and the call is keyed by URL.
        if (namedToggle.isEnabled()) {
            networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getGates(namedToggle.getLabel()), callback, true, false);
        }
        return Unit.INSTANCE;
    }

    public final void requestGlobalLocate(GlobalLocateRequestBody body, LocateCallback locateCallback) {
        this.connectivityCheck.launchIo(() -> globalLocateCall(body, this, locateCallback));
    }

    public static final Unit globalLocateCall(GlobalLocateRequestBody body, NetworkRequestManager networkRequestManager, retrofit2.Callback callback) {
        Objects.toString(body);
        // Both flags false gives the shared "Sequential" key, so while a locate or given-floors
        // call is pending under it, a new request of either kind is dropped and its callback never
        // runs.
        networkRequestManager.enqueueRequest(networkRequestManager.localClient.locate(body), callback, false, false);
        return Unit.INSTANCE;
    }

    public static final Unit queueRestrictionRequests(List list, NetworkRequestManager networkRequestManager) {
        // A key on a non-indoor floor is logged and skipped, and the loop goes on with the next
        // pair.
        for (Pair pair : (List<Pair>) list) {
            TileKey tileKey = (TileKey) pair.component1();
            retrofit2.Callback callback = (retrofit2.Callback) pair.component2();
            int tileX = tileKey.getX();
            int tileY = tileKey.getY();
            int tileZ = tileKey.getZ();
            LocationFix floor = tileKey.getFloorId();
            if (floor.isIndoor()) {
                // Tile coordinates go to the API as z, x, y; keying by URL means the same tile for
                // the same floor source is sent once while a call for it is pending.
                networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getRestrictionTile(tileZ, tileX, tileY, floor.getSource()), callback, true, false);
                continue;
            }
            String message = floor + " is not an indoor floor, skip restriction tile request.";
            AppLogger.logWarning(message, NetworkRequestManager.class.getSimpleName());
        }
        return Unit.INSTANCE;
    }

    public final void requestGivenFloorsFix(GivenFloorsFixRequestBody givenFloorsFixRequestBody, LocateCallback locateCallback) {
        this.connectivityCheck.launchIo(() -> givenFloorsFixCall(givenFloorsFixRequestBody, this, locateCallback));
    }

    public static final Unit givenFloorsFixCall(GivenFloorsFixRequestBody body, NetworkRequestManager networkRequestManager, retrofit2.Callback callback) {
        Objects.toString(body);
        // Shares the "Sequential" key with locate, so a given-floors request made while a locate
        // call is pending is not sent.
        networkRequestManager.enqueueRequest(networkRequestManager.localClient.fetchGivenFloors(body), callback, false, false);
        return Unit.INSTANCE;
    }

    public final void requestLocation(IndoorBuildingId indoorBuildingId, FloorLoadCallback availabilityCallback) {
        this.connectivityCheck.launchIo(() -> indoorAvailabilityCall(indoorBuildingId, this, availabilityCallback));
    }

    public static final Unit indoorAvailabilityCall(IndoorBuildingId indoorBuildingId, NetworkRequestManager networkRequestManager, retrofit2.Callback callback) {
        Objects.toString(indoorBuildingId);
        // Uses the building id string and is keyed by URL, so repeated requests for one building
        // collapse into one while it is pending.
        networkRequestManager.enqueueRequest(networkRequestManager.localClient.fetchIndoorAvailability(indoorBuildingId.id), callback, true, false);
        return Unit.INSTANCE;
    }

    public final void requestSiBuildingState(NamedToggle namedToggle, BuildingSiStateCallback buildingSiStateCallback) {
        this.connectivityCheck.launchIo(() -> siBuildingStateCall(namedToggle, this, buildingSiStateCallback));
    }

    public final void requestPressureInfoState(NamedToggle namedToggle, PiStateCallback piStateCallback) {
        this.connectivityCheck.launchIo(() -> pressureInfoStateCall(namedToggle, this, piStateCallback));
    }

    public final void requestBuilding(NamedToggle namedToggle, BuildingResponseHandler buildingResponseHandler) {
        this.connectivityCheck.launchIo(() -> buildingCall(namedToggle, this, buildingResponseHandler));
    }

    public static final Unit buildingCall(NamedToggle namedToggle, NetworkRequestManager networkRequestManager, retrofit2.Callback callback) {
        // Only an IndoorBuildingId produces a request; any other NamedToggle is ignored and the
        // handler is never called.
        if (namedToggle instanceof IndoorBuildingId) {
            networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getBuilding(((IndoorBuildingId) namedToggle).id), callback, true, false);
        }
        return Unit.INSTANCE;
    }

    public final void requestBarrierTiles(ArrayList list) {
        this.connectivityCheck.launchIo(() -> queueBarrierRequests(list, this));
    }

    public final void requestByName(String str, BuildingIdsCallback buildingIdsCallback) {
        this.connectivityCheck.launchIo(() -> ioOutlineIdsCall(this, str, buildingIdsCallback));
    }

    public static final Unit ioOutlineIdsCall(NetworkRequestManager networkRequestManager, String str, retrofit2.Callback callback) {
        networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getIoOutlineIds(str), callback, true, false);
        return Unit.INSTANCE;
    }

    public final void requestIoOutline(NamedToggle namedToggle, OutlineCallback outlineCallback) {
        this.connectivityCheck.launchIo(() -> ioOutlineCall(namedToggle, this, outlineCallback));
    }

    public final void requestFloorInfo(LocationFix locationFix, GeometryResponseCallback floorInfoCallback) {
        this.connectivityCheck.launchIo(() -> floorInfoCall(locationFix, this, floorInfoCallback));
    }

    public static final Unit floorInfoCall(LocationFix locationFix, NetworkRequestManager networkRequestManager, retrofit2.Callback callback) {
        // An outdoor fix sends nothing; an indoor one asks for the outline by its position's label
        // and its source.
        if (locationFix.isIndoor()) {
            networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getOutlineByLevel(locationFix.getPosition().getLabel(), locationFix.getSource()), callback, true, false);
        }
        return Unit.INSTANCE;
    }

    public final void requestGates(NamedToggle namedToggle, DataResponseHandler buildingApiCallback) {
        this.connectivityCheck.launchIo(() -> gatesCall(namedToggle, this, buildingApiCallback));
    }

    public final void requestConnector(NamedToggle namedToggle, ConnectorType connectorType, ResponseParser responseParser) {
        this.connectivityCheck.launchIo(() -> connectorCall(namedToggle, connectorType, this, responseParser));
    }

    public static final Unit connectorCall(NamedToggle namedToggle, ConnectorType connectorType, NetworkRequestManager networkRequestManager, retrofit2.Callback callback) {
        if (namedToggle.isEnabled()) {
            // Branches on the enum's declaration position: 0 escalators, 1 elevators, 2 stairs, 3
            // ramps; any other ordinal throws NoWhenBranchMatchedException inside the launched IO
            // work.
            int ordinal = connectorType.ordinal();
            if (ordinal == 0) {
                networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getEscalators(namedToggle.getLabel()), callback, true, false);
            } else if (ordinal == 1) {
                networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getElevators(namedToggle.getLabel()), callback, true, false);
            } else if (ordinal == 2) {
                networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getStairs(namedToggle.getLabel()), callback, true, false);
            } else if (ordinal == 3) {
                networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getRamps(namedToggle.getLabel()), callback, true, false);
            } else {
                throw new NoWhenBranchMatchedException();
            }
        }
        return Unit.INSTANCE;
    }

    public final void requestPressureInfo(IndoorBuildingId indoorBuildingId, PressureCallback pressureCallback) {
        // The id is passed on as a NamedToggle, and pressureInfoCall still sends only when
        // isEnabled is true.
        NamedToggle namedToggle = indoorBuildingId;
        this.connectivityCheck.launchIo(() -> pressureInfoCall(namedToggle, this, pressureCallback));
    }

    public final void requestWithMap(Map map, RecordRequestCallback recordRequestCallback) {
        this.connectivityCheck.launchIo(() -> uploadCall(this, map, recordRequestCallback));
    }

    public static final Unit uploadCall(NetworkRequestManager networkRequestManager, Map map, retrofit2.Callback callback) {
        // With both flags true the body flag wins, so uploads are keyed by URL plus the body's
        // string form; two uploads to one URL can both be pending when those strings differ.
        networkRequestManager.enqueueRequest(networkRequestManager.hubClient.uploadFiles(map), callback, true, true);
        return Unit.INSTANCE;
    }

    // A call is keyed by url and body, by url only, or shares one "Sequential" key;
    // a call whose key is already pending is not enqueued again.
    public final void enqueueRequest(retrofit2.Call call, retrofit2.Callback callback, boolean keyByUrl, boolean keyByBody) {
        String key;
        // Flags (keyByUrl, keyByBody): (true, true) and (false, true) give url + "/" + body,
        // (true, false) gives the URL alone, (false, false) gives "Sequential".
        if (keyByBody) {
            HttpUrl url = call.request().url();
            RequestBody body = call.request().body();
            key = url + "/" + body;
        } else if (keyByUrl) {
            key = call.request().url().toString();
        } else {
            key = "Sequential";
        }
        String requestKey = key;
        Function1<String, retrofit2.Call> bind = pendingKey -> bindRetry(this, requestKey, call, callback, pendingKey);
        // computeIfAbsent on a ConcurrentHashMap applies the mapping function atomically and at
        // most once for an absent key, so only the caller that inserts the key enqueues; callers
        // with the same key return without enqueuing.
        this.tileClient.computeIfAbsent(key, pendingKey -> invokeFunction(bind, pendingKey));
    }

    public static final retrofit2.Call invokeFunction(Function1 function1, Object obj) {
        return (retrofit2.Call) function1.invoke(obj);
    }

    public static final retrofit2.Call bindRetry(NetworkRequestManager networkRequestManager, String str, retrofit2.Call call, retrofit2.Callback responseHandler, String key) {
        // The caller's callback is wrapped in a RetryingCallback that also receives the key and
        // this manager.
        call.enqueue(new RetryingCallback(str, networkRequestManager, responseHandler, 0));
        // The returned call becomes the map value stored under the key.
        return call;
    }

    public static final Unit queueBarrierRequests(List list, NetworkRequestManager networkRequestManager) {
        for (Pair pair : (List<Pair>) list) {
            TileKey tileKey = (TileKey) pair.component1();
            retrofit2.Callback callback = (retrofit2.Callback) pair.component2();
            int tileX = tileKey.getX();
            int tileY = tileKey.getY();
            int tileZ = tileKey.getZ();
            LocationFix floor = tileKey.getFloorId();
            if (floor.isIndoor()) {
                // Same filtering and keying as restriction tiles, but for the barrier tile
                // endpoint.
                networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getBarrierTile(tileZ, tileX, tileY, floor.getSource()), callback, true, false);
                continue;
            }
            String message = floor + " is not an indoor floor, skip barrier tile request.";
            AppLogger.logWarning(message, NetworkRequestManager.class.getSimpleName());
        }
        return Unit.INSTANCE;
    }

    public NetworkRequestManager(ServiceRegistry coroutineScopes, OkHttpClient client, Context context) {
        this.connectivityCheck = coroutineScopes;
        this.tileClient = new ConcurrentHashMap<>();
        this.maxRetries = 1;
        this.inFlight = Sets.newCopyOnWriteArraySet();
        // All three services below are built on authClient, so every request passes the
        // AuthCheckInterceptor, which is given this manager.
        OkHttpClient authClient = client.newBuilder().addInterceptor(new AuthCheckInterceptor(this)).build();
        // Positioning service: API base URL plus "bts/", lenient Gson with the GeoJSON adapter
        // factory and default field naming, unlike the other two services.
        this.localClient = new retrofit2.Retrofit.Builder().client(authClient).baseUrl(context.getString(R.string.map_api_base_url) + "bts/")
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(new GsonBuilder().registerTypeAdapterFactory(GeoJsonAdapterFactory.create()).setLenient()
                .create())).build().create(PositioningApi.class);
        retrofit2.Retrofit.Builder smsBuilder = new retrofit2.Retrofit.Builder().client(authClient)
                .baseUrl(context.getString(R.string.map_api_base_url) + "smsis/");
        GsonBuilder gsonBuilder = new GsonBuilder();
        // LOWER_CASE_WITH_UNDERSCORES maps a Java field such as venueId to the JSON name venue_id;
        // the building and upload services both use it.
        FieldNamingPolicy policy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES;
        this.smsClient = smsBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gsonBuilder.setFieldNamingPolicy(policy)
                .registerTypeAdapterFactory(GeoJsonAdapterFactory.create()).setLenient().create())).build().create(BuildingApi.class);
        retrofit2.Retrofit.Builder hubBuilder = new retrofit2.Retrofit.Builder();
        // Derived from authClient, so the interceptor stays and only the four timeouts change, to
        // three minutes each.
        OkHttpClient.Builder clientBuilder = authClient.newBuilder();
        TimeUnit unit = TimeUnit.MINUTES;
        // The base URL comes from map_hub_base_url instead of map_api_base_url, with the same
        // "smsis/" path.
        this.hubClient = hubBuilder.client(clientBuilder.callTimeout(3L, unit).connectTimeout(3L, unit).readTimeout(3L, unit)
                .writeTimeout(3L, unit).build()).baseUrl(context.getString(R.string.map_hub_base_url) + "smsis/")
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(new GsonBuilder().setFieldNamingPolicy(policy)
                .registerTypeAdapterFactory(GeoJsonAdapterFactory.create()).setLenient().create())).build().create(FileUploadService.class);
        NetworkStateCallback networkStateCallback = new NetworkStateCallback(this);
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager systemService = (ConnectivityManager) context.getSystemService("connectivity");
        // The callback follows the system's default network for as long as it stays registered;
        // the manager field is set only afterwards.
        systemService.registerDefaultNetworkCallback(networkStateCallback);
        this.connectivityManager = systemService;
    }

    public static final Unit ioOutlineCall(NamedToggle namedToggle, NetworkRequestManager networkRequestManager, retrofit2.Callback callback) {
        if (namedToggle instanceof IndoorBuildingId) {
            // Toggles that are not an IndoorBuildingId send nothing; an IndoorBuildingId sends its
            // id and is keyed by URL.
            networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getIoOutline(((IndoorBuildingId) namedToggle).id), callback, true, false);
        }
        return Unit.INSTANCE;
    }

    public static final Unit pressureInfoCall(NamedToggle namedToggle, NetworkRequestManager networkRequestManager, retrofit2.Callback callback) {
        // Sends only for an enabled toggle, using its label as the request value.
        if (namedToggle.isEnabled()) {
            networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getPressureInfo(namedToggle.getLabel()), callback, true, false);
        }
        return Unit.INSTANCE;
    }

    public static final Unit pressureInfoStateCall(NamedToggle namedToggle, NetworkRequestManager networkRequestManager, retrofit2.Callback callback) {
        Objects.toString(namedToggle);
        // Requires an IndoorBuildingId and uses its id; any other toggle type sends nothing.
        if (namedToggle instanceof IndoorBuildingId) {
            networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getPressureInfoState(((IndoorBuildingId) namedToggle).id), callback, true, false);
        }
        return Unit.INSTANCE;
    }

    public static final Unit siBuildingStateCall(NamedToggle namedToggle, NetworkRequestManager networkRequestManager, retrofit2.Callback callback) {
        Objects.toString(namedToggle);
        // Same rule as pressureInfoStateCall: only an IndoorBuildingId yields a call, keyed by its
        // URL.
        if (namedToggle instanceof IndoorBuildingId) {
            networkRequestManager.enqueueRequest(networkRequestManager.smsClient.getSiBuildingState(((IndoorBuildingId) namedToggle).id), callback, true, false);
        }
        return Unit.INSTANCE;
    }
}
