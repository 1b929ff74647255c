/*
 * Checks the data store helpers: that edits see and keep the last value, how createDataStore's
 * flag argument changes the coordinator and corruption handler, that each store has its own scope,
 * and when serializers and suppliers get wrapped.
 */
package app.fonts

import app.fonts.FontLoader.Companion.createDataStore
import app.fonts.FontLoader.Companion.ensureBuffered
import app.fonts.FontLoader.Companion.runWithStore
import app.fonts.FontLoader.Companion.toSerializable
import handlers.CorruptionHandler
import java.io.Serializable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import producers.ProduceFunction
import serial.ValueDescriptor
import serial.ValueSerializer
import serialwrap.BufferedContinuation
import suppliers.DataStoreOptions
import suppliers.SerializableWrapper
import suppliers.ValueSupplier
import suppliers.WrapperMarker

class DataStoreTest {

	@Test
	fun editsKeepTheNewValue() = runBlocking<Unit> {
		val store = createDataStore("prefs", null, null, 0)
		// The store starts at null, so the first edit returns listOf(null); the second edit
		// receives that list and nests it once more.
		assertEquals(listOf(null), runWithStore(store) { listOf(it) })
		assertEquals(listOf(listOf(null)), runWithStore(store) { listOf(it) })
	}

	@Test
	fun createDataStoreFlags() {
		val options = DataStoreOptions()
		val producer = object : ProduceFunction {}
		val plain = createDataStore("prefs", options, producer, 0)
		assertSame(options, plain.coordinator)
		assertSame(producer, plain.corruptionHandler)
		// Flag 2 drops the coordinator but keeps the handler, and flag 4 replaces the handler with
		// a CorruptionHandler of kind 2.
		val noCoordinator = createDataStore("prefs", options, producer, 2)
		assertNull(noCoordinator.coordinator)
		assertSame(producer, noCoordinator.corruptionHandler)
		assertEquals(2, (createDataStore("prefs", options, producer, 4).corruptionHandler as CorruptionHandler).kind)
	}

	@Test
	fun cancelledScopeRefusesEdits() {
		val cancelled = createDataStore("prefs", null, null, 0)
		val other = createDataStore("prefs", null, null, 0)
		// Cancelling one store's scope makes its edits throw CancellationException, while a store
		// made the same way still works, so the two do not share a scope.
		cancelled.scope.cancel()
		assertThrows(CancellationException::class.java) { runBlocking { runWithStore(cancelled) { 1 } } }
		assertEquals(1, runBlocking { runWithStore(other) { 1 } })
	}

	@Test
	fun ensureBuffered() {
		val nullable = serializer(true)
		assertSame(nullable, ensureBuffered(nullable))
		val plain = serializer(false)
		val buffered = ensureBuffered(plain) as BufferedContinuation
		assertSame(plain, buffered.inner)
		// A BufferedContinuation's descriptor is nullable, so the first rule returns it as it is
		// instead of wrapping it twice.
		assertSame(buffered, ensureBuffered(buffered))
	}

	private fun serializer(nullable: Boolean) = object : ValueSerializer {
		override fun descriptor() = ValueDescriptor(nullable)
	}

	@Test
	fun toSerializable() {
		val plain = object : ValueSupplier {}
		val wrapper = toSerializable(plain) as SerializableWrapper
		assertSame(plain, wrapper.delegate)
		// SerializableWrapper is itself Serializable, yet it comes back unchanged rather than
		// inside a WrapperMarker; the same holds for a WrapperMarker.
		assertSame(wrapper, toSerializable(wrapper))
		val serializable = object : ValueSupplier, Serializable {}
		val marker = toSerializable(serializable) as WrapperMarker
		assertSame(serializable, marker.delegate)
		assertSame(marker, toSerializable(marker))
	}
}
