/*
 * Turns sensor status and displacement events into step samples for its listeners. Real
 * displacements are forwarded as ACTUAL steps carrying their length. After start, and again after
 * a STOPPED status, a scheduled task emits zero-length VIRTUAL steps under one shared task id. Any
 * status other than STOPPED cancels that task if it is active.
 */
package com.bramerel.positioning

import kotlinx.coroutines.Job

class VirtualStepComponent(
    reg: ServiceRegistry,
	signalGate: ThrottledEventCounter,
    private val options: PositioningManager
) : LifecycleComponent(
    VirtualStepComponent::class.java.simpleName,
    reg, signalGate
), PositionListener4 {

	@Volatile
	private lateinit var params: WheelchairStepParams
    private val stepTaskId = "virtual_step_task_id"
    override fun onSensorData(data: String, ts: Long, v: Double) {
        execute {
            handleStopStatus(data, this)
        }
    }

    override fun onEvent(displacement: Displacement) {
        execute { reportActualStep(displacement, this) }
    }

	override fun initTaskProcessor() {
		super.initTaskProcessor()
		// params is lateinit and doStart calls WheelchairStepParams.reset(), so this must run before start or
		// the access throws.
		params = options.zoneResolver
	}

    override fun doStart() {
		WheelchairStepParams.reset()
		execute {
            scheduleVirtualStep(this)
        }
    }

    /**
     * Every registered listener must be a SensorDataListener2; any other listener type makes the
     * cast throw. Each sample carries 250 as its second argument.
     */
    private fun dispatchStep(step: Double, type: Motion) {
		eventListeners.forEach {
			it as SensorDataListener2
			it.onSensorSample(step, 250, type)
		}
    }

    companion object {
		/**
		 * Repeats reportVirtualStep, passing 250 for both timing arguments.
		 */
		private fun scheduleVirtualStep(component: VirtualStepComponent) {
			component.submitScheduleTask(
				component.stepTaskId,
				250,
				250
			) { reportVirtualStep(component) }
        }

		private fun reportVirtualStep(component: VirtualStepComponent) {
            component.dispatchStep(step = 0.0, type = Motion.VIRTUAL)
        }

		private fun reportStoppedStep(component: VirtualStepComponent) {
			component.dispatchStep(step = 0.0, type = Motion.VIRTUAL)
		}

		// A "STOPPED" status starts emitting virtual steps right away; any other status cancels an active virtual-step task
		private fun handleStopStatus(data: String, component: VirtualStepComponent) {
            // The STOPPED path passes 0 as the first timing argument, where scheduleVirtualStep
            // passes 250.
            if (data == "STOPPED") {
                with(component) {
                    submitScheduleTask(stepTaskId, 0, 250
                    ) { reportStoppedStep(component) }
                }
            } else {
                val taskId = component.stepTaskId
                // Cancellation happens only while the component is running, and only when the job
                // stored under the qualified task name is still active; otherwise nothing changes.
                if (component.isRunning()) {
                    val tp = component.taskProcessor
                    val future = tp?.scheduleTasks?.get(component.qualifyTaskName(taskId)) as Job?
                    val canceled = future != null && future.isActive
                    if (canceled) component.cancelScheduleTask(component.stepTaskId)
                }
            }
        }

		private fun reportActualStep(displacement: Displacement, component: VirtualStepComponent) {
			component.dispatchStep(step = displacement.length, type = Motion.ACTUAL)
		}
	}
}
