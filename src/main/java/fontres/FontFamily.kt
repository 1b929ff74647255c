/*
 * An empty class that font loaders receive in createFromFontFamily.
 */
package fontres

class FontFamily
