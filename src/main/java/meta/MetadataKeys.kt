package meta

/** The names of the manifest meta-data entries that readAppMetadata reads. */
enum class MetadataKeys(val key: String) {
	IDENTIFIER("app.fonts.identifier"),
	IDENTIFIER_FALLBACK("app.fonts.identifier.fallback"),
	OPTIONAL("app.fonts.optional"),
	OPTIONAL_EXTRA("app.fonts.optional.extra"),
	SECONDARY("app.fonts.secondary"),
	SECONDARY_FALLBACK("app.fonts.secondary.fallback"),
}
