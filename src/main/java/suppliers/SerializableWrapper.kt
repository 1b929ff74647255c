package suppliers

import java.io.Serializable

/** Holds a delegate that is not Serializable itself. */
class SerializableWrapper : ValueSupplier, Serializable {

	lateinit var delegate: ValueSupplier
}
