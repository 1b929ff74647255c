package domexceptions

import credentials.CredentialFailure
import domerrors.DomCode

/** A DOM credential failure with its code. */
class DomExceptionBuilder(val code: DomCode, message: String?) : CredentialFailure(message)
