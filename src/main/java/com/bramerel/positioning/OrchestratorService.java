/*
 * Service that starts, tracks and stops child orchestrators and listens to their state changes. A
 * child registered while this one runs is started and kept by name until it reports STOPPED.
 * Stopping releases this orchestrator's processor first, then stops every child recursively, and
 * only then sets STOPPED.
 */
package com.bramerel.positioning;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;

public abstract class OrchestratorService extends ManagedService implements ComponentListener {

	public final ConcurrentHashMap<String, OrchestratorService> orchestrators = new ConcurrentHashMap<>();

	public OrchestratorService(String label, ServiceRegistry manager,
			TaskScheduler scheduler) {
		super(label, ServiceType.ORCHESTRATOR, manager, scheduler);
	}

	public final void startOrchestrator() {
		// tryStartInitializing guards against a second start.
		if (stateMachine.tryStartInitializing()) {
			AppLogger.logDebug("Start " + name, name);
			initTaskProcessor();
			stateMachine.setState(ServiceState.RUNNING);
		}
	}

	public final void stopOrchestrator() {
		if (stateMachine.tryBeginStopping(
				CollectionsKt.listOf(new ServiceState[]{ServiceState.STOPPING, ServiceState.STOPPED}))) {
			AppLogger.logDebug("Stop " + name, name);
			releaseTaskProcessor();

			if (!orchestrators.values().isEmpty()) {
				AppLogger.logInfo("Stopping all orchestrators", name);
			}
			// Each child's STOPPED report calls submit here and removes that child during the
			// loop; the concurrent map allows this, and clear drops any entry left.
			for (OrchestratorService component : orchestrators.values()) {
				component.stopOrchestrator();
			}
			orchestrators.clear();

			// STOPPED is set last, so doStop and state listeners run after all children are
			// stopped.
			stateMachine.setState(ServiceState.STOPPED);
		}
	}

	/**
	 * Notification callback when a child component's state changes.
	 * 
	 * @param componentName
	 *            The name of the component that changed state
	 * @param state
	 *            The new state (RUNNING, STOPPED, etc.)
	 */
	@Override
	public final void submit(String componentName, ServiceType componentType, ServiceState state) {
		AppLogger.logDebug("onStateChanged " + componentName + " " + componentType + " " + state,
				componentName);

		// Only orchestrator children are tracked; other service types are only logged.
		if (componentType != ServiceType.ORCHESTRATOR) {
			return;
		}

		if (state == ServiceState.STOPPED) {
			AppLogger.logInfo("Orchestrator " + componentName + " stopped", componentName);
			orchestrators.remove(componentName);
		}
	}

	public final void registerOrchestrator(OrchestratorService component) {
		if (!isRunning()) {
			return;
		}
		// A name that is already present is ignored, so each child is started only once.
		OrchestratorService existing = orchestrators.putIfAbsent(component.name, component);
		if (existing == null) {
			// The listener is attached before the child starts, so this orchestrator hears the
			// child's RUNNING change.
			component.stateListeners.add(this);
			component.startOrchestrator();
			AppLogger.logInfo("Orchestrator " + component.name + " added to " + name, name);
		}
	}

}
