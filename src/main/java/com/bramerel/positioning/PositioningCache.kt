/*
 * Keeps in-memory positioning data in size-bounded Guava caches and concurrent maps, and offers
 * lookups over them; most data is keyed by NamedToggle. Routes are stored as a three-level map of
 * toggle, then connector type, then connector id, and they are read back by flattening the inner
 * maps. Pending floor outlines are grouped per toggle through the addToMap extension. Each cache
 * evicts on its own size bound, so a toggle still present in one cache may already be gone from
 * another.
 */
package com.bramerel.positioning

import com.google.common.cache.CacheBuilder
import com.google.common.collect.ImmutableSet
import java.util.concurrent.ConcurrentHashMap

class PositioningCache {
    @JvmField val latestById = ConcurrentHashMap<NamedToggle, IoOutline>()
    /**
     * Holds the outline maps of at most two toggles. Each inner map is keyed by floor id, so a
     * newer outline for the same floor replaces the older one.
     */
    @JvmField val pendingCache = CacheBuilder.newBuilder()
        .maximumSize(2)
        .build<NamedToggle, MutableMap<LocationFix, FloorOutline>>()
    @JvmField val setsByFloor = CacheBuilder.newBuilder()
        .maximumSize(5)
        .build<NamedToggle, LinkedHashSet<Gate>>()
    val routesByFloor = CacheBuilder.newBuilder()
        .maximumSize(5)
        .build<NamedToggle, MutableMap<ConnectorType, MutableMap<String, Connector>>>()
    @JvmField val fixCache = CacheBuilder.newBuilder()
        .maximumSize(5)
        .build<IndoorBuildingId, PressureInfo>()
    val labelCache = CacheBuilder.newBuilder()
        .maximumSize(10)
        .build<NamedToggle, String>()
    @JvmField val levelCache = CacheBuilder.newBuilder()
        .maximumSize(10)
        .build<NamedToggle, Building>()
    val connectorCache = CacheBuilder.newBuilder()
        .maximumSize(10)
        .build<LocationFix, Floor>()

    /**
     * Stores the label and the building under building.id, then registers each of the building's
     * floors in connectorCache under that floor's floorId.
     */
    fun putLevel(building: Building, label: String) {
        putLabel(building.id, label)
        levelCache.put(building.id, building)
        for (floor in building.floors) {
            cacheConnector(floor)
        }
    }

    /**
     * Searches every connector type stored for the toggle and returns the first connector whose id
     * matches. Returns null when the toggle has no cached routes or no connector matches.
     */
    fun getRouteById(toggle: NamedToggle, id: String): Connector? {
        return routesByFloor.getIfPresent(toggle)
            ?.values
            ?.map { it.values }
            ?.run { flatMap { it } }
            ?.find { it.id == id }
    }

    fun containsRoute(toggle: NamedToggle, type: ConnectorType): Boolean {
        return routesByFloor.getIfPresent(toggle)?.containsKey(type) ?: false
    }

    fun putLatest(outline: IoOutline) {
        latestById[outline.buildingId] = outline
    }

    fun addSet(toggle: NamedToggle, set: LinkedHashSet<Gate>) {
        // Merges into any set already cached for the toggle instead of replacing it, so gates from
        // earlier calls are kept.
        setsByFloor.asMap().computeIfAbsent(toggle) {
            linkedSetOf()
        }.addAll(set)
    }

    /**
     * A disabled toggle yields an empty set without touching the cache. An enabled toggle with no
     * cached routes yields null; otherwise the result is the union of connectors across all types.
     */
    fun getRoutesOf(toggle: NamedToggle): Set<Connector>? {
        return if (!toggle.isEnabled) {
            ImmutableSet.of()
        } else {
            val map = routesByFloor.getIfPresent(toggle)
            map?.values
                ?.map { it.values }
                ?.flatten()
                ?.toSet()
        }
    }

    /**
     * Uses the fix's position as the toggle key, then keeps only connectors whose floor equals the
     * fix itself.
     */
    fun getRoutesByTarget(target: LocationFix): Set<Connector>? {
        return getRoutesOf(target.position)?.filter { it.floor == target }?.toSet()
    }

    fun putRouteMap(
        toggle: NamedToggle,
        type: ConnectorType,
        map: HashMap<String, Connector>
    ) {
        // Replaces any earlier map for this type with a concurrent copy, so later changes to the
        // caller's HashMap do not reach the cache.
        routesByFloor.asMap().computeIfAbsent(toggle) {
            ConcurrentHashMap()
        }[type] = ConcurrentHashMap(map)
    }

    fun putFixEntry(id: IndoorBuildingId, pressure: PressureInfo) {
        fixCache.put(id, pressure)
    }

    fun putLabel(toggle: NamedToggle, label: String) {
        labelCache.put(toggle, label)
    }

    fun cacheConnector(floor: Floor) {
        connectorCache.put(floor.floorId, floor)
    }

    /**
     * Groups the outline under its floor id's position, and creates the inner map the first time
     * that position is seen.
     */
    fun cacheEntry(floorOutline: FloorOutline) {
        pendingCache.asMap()
            .compute(
                floorOutline.floorId.position
            ) { _, value -> value.addToMap(floorOutline) }
    }

    fun invalidate(toggle: NamedToggle) {
        pendingCache.invalidate(toggle)
    }

    fun removeLatest(toggle: NamedToggle) {
        latestById.remove(toggle)
    }
}

/**
 * A null receiver means no map exists yet for the key, so a fresh ConcurrentHashMap holding the
 * outline is returned. Otherwise the existing map is updated in place and returned.
 */
internal fun MutableMap<LocationFix, FloorOutline>?.addToMap(floorOutline: FloorOutline): MutableMap<LocationFix, FloorOutline> =
    this?.apply {
        this[floorOutline.floorId] = floorOutline
    } ?: ConcurrentHashMap<LocationFix, FloorOutline>().apply {
        this[floorOutline.floorId] = floorOutline
    }
