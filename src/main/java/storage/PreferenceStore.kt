/*
 * A store that applies one EditTransform and returns the value that results.
 */
package storage

import edit.EditTransform

interface PreferenceStore {

	suspend fun updateData(transform: EditTransform): Any?
}
