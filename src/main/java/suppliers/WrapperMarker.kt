package suppliers

import java.io.Serializable

/** Marks a Serializable delegate as wrapped. */
class WrapperMarker(val delegate: ValueSupplier) : ValueSupplier, Serializable
