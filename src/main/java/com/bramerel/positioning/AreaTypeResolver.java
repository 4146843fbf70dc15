/*
 * Decides which AdState applies to a location. It uses the BuildingStateCache for a per-building
 * indoor flag, the building's SI and PI states, an optional PositioningMode2 override and whether
 * scanning is allowed. resolve returns OUTDOOR for non-indoor locations and for buildings flagged
 * not indoor, and otherwise hands both building states to resolveFromStates. A null result means
 * the state cannot be decided yet: the flag or one building state is not cached, or the override
 * asks for a type the states do not permit.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.core.remote.pojo.BuildingPiState;
import com.bramerel.positioning.core.remote.pojo.BuildingSiState;

import java.util.Objects;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.SetsKt;

/**
 * Resolves the current [AdState] from the location and the cached building states.
 */
public final class AreaTypeResolver {

    /**
     * Read on every call, so the result can change between calls for the same location as the
     * cache contents change.
     */
    public final BuildingStateCache provider;

    public AreaTypeResolver(BuildingStateCache provider) {
        super();
        this.provider = provider;
    }

    /**
     * Returns OUTDOOR, one of the indoor AdState values, or null when the cache lacks data.
     */
    public final AdState resolve(LocationFix location) {
        if (!location.isIndoor()) {
            AdState result = AdState.OUTDOOR;
            location.toString();
            Objects.toString(result);
            return result;
        }

        // Precondition: any LocationFix reporting isIndoor() true must be an IndoorFloorId, or
        // this cast throws ClassCastException.
        IndoorFloorId buildingId = (IndoorFloorId) location;
        Boolean buildingIndoor = this.provider.getCachedFlag(buildingId);
        // An uncached flag yields null rather than a guess, so callers must handle an undecided
        // state.
        if (buildingIndoor == null) {
            location.toString();
            return null;
        } else if (!Boolean.valueOf(buildingIndoor)) {
            AdState area = AdState.OUTDOOR;
            location.toString();
            Objects.toString(area);
            return area;
        } else {
            // SI and PI states are keyed by building only, while the flag was looked up by the
            // full floor id.
            IndoorBuildingId idOnly = buildingId.building;
            BuildingSiState si = this.provider.getBuildingSiState(idOnly);
            BuildingPiState pi = this.provider.getBuildingPiState(idOnly);
            // Both states are required; with either one missing the method returns null instead of
            // resolving from partial data.
            if (si != null && pi != null) {
                AdState result = this.resolveFromStates(si, pi);
                location.toString();
                si.toString();
                pi.toString();
                Objects.toString(result);
                return result;
            } else {
                location.toString();
                Objects.toString(si);
                Objects.toString(pi);
                return null;
            }
        }
    }

    /**
     * Without an override: unavailable SI gives FINGERPRINTING; available SI and PI give FULL_PF
     * if scanning is allowed, else HORIZONTAL_PF; available SI with unavailable PI gives
     * HORIZONTAL_PF.
     */
    public final AdState resolveFromStates(BuildingSiState si,
                                           BuildingPiState pi) {
        // With an override set, the states only limit which types may be chosen, and the override
        // picks one of them.
        PositioningMode2 overriding = this.provider.positioningMode;
        if (overriding != null) {
            Set<AdState> allowed;
            // Unavailable SI leaves fingerprinting as the only permitted type, whatever PI
            // reports.
            if (!si.isAvailable()) {
                allowed = SetsKt.setOf(AdState.FINGERPRINTING);
            } else if (pi.isAvailable()) {
                if (this.provider.isScanningAllowed()) {
                    allowed = SetsKt.setOf(
                            new AdState[]{
                                    AdState.FULL_PF,
                                    AdState.HORIZONTAL_PF,
                                    AdState.FINGERPRINTING
                            }
                    );
                } else {
                    allowed = SetsKt.setOf(
                            new AdState[]{
                                    AdState.HORIZONTAL_PF,
                                    AdState.FINGERPRINTING
                            }
                    );
                }
            } else {
                // Available SI with unavailable PI permits the same two types as the no-scanning
                // case above.
                allowed = SetsKt.setOf(
                        new AdState[]{AdState.HORIZONTAL_PF, AdState.FINGERPRINTING}
                );
            }

            // 按覆盖模式的声明顺序映射到期望的区域类型
            AdState desired;
            // Mapping by ordinal ties the result to the declaration order of PositioningMode2's
            // first three constants; reordering them changes which AdState is requested, and any
            // further constant throws.
            switch (overriding.ordinal()) {
                case 0 ->  {
                    desired = AdState.FULL_PF;
                }
                case 1 ->  {
                    desired = AdState.HORIZONTAL_PF;
                }
                case 2 ->  {
                    desired = AdState.FINGERPRINTING;
                }
                default -> throw new NoWhenBranchMatchedException();
            }

            // Example: an override of ordinal 0 while scanning is not allowed asks for FULL_PF,
            // which is not in {HORIZONTAL_PF, FINGERPRINTING}, so the result is null rather than a
            // fallback.
            return allowed.contains(desired) ? desired : null;
        } else if (!si.isAvailable()) {
            return AdState.FINGERPRINTING;
        } else if (pi.isAvailable()) {
            return this.provider.isScanningAllowed() ? AdState.FULL_PF : AdState.HORIZONTAL_PF;
        } else {
            return AdState.HORIZONTAL_PF;
        }
    }
}
