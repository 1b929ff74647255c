/*
 * An empty marker interface, the type of a store's corruption handler.
 */
package producers

interface ProduceFunction
