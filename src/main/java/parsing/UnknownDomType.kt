package parsing

/** Thrown for a DOM exception type that is not known. */
class UnknownDomType : Exception()
