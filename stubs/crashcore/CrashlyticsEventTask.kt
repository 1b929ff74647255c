// Stand-in for the crash-reporting SDK's event task: when run, it records its event in the core.
package crashcore

class CrashlyticsEventTask(private val core: CrashlyticsCore, private val error: Throwable, private val kind: Int) : Runnable {

	override fun run() = core.record(CrashEvent(error, kind))
}
