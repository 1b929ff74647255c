/*
 * A ProduceFunction that holds an Int kind; createDataStore with flag 4 builds one with kind 2.
 */
package handlers

import producers.ProduceFunction

class CorruptionHandler(val kind: Int) : ProduceFunction
