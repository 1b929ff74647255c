/*
 * One font's weight and italic flag, the values findBestMatchFont compares.
 */
package provider

class FontInfo(val weight: Int, val italic: Boolean)
