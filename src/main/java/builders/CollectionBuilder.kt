/*
 * An empty generic class; ChecksTest uses one as a self-referencing collection.
 */
package builders

class CollectionBuilder<E>
