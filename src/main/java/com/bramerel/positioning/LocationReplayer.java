/*
 * Plays back stored readings to registered sensor listeners by turning each recorded timestamp
 * into a delayed task on the service's task processor. startWithDelay chooses between grouped
 * replay of initialLocations and a single buffered GPS reading. Grouped replay resets listeners on
 * the first group and re-stamps every reading with the current time. The last group may schedule a
 * finish that calls onStart and clears the refreshing flag. isAvailable can also pull one queued
 * Wi-Fi reading on demand, and doStop empties all buffers.
 */
package com.bramerel.positioning;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.Job;

/**
 * Replays prerecorded readings to registered {@link SensorListener}s through delayed tasks.
 */
public final class LocationReplayer extends LifecycleComponent implements StepSource {

	/**
	 * Recorded readings for grouped replay; an empty list makes startWithDelay return false.
	 */
	public final CopyOnWriteArrayList<Timestamped> initialLocations = new CopyOnWriteArrayList<>();

	public final CopyOnWriteArraySet<SensorListener> listeners = Sets.newCopyOnWriteArraySet();

	/**
	 * Each refresh time becomes a delayed task that calls onRefresh on event listeners, offset
	 * from the first reading's time.
	 */
	public final CopyOnWriteArrayList<Long> refreshTimes = new CopyOnWriteArrayList<>();

	/**
	 * Wi-Fi readings handed out one at a time from the head by emitQueuedLocation.
	 */
	public final CopyOnWriteArrayList<WifiReading> replayQueue = new CopyOnWriteArrayList<>();

	public final CopyOnWriteArrayList<GpsReading> gpsBuffer = new CopyOnWriteArrayList<>();

	/**
	 * Task names that stopSensor(Wifi) and isAvailable cancel together. They are cleared only in
	 * doStop.
	 */
	public final CopyOnWriteArrayList<String> scheduledTags = new CopyOnWriteArrayList<>();

	/**
	 * Allows one grouped replay at a time. scheduleReplay sets it, and finishRefresh or doStop
	 * clears it. It also gates GPS replay.
	 */
	public final AtomicBoolean refreshing = new AtomicBoolean(false);

	public LocationReplayer(ServiceRegistry manager, ThrottledEventCounter eventCounter,
			PositioningManager parent) {
		super(LocationReplayer.class.getSimpleName(), manager,
				eventCounter);
	}

	/**
	 * Stopping Wi-Fi cancels the tasks named in scheduledTags; any other source just reports
	 * success while running.
	 */
	@Override
	public final boolean stopSensor(SensorType source) {
		if (!isRunning()) {
			return false;
		}
		if (source == SensorType.Wifi) {
			for (String tag : scheduledTags) {
				cancelDelayTask(tag);
			}
		}
		return true;
	}

	@Override
	public final void removeListener(SensorListener cb) {
		listeners.remove(cb);
	}

	@Override
	public final boolean isAvailable() {
		if (!isRunning()) {
			return false;
		}
		for (String tag : scheduledTags) {
			cancelDelayTask(tag);
		}
		scheduledTags.addIfAbsent("on_demand");
		// Reusing the name on_demand means a repeated call within the two seconds replaces the
		// pending emission.
		submitDelayTask("on_demand", 2_000L, () -> emitQueuedLocation(this));

		return true;
	}

	@Override
	public final void addListener(SensorListener cb) {
		listeners.add(cb);
	}

	@Override
	public final boolean startWithDelay(SensorType source, long delayMillis) {
		Map<SensorType, Long> input = Collections.singletonMap(source, delayMillis);
		if (initialLocations.isEmpty()) {
			return false;
		}
		// A GPS request only replays buffered GPS; any other source starts grouped replay into
		// replayQueue.
		if (input.size() == 1 && input.keySet().iterator().next() == SensorType.GPS) {
			replayGpsIfReady();
		} else {
			scheduleReplay(initialLocations, replayQueue);
		}
		return true;
	}

	@Override
	public final Pair<Integer, Long> latestReading() {
		// Reports the queued Wi-Fi count, with a fixed zero as the second value.
		return new Pair<>(replayQueue.size(), 0L);
	}

	@Override
	public final boolean stopAllSensors() {
		if (!isRunning()) {
			return false;
		}
		// Cancels every pending delayed task of this service, not only replay tasks; periodic
		// tasks keep running.
		if (isRunning()) {
			TaskProcessor tp = taskProcessor;
			if (tp == null) {
				AppLogger.logInfo("cancelAllDelayTasks() called while running but taskProcessor is null.", name);
			} else {
				for (Map.Entry entry : (Set<Map.Entry>) tp.delayTasks.entrySet()) {
					((Job) entry.getValue()).cancel((java.util.concurrent.CancellationException) null);
				}
				tp.delayTasks.clear();
			}
		}
		return true;
	}

	@Override
	public final void doStop() {
		initialLocations.clear();
		replayQueue.clear();
		gpsBuffer.clear();
		refreshTimes.clear();
		scheduledTags.clear();
		refreshing.set(false);
	}

	public final void scheduleReplay(
			CopyOnWriteArrayList<Timestamped> source, CopyOnWriteArrayList<WifiReading> destination) {
		List<WifiReading> queue = destination;

		// Returns at once when another replay already holds the flag.
		if (!refreshing.compareAndSet(false, true) || source.isEmpty()) {
			return;
		}

		// Delays are offsets from the first reading's time, so the source must be in time order
		// for every offset to be non-negative.
		long firstTime = CollectionsKt.first(source).getTime();
		long lastTime = CollectionsKt.last(source).getTime();

		for (Long refreshTime : CollectionsKt.toList(refreshTimes)) {
			long time = refreshTime.longValue();
			// Example: a first reading at 10000 and a refresh time of 12500 give a task named
			// refresh-12500 that runs after 2500 ms.
			submitDelayTask("refresh-" + time, time - firstTime, () -> notifyRefresh(this));
		}

		// group readings by timestamp, one delayed task per group
		LinkedHashMap<Long, List<Timestamped>> groups = new LinkedHashMap<>();
		// Example: readings at 1000, 1000 and 1500 give group 1000 with two readings and group
		// 1500 with one; LinkedHashMap keeps first-seen order.
		for (Timestamped reading : source) {
			Long key = reading.getTime();
			List<Timestamped> group = groups.get(key);
			if (group == null) {
				group = new ArrayList<>();
				groups.put(key, group);
			}
			group.add(reading);
		}
		for (Map.Entry<Long, List<Timestamped>> entry : groups.entrySet()) {
			// Each task is named by its timestamp, so no two groups share a task; in the example
			// the 1500 group runs 500 ms after the 1000 group.
			submitDelayTask(
					String.valueOf(entry.getKey().longValue()),
					entry.getKey().longValue() - firstTime,
					() -> replayGroup(entry, firstTime, this, lastTime, queue));
		}
	}

	public static final Unit replayGroup(Map.Entry<Long, List<Timestamped>> entry, long firstTime,
			LocationReplayer replayer, long lastTime, List<WifiReading> queue) {
		// Only the group at the first time resets listeners, and it does so before delivering its
		// readings.
		if (entry.getKey().longValue() == firstTime) {
			for (SensorListener listener : replayer.listeners) {
				listener.onReset();
			}
		}
		long currentTimeMillis = System.currentTimeMillis();
		for (Timestamped reading : entry.getValue()) {
			// Every reading in a group gets the same playback time instead of its recorded time.
			Timestamped stamped = reading.withTime(currentTimeMillis);
			for (SensorListener listener : replayer.listeners) {
				listener.onUpdate(stamped);
			}
		}
		// The finish is scheduled only from the last-time group, and only when replayQueue is
		// empty or this group is not earlier than the last queued Wi-Fi reading.
		if (entry.getKey().longValue() == lastTime
				&& (replayer.replayQueue.isEmpty()
						|| entry.getKey().longValue() >= CollectionsKt.last(queue).timestamp)) {
			replayer.submitDelayTask("replayFinish", 3000L, () -> finishRefresh(replayer));
		}
		return Unit.INSTANCE;
	}

	public static final Unit emitQueuedLocation(LocationReplayer replayer) {
		long currentTimeMillis = System.currentTimeMillis();
		if (!replayer.replayQueue.isEmpty()) {
			// Takes the head reading and re-stamps it; an empty queue emits nothing.
			WifiReading reading = (WifiReading) replayer.replayQueue.remove(0).withTime(currentTimeMillis);
			for (SensorListener listener : replayer.listeners) {
				listener.onUpdate(reading);
			}
		}
		return Unit.INSTANCE;
	}

	public static final Unit notifyRefresh(LocationReplayer replayer) {
		// Each event listener is cast to ReplayListener, so every listener registered here must
		// implement it.
		for (Listener listener : replayer.eventListeners) {
			((ReplayListener) listener).onRefresh();
		}
		return Unit.INSTANCE;
	}

	public static final Unit finishRefresh(LocationReplayer replayer) {
		replayer.notifyFlushed();
		replayer.refreshing.set(false);
		return Unit.INSTANCE;
	}

	public static final Unit emitNextGpsLocation(LocationReplayer replayer) {
		// Kotlin's first throws on an empty list; replayGpsIfReady checks that a reading is
		// buffered before it schedules this.
		GpsReading reading = CollectionsKt.first(replayer.gpsBuffer);
		replayer.gpsBuffer.remove(reading);
		Timestamped stamped = reading.withTime(System.currentTimeMillis());
		for (SensorListener listener : replayer.listeners) {
			listener.onUpdate(stamped);
		}
		return Unit.INSTANCE;
	}

	public final void notifyFlushed() {
		for (SensorListener listener : listeners) {
			listener.onStart();
		}
	}

	public final void replayGpsIfReady() {
		// GPS replay runs only while a grouped replay holds the flag and a reading is buffered.
		// Each call consumes at most one reading, three seconds later, and a second call before
		// then replaces the pending task.
		if (!refreshing.get() || gpsBuffer.isEmpty()) {
			return;
		}
		submitDelayTask(
				"gps-replay",
				3000L,
				() -> emitNextGpsLocation(this));
	}

}
