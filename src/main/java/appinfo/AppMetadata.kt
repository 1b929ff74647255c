/*
 * Three nullable strings read from the app's meta-data and application info.
 */
package appinfo

data class AppMetadata(val identifier: String?, val secondaryValue: String?, val nativeLibraryDir: String?)
