/*
 * An interface whose single method gives the serializer's ValueDescriptor.
 */
package serial

interface ValueSerializer {

	fun descriptor(): ValueDescriptor
}
