/*
 * Runs a component whose start and stop wait on the components it depends on. requestStart and
 * requestStop change the shared StateMachine, then queue the real work through
 * manager.launchSequential. Dependencies report their state changes back through submit, which
 * queues a progress check; that check marks this component RUNNING or STOPPED once its
 * dependencies allow it. The callback passed to requestStart or requestStop runs once, when that
 * mark is set. Orchestrators can be attached only while the component is running, and all of them
 * are stopped when it stops.
 */
package com.bramerel.positioning

import com.bramerel.positioning.ServiceState.INITIALIZING
import com.bramerel.positioning.ServiceState.RUNNING
import com.bramerel.positioning.ServiceState.STOPPED
import com.bramerel.positioning.ServiceState.STOPPING
import java.util.concurrent.ConcurrentHashMap

abstract class LifecycleComponent(
	name: String,
	reg: ServiceRegistry,
	scheduler: TaskScheduler
) : ManagedService(name, ServiceType.COMPONENT, reg, scheduler),
	ComponentListener {
	companion object {

		/**
		 * Stores the callback and starts the task processor, then returns early if a stop has
		 * already moved the state off INITIALIZING. Only dependencies flagged sync are asked to
		 * start. The final advanceStart is queued after them, so progress is checked even if every
		 * dependency was already running and never sends a RUNNING report.
		 */
		private fun LifecycleComponent.startComponent(action: () -> Unit) {
			AppLogger.logDebug("Start $name", name)
			startAction = action
			initTaskProcessor()
			if (stateMachine.state != INITIALIZING) return
			if (components.isNotEmpty()) {
				components.forEach {
					if (it.second) {
						manager.launchSequential { canStart(it.first) }
					}
				}
				manager.launchSequential { advanceStart() }
			} else {
				markRunning()
			}
		}

		/**
		 * Stops and forgets every orchestrator, then asks every dependency to stop, sync or not,
		 * and queues a progress check after them. With no dependencies it goes straight to
		 * STOPPED.
		 */
		private fun LifecycleComponent.stopComponent(action: () -> Unit) {
			stopAction = action
			releaseTaskProcessor()
			if (orchestrators.values.isNotEmpty()) AppLogger.logInfo(
				"Stopping all orchestrators",
				name
			)
			orchestrators.values.forEach { it.stopOrchestrator() }
			orchestrators.clear()
			if (components.isNotEmpty()) {
				components.forEach {
					manager.launchSequential { requestStopOf(it.first) }
				}
				manager.launchSequential { onDependencyStopped() }
			} else {
				markStopped()
			}

		}


		private fun LifecycleComponent.canStart(
			component: LifecycleComponent
		) {
			component.requestStart { }
		}

		private fun LifecycleComponent.requestStopOf(component: LifecycleComponent) {
			component.requestStop { }
		}

		private fun LifecycleComponent.onDependencyStarted() = checkStartProgress()

		private fun LifecycleComponent.advanceStop() = checkStopProgress()
		private fun LifecycleComponent.advanceStart() = checkStartProgress()
		private fun LifecycleComponent.onDependencyStopped() = checkStopProgress()
	}

	/**
	 * Equality uses the name only. Because the dependency set holds (component, sync) pairs,
	 * adding the same component twice with the same flag keeps one entry, but adding it with both
	 * flags keeps two.
	 */
	final override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is LifecycleComponent) return false
		return name == other.name
	}

	final override fun hashCode(): Int = name.hashCode()

	private val components = ConcurrentHashMap.newKeySet<Pair<LifecycleComponent, Boolean>>()
	@JvmField val orchestrators = ConcurrentHashMap<String, OrchestratorService>()

	@Volatile
	private var startAction: () -> Unit = ::defaultStartAction
	private fun resetStartAction() {}
	private fun defaultStartAction() {}

	@Volatile
	private var stopAction: () -> Unit = ::defaultStopAction
	private fun resetStopAction() {}
	private fun defaultStopAction() {}

	/**
	 * Only a STOPPED component can start. The state moves to INITIALIZING atomically, so of two
	 * racing calls only one queues startComponent; the other logs a warning and returns false.
	 */
	fun requestStart(action: () -> Unit): Boolean {
		return if (stateMachine.tryStartInitializing()) {
			manager.launchSequential { startComponent(action) }
			true
		} else {
			AppLogger.logWarning("开启失败，等模块关闭后再开启", name)
			false
		}
	}

	/**
	 * Any state other than STOPPING or STOPPED moves to STOPPING, including INITIALIZING, which
	 * makes an already queued startComponent return early.
	 */
	fun requestStop(action: () -> Unit): Boolean {
		AppLogger.logInfo("stop() called, current state: ${stateMachine.state}", name)
		return if (stateMachine.tryBeginStopping(listOf(STOPPING, STOPPED))) {
			manager.launchSequential { stopComponent(action) }
			true
		} else {
			AppLogger.logWarning("已关闭/正在关闭当中，无法重复关闭", name)
			false
		}
	}


	/**
	 * Called by the components and orchestrators this one listens to. A dependency reaching
	 * RUNNING rechecks start only while this component is INITIALIZING, and one reaching STOPPED
	 * rechecks stop only while it is STOPPING. An orchestrator reaching STOPPED is dropped from
	 * the map.
	 */
	override fun submit(serviceName: String, serviceType: ServiceType, state: ServiceState) {
		AppLogger.logDebug("onStateChanged $serviceName $serviceType $state", serviceName)
		when (serviceType) {
			ServiceType.COMPONENT -> {
				when (state) {
					STOPPED -> {
						if (stateMachine.state == STOPPING) manager.launchSequential { advanceStop() }
					}

					INITIALIZING -> {}

					RUNNING -> {
						if (stateMachine.state == INITIALIZING) manager.launchSequential {
							onDependencyStarted()
						}
					}

					STOPPING -> {}
				}
			}

			else -> {
				when (state) {
					STOPPED -> {
						AppLogger.logInfo("Orchestrator $serviceName stopped", serviceName)
						orchestrators.remove(serviceName)
					}

					INITIALIZING -> {}
					RUNNING -> {}
					STOPPING -> {}
				}
			}
		}
	}

	fun stopOrchestrator(orchestratorName: String) {
		orchestrators[orchestratorName]?.run {
			AppLogger.logInfo("Stopping  orchestrator $orchestratorName", orchestratorName)
			stopOrchestrator()
		}
	}

	/**
	 * Ignored unless the component is running, and ignored for a name already present. Registering
	 * as a listener lets submit remove the orchestrator when it reports STOPPED.
	 */
	fun addOrchestrator(o: OrchestratorService) {
		if (isRunning() && orchestrators.putIfAbsent(o.name, o) == null) {
			o.stateListeners.add(this)
			o.startOrchestrator()
			AppLogger.logInfo("Orchestrator ${o.name} added to $name", name)
		}
	}

	/**
	 * Also unregisters as a listener, so later reports from that component no longer reach submit.
	 */
	fun removeDependency(component: LifecycleComponent) {
		components.removeIf { it.first == component }
		component.stateListeners.remove(this)
	}

	fun hasDependency(component: LifecycleComponent): Boolean {
		return components.any { it.first == component }
	}

	fun addDependency(component: LifecycleComponent, sync: Boolean) {
		components.add(component to sync)
		component.stateListeners.add(this)
	}

	/**
	 * Start waits only on sync dependencies; an async dependency that is still starting or is
	 * stopped does not hold it back.
	 */
	private fun checkStartProgress() {
		if (stateMachine.state == INITIALIZING) {
			if (components.isNotEmpty()) {
				AppLogger.logDebug("Start progress of $name:  ${describeComponents()}", name)
			}
			if (components.any { it.second && !it.first.isRunning() }) {
				return
			}
			markRunning()
		}
	}

	/**
	 * Unlike start, stop waits on every dependency, sync or not, until each one reports stopped.
	 */
	private fun checkStopProgress() {
		if (stateMachine.state == STOPPING) {
			if (components.isNotEmpty()) {
				AppLogger.logDebug("Stop progress of $name:  ${describeComponents()}", name)
			}
			if (components.any { it.first.isStopped().not() }) {
				return
			}
			markStopped()
		}
	}

	/**
	 * For example, a running sync dependency A and an async dependency B give "Components:
	 * A(✅)B(⏭️)", with no separator between entries.
	 */
	private fun describeComponents() = buildString {
		if (components.isNotEmpty()) {
			append("Components: ")
			components.forEach { appendWithBrackets(it) }
		}
	}

	/**
	 * The start callback is replaced with a no-op in finally, so it runs at most once per start
	 * even if it throws.
	 */
	protected fun markRunning() {
		stateMachine.setState(RUNNING)
		AppLogger.logInfo("$name has these following event listeners: ${eventListeners}", name)
		try {
			startAction()
		} finally {
			startAction = ::resetStartAction
		}
	}

	protected fun markStopped() {
		stateMachine.setState(STOPPED)
		try {
			stopAction()
		} finally {
			stopAction = ::resetStopAction
		}
	}

	private fun StringBuilder.appendWithBrackets(v: Pair<LifecycleComponent, Boolean>) {
		append("${v.first.name}(")
		v.let { (component, sync) ->
			append(
				if (!sync) "⏭️" else when (component.stateMachine.state) {
					INITIALIZING -> "🚧"
					RUNNING -> "✅"
					STOPPED -> "❌"
					STOPPING -> "⏳"

				}
			)
		}
		append(")")
	}
}
