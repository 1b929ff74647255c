// Stand-in for the crash-reporting SDK's core: it keeps and counts the events that tasks record,
// and runs those tasks on a background worker.
package crashcore

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class CrashlyticsCore {

	val eventCounter = EventCounter()
	val workers = Workers()

	/** The events recorded so far, oldest first. */
	val events: MutableList<CrashEvent> = CopyOnWriteArrayList()

	fun record(event: CrashEvent) {
		events.add(event)
		eventCounter.recordedEvents.incrementAndGet()
	}
}

class CrashEvent(val error: Throwable, val kind: Int)

class EventCounter {

	val recordedEvents = AtomicInteger()
	val droppedEvents = AtomicInteger()
}

class Workers {

	/** One background thread that runs submitted tasks in order. */
	val common: ExecutorService = Executors.newSingleThreadExecutor { task ->
		Thread(task, "crash-common").apply { isDaemon = true }
	}
}
