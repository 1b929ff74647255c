package credentials

/** A DOM failure of a type that is not known, kept as it came. */
class DomFallbackException(val type: String, message: String?) : CredentialFailure(message)
