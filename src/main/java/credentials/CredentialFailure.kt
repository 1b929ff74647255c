package credentials

/** The base of credential errors. */
abstract class CredentialFailure(message: String?) : Exception(message)
