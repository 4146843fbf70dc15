/*
 * Base for a named service whose lifecycle runs through a state machine and whose work runs on its
 * own TaskProcessor. initTaskProcessor must run before the state turns RUNNING. The state
 * machine's change hook then calls doStart or doStop and tells each state listener. While the
 * service runs, execute and executeIf queue blocks on the processor's channel and wake the shared
 * TaskScheduler. Delayed and periodic jobs are launched in the processor's coroutine scope under
 * names prefixed with the service name. releaseTaskProcessor stops the processor and cancels its
 * channel, scope and jobs.
 */
package com.bramerel.positioning;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.channels.ReceiveChannel;

public abstract class ManagedService {

	/**
	 * Registry whose processors map holds each service's TaskProcessor by name.
	 */
	public final ServiceRegistry manager;

	public final String name;

	public final ServiceType type;

	/**
	 * Volatile so that setting or clearing it is seen across threads; it is null before
	 * initTaskProcessor and after releaseTaskProcessor, and each task method copies it into a
	 * local once.
	 */
	public volatile TaskProcessor taskProcessor;

	public final TaskScheduler taskScheduler;

	public final CopyOnWriteArraySet<Listener> eventListeners = Sets.newCopyOnWriteArraySet();

	public final CopyOnWriteArraySet<ComponentListener> stateListeners = Sets
			.newCopyOnWriteArraySet();

	public final StateMachine stateMachine;

	/**
	 * Set when the processor is created and when it is released; the RUNNING and STOPPED log lines
	 * report the time elapsed since these.
	 */
	public final AtomicLong startTime = new AtomicLong(0);

	public final AtomicLong stopTime = new AtomicLong(0);

	/**
	 * Sensor listeners go into the same event listener set as all other listeners.
	 */
	public void removeListener(SensorListener cb) {
		removeEventListener(cb);
	}

	/**
	 * Removes an event listener from this service.
	 * Listeners are stored in a thread-safe CopyOnWriteArraySet to ensure safe
	 * concurrent modification and iteration during broadcasts.
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	public final void removeEventListener(Listener listener) {
		// A listener that is not in the set only produces a failure log line.
		boolean removed = eventListeners.remove(listener);
		if (removed) {
			AppLogger.logInfo(
					"Event listener " + listener.getClass().getSimpleName() + "@"
							+ System.identityHashCode(listener) + " removed. "
							+ this.name + " listenersCount=" + eventListeners.size(),
					this.name);
		} else {
			AppLogger.logInfo(
					"Remove event listener " + listener.getClass().getSimpleName() + " failed. "
							+ this.name + " listenersCount=" + eventListeners.size(),
					this.name);
		}
	}

	public void addListener(SensorListener cb) {
		addEventListener(cb);
	}

	/**
	 * Adds an event listener to receive notifications from this service.
	 * 
	 * <p>Listeners are stored in a thread-safe CopyOnWriteArraySet to ensure safe
	 * concurrent modification and iteration during broadcasts.</p>
	 * 
	 * @param listener
	 *            The listener to add
	 */
	public final void addEventListener(Listener listener) {
		// Adding a listener that is already in the set leaves the set unchanged and logs a
		// failure.
		boolean added = eventListeners.add(listener);
		if (added) {
			AppLogger.logInfo(
					"Event listener " + listener.getClass().getSimpleName() + "@"
							+ System.identityHashCode(listener) + " added. "
							+ this.name + " listenersCount=" + eventListeners.size(),
					this.name);
		} else {
			AppLogger.logInfo(
					"Add event listener " + listener.getClass().getSimpleName() + " failed. "
							+ this.name + " listenersCount=" + eventListeners.size(),
					this.name);
		}
	}

	public ManagedService(String name, ServiceType type,
			ServiceRegistry manager,
			TaskScheduler scheduler) {
		this.name = name;
		this.type = type;
		this.manager = manager;
		this.taskScheduler = scheduler;
		this.stateMachine = new StateMachine(ServiceState.STOPPED);
		// doStart or doStop runs before any state listener is told. Each call is wrapped on its
		// own, so one hook or listener that throws does not stop the others.
		this.stateMachine.onChange = (Function1<ServiceState, Unit>) state -> {
			AppLogger.logDebug("State changed to " + state, this.name);
			// The elapsed time is measured from startTime, which initTaskProcessor sets.
			if (state == ServiceState.RUNNING) {
				try {
					AppLogger.logInfo(
							"Started successfully, Time spent(ms): "
									+ (System.currentTimeMillis() - this.startTime.get()),
							this.name);
					doStart();
				} catch (Throwable e) {
					AppLogger.logInfo("doStart() failed: " + e.getMessage(), this.name);
				}
			} else if (state == ServiceState.STOPPED) {
				try {
					AppLogger.logInfo(
							"stopped successfully, Time spent(ms): "
									+ (System.currentTimeMillis() - this.stopTime.get()),
							this.name);
					doStop();
				} catch (Throwable e) {
					AppLogger.logInfo("doStop() failed: " + e.getMessage(), this.name);
				}
			}
			// Listeners are told of every state the hook receives, not only RUNNING and STOPPED.
			for (ComponentListener actorStateListener : this.stateListeners) {
				try {
					actorStateListener.submit(this.name, this.type, state);
				} catch (Throwable e) {
					AppLogger.logInfo("actorStateListener threw: " + e.getMessage(), this.name);
				}
			}
			return Unit.INSTANCE;
		};
	}

	/**
	 * Called when the state changes to RUNNING.
	 */
	public void doStart() {
		// default no-op
	}

	/**
	 * Called when the state changes to STOPPED.
	 */
	public void doStop() {
		// default no-op
	}

	public final boolean isRunning() {
		return ServiceState.RUNNING == stateMachine.getState();
	}

	/**
	 * True while the service is still moving towards running (i.e. INITIALIZING)
	 * or already running.
	 */
	public final boolean isStartingOrRunning() {
		ServiceState state = stateMachine.getState();
		return state == ServiceState.RUNNING
				|| state == ServiceState.INITIALIZING;
	}

	public final boolean isStopped() {
		return ServiceState.STOPPED == stateMachine.getState();
	}

	public final void execute(Function0<Unit> block) {
		// Blocks submitted while the service is not running are dropped without notice.
		if (!isRunning()) {
			return;
		}
		TaskProcessor tp = taskProcessor;
		if (tp == null) {
			AppLogger.logInfo("execute() called while running but taskProcessor is null." +
					" Ensure beforeStart() has been called.", name);
			return;
		}
		// The processor's own state is checked as well, because releaseTaskProcessor marks it
		// STOPPED before the field is cleared.
		if (tp.state.getState() == ServiceState.RUNNING) {
			// The block goes onto the processor's channel, and the scheduler is told that this
			// processor has work.
			CoroutineBridge.trySend(tp.channel, block);
			tp.scheduler.notifyTask(tp.name);
		}
	}

	public final boolean executeIf(boolean condition, Function0<Unit> block) {
		if (!isRunning() || !condition) {
			return false;
		}
		TaskProcessor tp = taskProcessor;
		if (tp == null) {
			AppLogger.logInfo("executeIf() called while running but taskProcessor is null.", name);
			return false;
		}
		if (tp.state.getState() == ServiceState.RUNNING) {
			CoroutineBridge.trySend(tp.channel, block);
			tp.scheduler.notifyTask(tp.name);
		}
		// True whenever the service is running and the condition holds, even if the processor is
		// no longer RUNNING and the block was not queued.
		return true;
	}

	public final void submitDelayTask(String taskName, long delayMillis,
			Function0<Unit> block) {
		if (!isRunning()) {
			return;
		}
		TaskProcessor tp = taskProcessor;
		if (tp == null) {
			AppLogger.logInfo("submitDelayTask() called while running but taskProcessor is null.", name);
			return;
		}
		// Example: service Replayer with task 1500 gives the key Replayer::1500, so equal short
		// names in different services do not clash.
		String qualified = qualifyTaskName(taskName);

		if (tp.state.getState() == ServiceState.RUNNING) {
			// a task with the same name replaces the pending one
			Job existing = (Job) tp.delayTasks.get(qualified);
			if (existing != null) {
				existing.cancel((java.util.concurrent.CancellationException) null);
			}
			// The job is stored under its qualified name so that cancelDelayTask and
			// releaseTaskProcessor can find and cancel it.
			tp.delayTasks.put(qualified, BuildersKt.launch(tp.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
					(s, c) -> DelayedRemovalKt.removeAfterDelay(delayMillis, block, tp, qualified, c)));
		}
	}

	public final void cancelDelayTask(String taskName) {
		if (!isRunning()) {
			return;
		}
		TaskProcessor tp = taskProcessor;
		if (tp == null) {
			AppLogger.logInfo("cancelDelayTask() called while running but taskProcessor is null.", name);
			return;
		}
		String qualified = qualifyTaskName(taskName);

		if (tp.state.getState() == ServiceState.RUNNING) {
			// Removing the job before cancelling it keeps the map free of cancelled jobs; an
			// unknown name does nothing.
			Job job = (Job) tp.delayTasks.remove(qualified);
			if (job != null) {
				job.cancel((java.util.concurrent.CancellationException) null);
			}
		}
	}

	public final void submitScheduleTask(String taskName, long initDelay, long interval,
			Function0<Unit> block) {
		if (!isRunning()) {
			return;
		}
		TaskProcessor tp = taskProcessor;
		if (tp == null) {
			AppLogger.logInfo("submitScheduleTask() called while running but taskProcessor is null.", name);
			return;
		}
		String qualified = qualifyTaskName(taskName);

		if (tp.state.getState() == ServiceState.RUNNING) {
			// a task with the same name replaces the pending one
			Job existing = (Job) tp.scheduleTasks.get(qualified);
			if (existing != null) {
				existing.cancel((java.util.concurrent.CancellationException) null);
			}
			// Periodic jobs live in their own map, so a periodic task and a delayed task can share
			// a name without replacing each other.
			tp.scheduleTasks.put(qualified, BuildersKt.launch(tp.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
					(s, c) -> new PeriodicTaskCoroutine(initDelay, block, interval).invoke(s, c)));
		}
	}

	public final void cancelScheduleTask(String taskName) {
		if (!isRunning()) {
			return;
		}
		TaskProcessor tp = taskProcessor;
		if (tp == null) {
			AppLogger.logInfo("cancelScheduleTask() called while running but taskProcessor is null.", name);
			return;
		}
		String qualified = qualifyTaskName(taskName);

		if (tp.state.getState() == ServiceState.RUNNING) {
			Job job = (Job) tp.scheduleTasks.remove(qualified);
			if (job != null) {
				job.cancel((java.util.concurrent.CancellationException) null);
			}
		}
	}

	public final void flushScheduler(String tag) {
		if (!isRunning()) {
			return;
		}
		// Flushes the shared scheduler only while this service is running.
		taskScheduler.flush();
	}

	public final String qualifyTaskName(String taskName) {
		return name + "::" + taskName;
	}

	/**
	 * The processor must exist before the state becomes RUNNING, because doStart and state
	 * listeners may submit tasks as soon as that happens.
	 */
	public void initTaskProcessor() {
		startTime.set(System.currentTimeMillis());
		TaskProcessor processor = new TaskProcessor(name, taskScheduler, CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getDefault()));
		// putIfAbsent keeps any processor already registered under this name, while the field
		// still points to the new one.
		manager.processors.putIfAbsent(name, processor);
		taskProcessor = processor;
	}

	public void releaseTaskProcessor() {
		stopTime.set(System.currentTimeMillis());
		// stop the registered processor and cancel its channel and pending tasks
		TaskProcessor processor = (TaskProcessor) manager.processors.remove(name);
		if (processor != null) {
			// Marking the processor STOPPED first makes the state checks in the task methods
			// reject new work during the teardown.
			processor.state.setState(ServiceState.STOPPED);
			processor.channel.cancel((java.util.concurrent.CancellationException) null);
			// Cancelling the scope also cancels any job launched after the loops below run.
			CoroutineScopeKt.cancel(processor.scope, (java.util.concurrent.CancellationException) null);
			for (Map.Entry entry : (Set<Map.Entry>) processor.scheduleTasks.entrySet()) {
				((Job) entry.getValue()).cancel((java.util.concurrent.CancellationException) null);
			}
			processor.scheduleTasks.clear();
			for (Map.Entry entry : (Set<Map.Entry>) processor.delayTasks.entrySet()) {
				((Job) entry.getValue()).cancel((java.util.concurrent.CancellationException) null);
			}
			processor.delayTasks.clear();
		}
		// With the field null, task calls made while the service still runs log a message and
		// return.
		taskProcessor = null;
	}

}
