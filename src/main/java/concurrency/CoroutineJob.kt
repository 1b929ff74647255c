package concurrency

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/** A fresh job, so that a scope made with it can be cancelled on its own. */
fun CoroutineJob(): CompletableJob = Job()
