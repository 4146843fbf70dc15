/*
 * Forwards every StepSource call to a replaceable delegate, so callers can keep one reference
 * while the target behind it changes. Each method reads the volatile field once per call, so the
 * next call sees a reassignment made on another thread, while a call already under way keeps its
 * old target.
 */
package com.bramerel.positioning;

import kotlin.Pair;

/**
 * Volatile 是 Java 提供的一种轻量级同步机制，其能够保证可见性和有序性，但是不能保证原子性
 *
 * 首先得先弄清原子性、可见性和有序性。
 *     1. 原子性：即一个操作或者多个操作。要么所有的操作全部都得到执行并且执行的过程不会被任何因素打断，
 *     要么所有操作都不执行。
 *     2. 可见性：是指当多个线程访问同一个变量时，当其中一个线程修改了这个变量的值，
 *     其他线程能够立即看到并得到修改的值
 *     3. 有序性：程序代码的执行顺序
 */
public final class DelegatingPositioningSource implements StepSource {
    /**
     * This field is public and volatile so that any thread can swap it. If it is null, every
     * forwarding method throws NullPointerException.
     */
    public volatile StepSource delegate;
    /**
     * The constructor takes a SensorHub, which must itself be a StepSource for this assignment to
     * compile.
     */
    public DelegatingPositioningSource(SensorHub delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean stopSensor(SensorType type) {
        return delegate.stopSensor(type);
    }

    @Override
    public boolean startWithDelay(SensorType type, long delayMs) {
        return delegate.startWithDelay(type, delayMs);
    }

    @Override
    public void addListener(SensorListener listener) {
        delegate.addListener(listener);
    }

    @Override
    public void removeListener(SensorListener listener) {
        delegate.removeListener(listener);
    }

    @Override
    public Pair<Integer, Long> latestReading() {
        return delegate.latestReading();
    }

    @Override
    public boolean isAvailable() {
        return delegate.isAvailable();
    }

    @Override
    public boolean stopAllSensors() {
        return delegate.stopAllSensors();
    }
}
