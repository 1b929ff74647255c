package errors

import domerrors.DomCode
import domexceptions.DomExceptionBuilder
import java.io.File
import java.io.IOException

object FileErrors {

	fun fileReadError(file: File, cause: Throwable): IOException = IOException("Unable to read $file", cause)

	/** A new failure of the template's kind, with the given code and message. */
	fun domException(code: DomCode, message: String?, template: DomExceptionBuilder): DomExceptionBuilder =
		DomExceptionBuilder(code, message)
}
