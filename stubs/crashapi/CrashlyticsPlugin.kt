// Stand-in for the crash-reporting SDK's plugin entry point, which no registry here serves: one
// shared instance whose core records events on a background worker.
package crashapi

import crashcore.CrashlyticsCore

class CrashlyticsPlugin private constructor() {

	val core = CrashlyticsCore()

	companion object {
		private val instance = CrashlyticsPlugin()

		@JvmStatic
		fun getInstance(): CrashlyticsPlugin = instance
	}
}
