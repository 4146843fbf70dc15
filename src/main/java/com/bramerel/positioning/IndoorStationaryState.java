/*
 * Tracks the distance summed from step displacements on an indoor floor and the floors seen along
 * the way, and passes both to IndoorPositionController listeners. On each counted step the running
 * distance goes out as a confidence value. When a scan is requested, the collected floor set goes
 * out as candidate floors. Session callbacks and segment updates reset or restrict this state
 * through execute/executeIf rather than inline. After each reset or scan, collectedFloors is
 * reseeded with inputState.sensorState.
 */
package com.bramerel.positioning;

import com.google.common.util.concurrent.AtomicDouble;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class IndoorStationaryState extends LifecycleComponent implements SessionObserver, GeoStateListener {
	public final PositioningManager config;
	public final BuildingStateCache inputState;
	/**
	 * While true, accumulateDistance ignores steps. restartWith sets it; doStop and most
	 * applyModeChange reasons clear it.
	 */
	public final AtomicBoolean restricted;
	/**
	 * The floors seen since the last reset or scan. requestScan hands out a copy of them, then
	 * clears the set and reseeds it with the current sensor floor.
	 */
	public final CopyOnWriteArraySet collectedFloors;
	/**
	 * The sum of step lengths since the last reset. Reaching 85 triggers requestScan, which zeroes
	 * it.
	 */
	public final AtomicDouble accumulatedDistance;
	/**
	 * Taken from config.wifiScanner at construction and refreshed in initTaskProcessor.
	 */
	public volatile HorizontalFixMonitorParams threshold;

	@Override
	public final void onSessionStarted(LocationFix floorId, FloorChangeReason mode) {
		// Only the five listed reasons restart tracking on the new floor with the restriction set.
		// Any other reason is ignored here.
		executeIf(CollectionsKt.listOf(new FloorChangeReason[]{FloorChangeReason.STATIC_UP, FloorChangeReason.STATIC_DOWN, FloorChangeReason.DYNAMIC_UP, FloorChangeReason.DYNAMIC_DOWN, FloorChangeReason.HORIZONTAL_I2O}).contains(mode), () -> IndoorStationaryState.restartWith(IndoorStationaryState.this, floorId));
	}

	@Override
	public final void onSessionStopped(LocationFix floorId, FloorChangeReason mode) {
		// Every stop reason is passed on, and applyModeChange decides by ordinal.
		this.execute(() -> IndoorStationaryState.applyModeChange(mode, floorId, IndoorStationaryState.this));
	}

	@Override
	public final void onSegmentsUpdated(LinkedHashMap collection, ParticlesSummary summary) {
		// When GeoStatistics.hasAnyPoints finds no points, a full reset is queued, which sets
		// listener confidence to 0.
		executeIf(!GeoStatistics.hasAnyPoints(collection), () -> IndoorStationaryState.resetOnMain(IndoorStationaryState.this));
	}

	@Override
	public final void doStart() {
		this.threshold.getClass();
		// Clears the static monitor parameters, then seeds the floor set with the current sensor
		// floor if one is known.
		HorizontalFixMonitorParams.reset();
		LocationFix floor = this.inputState.sensorState;
		if (floor != null) {
			floor.toString();
			this.collectedFloors.add(floor);
		}

	}

	@Override
	public final void doStop() {
		// Returns all tracking state to its initial values, so a later start begins unrestricted
		// with zero distance.
		this.accumulatedDistance.set(0.0);
		this.restricted.set(false);
		this.collectedFloors.clear();
	}

	@Override
	public final void initTaskProcessor() {
		super.initTaskProcessor();
        this.threshold = this.config.wifiScanner;
	}

	public final void scheduleReset() {
		this.execute(() -> IndoorStationaryState.resetListeners(IndoorStationaryState.this));
	}

	/**
	 * Unlike restartWith, this leaves restricted as it is and reseeds from the sensor floor
	 * instead of a given floor.
	 */
	public static final Unit resetListeners(IndoorStationaryState state) {
		state.accumulatedDistance.set(0.0);
		state.collectedFloors.clear();
		LocationFix floor;
		if ((floor = state.inputState.sensorState) != null) {
			state.collectedFloors.add(floor);
		}
		Iterator listeners = state.eventListeners.iterator();

		while (listeners.hasNext()) {
			IndoorPositionController listener = (IndoorPositionController)listeners.next();
			listener.updateConfidence(0.0);
		}

		return Unit.INSTANCE;
	}

	/**
	 * Starts a new stretch on the given floor with restricted set, so steps are not counted until
	 * applyModeChange lifts it.
	 */
	public static final Unit restartWith(IndoorStationaryState state, LocationFix floor) {
		state.restricted.set(true);
		state.accumulatedDistance.set(0.0);
		state.collectedFloors.clear();
		state.collectedFloors.add(floor);
		Iterator listeners = state.eventListeners.iterator();

		while (listeners.hasNext()) {
			IndoorPositionController listener = (IndoorPositionController)listeners.next();
			listener.updateConfidence(0.0);
		}

		return Unit.INSTANCE;
	}

	public static final Unit applyModeChange(FloorChangeReason mode, LocationFix floor, IndoorStationaryState state) {
		// Uses the declaration order of FloorChangeReason. Cases 0-3 and 7 lift the restriction and reset.
		// Case 4 only records the floor. Case 5 lifts the restriction for indoor floors only. Case
		// 6 does nothing. Any added constant throws.
		switch(mode.ordinal()) {
			case 0:
			case 1:
			case 2:
			case 3:
				Objects.toString(floor);
				state.restricted.set(false);
				state.accumulatedDistance.set(0.0);
				state.collectedFloors.clear();
				state.collectedFloors.add(floor);
				break;
			case 4:
				Objects.toString(floor);
				// Adds without clearing, so several floors can build up as candidates for the next
				// scan.
				state.collectedFloors.add(floor);
				break;
			case 5:
				// Fixes that are not indoor floors leave the restriction in place.
				if (floor instanceof IndoorFloorId) {
					state.restricted.set(false);
				}
				break;
			case 6:
				return Unit.INSTANCE;
			case 7:
				Objects.toString(floor);
				state.restricted.set(false);
				state.accumulatedDistance.set(0.0);
				state.collectedFloors.clear();
				state.collectedFloors.add(floor);
				break;
			default:
				throw new NoWhenBranchMatchedException();
		}

		return Unit.INSTANCE;
	}

	/**
	 * Does not reset directly: scheduleReset queues resetListeners through execute.
	 */
	public static final Unit resetOnMain(IndoorStationaryState state) {
		state.scheduleReset();
		return Unit.INSTANCE;
	}

	public final void onStep(Displacement step) {
		this.execute(() -> IndoorStationaryState.accumulateDistance(IndoorStationaryState.this, step));
	}

	public static final Unit accumulateDistance(IndoorStationaryState state, Displacement step) {
		// Steps count only while the building state is INDOOR_HORIZONTAL and no restriction is
		// active. Otherwise the total stays unchanged.
		if (state.inputState.currentEnvironment == FloorChangeState.INDOOR_HORIZONTAL && !state.restricted.get()) {
			double total = state.accumulatedDistance.addAndGet(step.length);
			Iterator listeners = state.eventListeners.iterator();
			double distance;
			while (listeners.hasNext()) {
				IndoorPositionController listener = (IndoorPositionController)listeners.next();
				// Listeners receive the running total as confidence, not the length of this step.
				listener.updateConfidence(total);
			}

			state.threshold.getClass();
			distance = 85.0;
			// Example: with 0.7-unit steps, the 122nd step brings the total to about 85.4 and
			// triggers a scan. requestScan then zeroes the total.
			if (total >= distance) {
				state.threshold.getClass();
				requestScan(state);
			}
		}

		return Unit.INSTANCE;
	}

	// A scan on the floors seen: asked for every 85 units walked, and by a refresh fix that needs a scan.
	public final void requestScan() {
		this.execute(() -> IndoorStationaryState.requestScan(IndoorStationaryState.this));
	}

	/**
	 * The distance is zeroed first, so later steps start a new stretch. Listeners get a copy taken
	 * before the set is cleared, so the clearing does not change what they received.
	 */
	public static final Unit requestScan(IndoorStationaryState state) {
		state.collectedFloors.toString();
		state.accumulatedDistance.set(0.0);
		Set collectedFloorsSnapshot = CollectionsKt.toSet((Iterable)state.collectedFloors);
		Iterator floorListeners = state.eventListeners.iterator();

		while (floorListeners.hasNext()) {
			IndoorPositionController listener = (IndoorPositionController)floorListeners.next();
			listener.updateCandidateFloors(collectedFloorsSnapshot);
		}

		state.collectedFloors.clear();
		LocationFix current = state.inputState.sensorState;
		if (current != null) {
			state.collectedFloors.add(current);
		}
		return Unit.INSTANCE;
	}

	public IndoorStationaryState(ServiceRegistry executor, ThrottledEventCounter errorCounter, PositioningManager config, BuildingStateCache inputState) {
		super(IndoorStationaryState.class.getSimpleName(), executor, errorCounter);
		this.config = config;
		this.inputState = inputState;
		this.restricted = new AtomicBoolean(false);
		this.collectedFloors = new CopyOnWriteArraySet();
		this.accumulatedDistance = new AtomicDouble(0.0);
		this.threshold = config.wifiScanner;
	}
}
