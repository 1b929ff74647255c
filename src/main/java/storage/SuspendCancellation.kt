package storage

import java.io.IOException

/** An IOException that readFileOrThrow passes on unchanged. */
class SuspendCancellation : IOException()
