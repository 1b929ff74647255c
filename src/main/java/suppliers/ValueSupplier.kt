/*
 * An empty marker interface that SerializableWrapper and WrapperMarker both implement.
 */
package suppliers

interface ValueSupplier
