/*
 * Calls the FontLoader companion's small helpers directly and pins their results as literal
 * values: lenient formatting, index checks with their exact messages, reversed list views,
 * self-referencing toString, enum lists, truncation and null filling.
 */
package app.fonts

import app.fonts.FontLoader.Companion.asEnumList
import app.fonts.FontLoader.Companion.checkElementIndex
import app.fonts.FontLoader.Companion.checkNonNegative
import app.fonts.FontLoader.Companion.checkPositionIndexes
import app.fonts.FontLoader.Companion.fillNulls
import app.fonts.FontLoader.Companion.findSmallestMatch
import app.fonts.FontLoader.Companion.lenientFormat
import app.fonts.FontLoader.Companion.toStringWithSelfRef
import app.fonts.FontLoader.Companion.truncateString
import app.fonts.FontLoader.Companion.wrapAsList
import builders.CollectionBuilder
import collect.ImmutableListWrapper
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ChecksTest {

	@Test
	fun lenientFormat() {
		// Arguments left over after the last %s are appended in brackets, and a %s that gets no
		// argument stays as it is.
		assertEquals("a 1 b [2]", lenientFormat("a %s b", 1, 2))
		assertEquals("1 %s", lenientFormat("%s %s", 1))
		val broken = object {
			override fun toString(): String = throw IllegalStateException()
		}
		// A toString that throws does not escape: the text shows the class name, an @ with a hex
		// number, and the exception that was thrown.
		val text = lenientFormat("%s", broken)
		assertTrue(text, text.matches(Regex("<${Regex.escape(broken.javaClass.name)}@[0-9a-f]+ threw java.lang.IllegalStateException>")))
	}

	@Test
	fun indexChecks() {
		// Valid calls return normally: size 3 allows element index 2, and an end index of 5 may
		// equal size 5.
		checkElementIndex(2, 3)
		checkPositionIndexes(0, 5, 5)
		assertIndexMessage("index (3) must be less than size (3)") { checkElementIndex(3, 3) }
		assertIndexMessage("index (-1) must not be negative") { checkElementIndex(-1, 3) }
		assertIndexMessage("start index (-1) must not be negative") { checkPositionIndexes(-1, 2, 5) }
		assertIndexMessage("end index (6) must not be greater than size (5)") { checkPositionIndexes(1, 6, 5) }
		assertIndexMessage("end index (1) must not be less than start index (2)") { checkPositionIndexes(2, 1, 5) }
		// A negative size is refused with IllegalArgumentException, not with an index error.
		assertThrows(IllegalArgumentException::class.java) { checkElementIndex(0, -1) }
		assertThrows(IllegalArgumentException::class.java) { checkPositionIndexes(0, 1, -1) }
		val negative = assertThrows(IllegalArgumentException::class.java) { checkNonNegative(-1, "count") }
		assertEquals("count cannot be negative but was: -1", negative.message)
	}

	private fun assertIndexMessage(message: String, check: () -> Unit) {
		assertEquals(message, assertThrows(IndexOutOfBoundsException::class.java) { check() }.message)
	}

	@Test
	fun wrapAsList() {
		// A LinkedList gives a reversed view that is not RandomAccess, while an ArrayList gives
		// one that is.
		val reversed = wrapAsList(LinkedList(listOf(1, 2, 3)))
		assertEquals(listOf(3, 2, 1), reversed)
		assertFalse(reversed is RandomAccess)
		val forward = arrayListOf(1, 2, 3)
		val randomAccess = wrapAsList(forward)
		assertEquals(listOf(3, 2, 1), randomAccess)
		assertTrue(randomAccess is RandomAccess)
		// Wrapping a reversed view again hands back the forward list itself rather than a second
		// wrapper.
		assertSame(forward, wrapAsList(randomAccess))
		// An ImmutableListWrapper is reversed into another ImmutableListWrapper instead of a view.
		val immutable = wrapAsList(ImmutableListWrapper(listOf(1, 2, 3)))
		assertEquals(listOf(3, 2, 1), immutable)
		assertTrue(immutable is ImmutableListWrapper<*>)
	}

	@Test
	fun toStringWithSelfRef() {
		val builder = CollectionBuilder<Any>()
		// Offset 1 with count 2 skips the first slot, and the builder itself prints as "(this
		// Collection)".
		assertEquals("[a, (this Collection)]", toStringWithSelfRef(arrayOf<Any?>("skipped", "a", builder), 1, 2, builder))
	}

	@Test
	fun asEnumList() {
		assertEquals(listOf(TimeUnit.DAYS, TimeUnit.SECONDS), asEnumList(arrayOf(TimeUnit.DAYS, TimeUnit.SECONDS)))
	}

	@Test
	fun smallHelpers() {
		val long = "x".repeat(200)
		// A 200-character string is cut down to its first 127 characters.
		assertEquals(long.substring(0, 127), truncateString(long))
		assertEquals(3, findSmallestMatch(2))
		assertEquals(1, findSmallestMatch(5))
		val array = arrayOf<Any?>(1, 2, 3, 4)
		// Start 1 and end 3 set only indexes 1 and 2 to null, while index 3 keeps 4, so the end is
		// exclusive.
		fillNulls(array, 1, 3)
		assertArrayEquals(arrayOf<Any?>(1, null, null, 4), array)
		// A start past the end changes nothing.
		fillNulls(array, 3, 0)
		assertEquals(4, array[3])
	}
}
