package prefs

import edit.EditTransform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import producers.ProduceFunction
import storage.PreferenceStore
import suppliers.DataStoreOptions

/** Keeps one value, null at first. Updates run one at a time in the scope. */
class DataStoreImpl(
	val serializer: String,
	val coordinator: DataStoreOptions?,
	val corruptionHandler: ProduceFunction?,
	val scope: CoroutineScope,
) : PreferenceStore {

	private val lock = Mutex()
	private var value: Any? = null

	override suspend fun updateData(transform: EditTransform): Any? = scope.async {
		lock.withLock {
			value = transform(value)
			value
		}
	}.await()
}
