/*
 * An empty class, passed to stores as the coordinator, which createDataStore may drop.
 */
package suppliers

class DataStoreOptions
