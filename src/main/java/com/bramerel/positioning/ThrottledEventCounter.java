/*
 * Counts events per task and emits a task's count only when more than 1000 ms have passed since
 * its last emission. start and stop drive a StateMachine. The counting methods ignore calls unless
 * it is RUNNING, and switching to STOPPED empties both maps, so a restart counts from zero.
 * notifyTask and cancel adjust a task's ThrottleState, scheduleAt feeds a per-task TimeDebouncer,
 * and each then walks the listener set.
 */
package com.bramerel.positioning;

import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ThrottledEventCounter implements TaskScheduler {
    public final StateMachine state;
    // No listener type exists for these entries; dispatching to any registered entry fails.
    public final CopyOnWriteArraySet<Object> listeners;
    public final ConcurrentHashMap<String, ThrottleState> counters;
    public final ConcurrentHashMap<String, TimeDebouncer> durations;
    
    public ThrottledEventCounter() {
        // Starts STOPPED, so counting calls do nothing until start is called.
        state = new StateMachine(ServiceState.STOPPED);
        
        listeners = Sets.newCopyOnWriteArraySet();
        
        counters = new ConcurrentHashMap<>();
        
        durations = new ConcurrentHashMap<>();

        // Runs on every state change, but only STOPPED clears the maps, so moving to RUNNING keeps
        // the existing counts.
        state.onChange = (Function1<ServiceState, Unit>) componentState -> {
            if (componentState == ServiceState.STOPPED) {
                counters.clear();
                durations.clear();
            }
            
            // With an empty listener set, this step has no effect.
            Iterator<Object> iterator = listeners.iterator();
            if (iterator.hasNext()) {
                iterator.next();
                throw new ClassCastException();
            }
            
            return Unit.INSTANCE;
        };
    }
    
    @Override
    public void cancel(String taskId) {
        if (state.getState() == ServiceState.RUNNING) {
            // cancel and notifyTask share one counter per task id, created on first use by either
            // of them.
            ThrottleState throttleState = counters.computeIfAbsent(taskId, this::createCounter);
            
            // Nothing bounds the decrement, so more cancels than notifies push the stored count
            // below zero.
            long currentCount = throttleState.count.decrementAndGet();
            long now = System.currentTimeMillis();
            
            Long countToEmit = null;
            // The first call for a task always emits, because lastTimestamp starts at 0. After an
            // emission at 10000, a call at 11000 does not emit (1000 is not over 1000), but one at
            // 11001 does.
            if (now - throttleState.lastTimestamp.get() > 1000L) {
                throttleState.lastTimestamp.set(now);
                // Only the emitted value is clamped: a count of 0 followed by a cancel stores -1
                // but emits 0.
                countToEmit = currentCount >= 0 ? currentCount : 0;
            }
            
            if (countToEmit != null) {
                Iterator<Object> iterator = listeners.iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                    throw new ClassCastException();
                }
            }
        }
    }
    
    @Override
    public void notifyTask(String taskId) {
        if (state.getState() == ServiceState.RUNNING) {
            ThrottleState throttleState = counters.computeIfAbsent(taskId, this::createCounterEntry);
            
            throttleState.count.incrementAndGet();
            
            long now = System.currentTimeMillis();
            
            Long countToEmit = null;
            
            if (now - throttleState.lastTimestamp.get() > 1000L) {
                throttleState.lastTimestamp.set(now);
                // The count is read again after the increment, so it may include increments made
                // by other threads in between.
                countToEmit = throttleState.count.get();
            }
            
            if (countToEmit != null) {
                Iterator<Object> iterator = listeners.iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                    throw new ClassCastException();
                }
            }
        }
    }
    
    /**
     * Unlike the other methods, flush notifies whatever the state.
     */
    @Override
    public void flush() {
        Iterator<Object> iterator = listeners.iterator();
        if (iterator.hasNext()) {
            iterator.next();
            throw new ClassCastException();
        }
    }
    
    @Override
    public void scheduleAt(long delayMs, String taskId) {
        if (state.getState() == ServiceState.RUNNING) {
            // Durations are kept per task in their own map, and notification follows only when
            // offer returns non-null.
            TimeDebouncer duration = durations.computeIfAbsent(taskId, this::createDurationEntry);
            
            if (duration.offer(delayMs) != null) {
                Iterator<Object> iterator = listeners.iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                    throw new ClassCastException();
                }
            }
        }
    }
    
    @Override
    public void start() {
        state.setState(ServiceState.RUNNING);
    }
    
    @Override
    public void stop() {
        // Stopping fires onChange, which empties both maps.
        state.setState(ServiceState.STOPPED);
    }
    
    /**
     * createCounterEntry and createCounter both return a fresh zeroed ThrottleState, so it does
     * not matter which one creates a task's counter.
     */
    private ThrottleState createCounterEntry(String id) {
        return new ThrottleState();
    }
    
    private TimeDebouncer createDurationEntry(String id) {
        return new TimeDebouncer();
    }
    
    private ThrottleState createCounter(String id) {
        return new ThrottleState();
    }
}
