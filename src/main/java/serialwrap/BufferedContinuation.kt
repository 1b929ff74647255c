package serialwrap

import serial.ValueDescriptor
import serial.ValueSerializer

/** Wraps a serializer so that its descriptor is nullable. */
class BufferedContinuation(val inner: ValueSerializer) : ValueSerializer {

	override fun descriptor(): ValueDescriptor = ValueDescriptor(true)
}
