/*
 * Turns a successful response body of building id strings into IndoorBuildingId values, starts a
 * load for each on the host, and caches the list under the tile request. A null body is reported
 * as DATA_PARSE_ERROR, and a request error passes its own code to host.onError.
 */
package com.bramerel.positioning;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * Handles the building-id lookup for one tile request. Both outcomes are posted through
 * host.execute.
 */
public final class BuildingIdsCallback extends ApiCallback {
    public final OutlineCache host;

    public final SearchTile request;

    public BuildingIdsCallback(OutlineCache host, SearchTile request, String apiName) {
        super(apiName);
        this.host = host;
        this.request = request;
    }

    @Override
    public final void onRequestSuccess(retrofit2.Response res) {
        host.execute(() -> {
            List<String> bodyList = (List<String>) res.body();
            if (bodyList != null) {
                List<IndoorBuildingId> buildingIds = CollectionsKt.map(bodyList, IndoorBuildingId::new);
                for (IndoorBuildingId buildingId : buildingIds) {
                    host.loadBuilding(buildingId);
                }
                // Cached after the loads are started. An empty body still caches an empty list,
                // while a null body caches nothing.
                host.cache.put(request, new java.util.ArrayList<NamedToggle>(buildingIds));
            } else {
                host.onError(ErrorKind.DATA_PARSE_ERROR);
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onRequestError(ErrorKind errorCode, String errorMsg) {
        host.execute(() -> {
            host.onError(errorCode);
            return Unit.INSTANCE;
        });
    }
}
