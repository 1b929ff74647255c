package compat

import android.os.Trace

/** Calls that exist from API 29 on. */
object Api29Impl {

	fun isEnabled(): Boolean = Trace.isEnabled()
}
