/*
 * An empty class: it has no fields, methods or constructor arguments.
 */
package config

class FontLoaderConfig
