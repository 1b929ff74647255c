/*
 * Checks that recordOnDemandFatal records one event per error on the crash core, in call order,
 * with each error kept.
 */
package app.fonts

import crashapi.CrashlyticsPlugin
import io.flutter.plugins.firebase.crashlytics.FlutterError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashTest {

	@Test
	fun recordOnDemandFatal() {
		val core = CrashlyticsPlugin.getInstance().core
		val before = core.eventCounter.recordedEvents.get()
		FontLoader.recordOnDemandFatal(FlutterError("first"))
		FontLoader.recordOnDemandFatal(FlutterError("second"))
		// An empty task on the single-thread worker finishes only after the tasks queued before
		// it.
		core.workers.common.submit {}.get()
		assertEquals(before + 2, core.eventCounter.recordedEvents.get())
		assertEquals(listOf("first", "second"), core.events.takeLast(2).map { it.error.message })
	}
}
