/*
 * Builds Android Typeface objects through an abstract loader whose subclasses supply the creation
 * paths, with one concrete path that copies a raw resource to a temporary file and loads it. The
 * companion holds unrelated static helpers: lenient message formatting and index checks, list
 * wrapping, font matching by weight and italic, parcel unmarshalling, manifest metadata reading,
 * data-store construction and Crashlytics event submission. Two pieces of mutable static state are
 * shared. isTraceEnabled caches the reflected trace method and tag in companion fields on first
 * use, and getDynamiteClassLoader caches a class loader taken from a dedicated thread. Neither
 * cache is reset anywhere in this class.
 */
package app.fonts

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.os.BaseBundle
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.os.Trace
import android.util.Log
import appinfo.AppMetadata
import builders.CollectionBuilder
import callbacks.RunnableWrapper
import checks.ArgumentErrors
import collect.ImmutableListWrapper
import collect.ListWrapper
import collect.RandomAccessListWrapper
import common.Preconditions
import compat.Api29Impl
import compat.Failures
import concurrency.CoroutineJob
import concurrency.CoroutineScopes
import config.FontLoaderConfig
import crashapi.CrashlyticsPlugin
import crashcore.CrashlyticsEventTask
import credentials.CredentialFailure
import credentials.DomFallbackException
import domerrors.DomCode
import domexceptions.DomExceptionBuilder
import edit.EditTransform
import enums.EnumList
import errors.FileErrors
import fontres.FontFamily
import handlers.CorruptionHandler
import io.flutter.plugins.firebase.crashlytics.FlutterError
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.RandomAccess
import java.util.logging.Level
import java.util.logging.Logger
import meta.MetadataKeys
import parcel.ParcelEntity
import parsing.UnknownDomType
import prefs.DataStoreImpl
import producers.ProduceFunction
import provider.FontInfo
import scheduling.DataStoreScope
import serial.ValueSerializer
import serialwrap.BufferedContinuation
import storage.PreferenceStore
import storage.SuspendCancellation
import suppliers.DataStoreOptions
import suppliers.SerializableWrapper
import suppliers.ValueSupplier
import suppliers.WrapperMarker
import util.SharedUtils

abstract class FontLoader {

	constructor()

	constructor(config: FontLoaderConfig)

	constructor(i: Int)

	abstract fun setBlocking(value: Boolean)
	open fun onUpdate(value: Boolean) = Unit

	open fun notifyChanged() {
		// The RunnableWrapper is posted to the main looper rather than run inline, so it runs
		// later on the main thread, even when this is called from the main thread.
		Handler(Looper.getMainLooper()).post(RunnableWrapper(this))
	}

	abstract fun resolveSubFamily(s: String, l: (Any?) -> Any?): FontLoader
	abstract fun createFromFontInfo(context: Context, fonts: Array<FontInfo>, style: Int): Typeface?
	open fun createFromFontInfoWithFallback(context: Context, list: List<Any?>, style: Int): Typeface? =
		error("createFromFontInfoWithFallback must only be called on API 29+")
	/**
	 * This default throws instead of answering, so a subclass that is asked whether fallback is
	 * supported must override it.
	 */
	open fun isFallbackSupported(): Boolean = throw NullPointerException()
	abstract fun createFromFontFamily(context: Context, fontFamily: FontFamily, resources: Resources, i: Int): Typeface?
	open fun createFromResourceFile(context: Context, resources: Resources, id: Int, path: String, style: Int): Typeface? {
		// A null temp file means no place to copy into, so the method gives up with null before
		// any resource I/O.
		val tempFile = SharedUtils.createTempFile(context) ?: return null
		return try {
			// This early return still runs the finally block, so the temp file is deleted on a
			// failed copy as well.
			if (!SharedUtils.copyToFile(tempFile, resources, id)) return null
			Typeface.createFromFile(tempFile.path)
		} catch (e: RuntimeException) {
			// A RuntimeException from Typeface.createFromFile, for example for unreadable font
			// data, becomes a null result instead of propagating.
			null
		} finally {
			// The file is deleted on every exit path from the try, including success, so it only
			// needs to exist while Typeface.createFromFile reads it.
			tempFile.delete()
		}
	}

	abstract fun setCachedTypeface(typeface: Typeface)
	abstract fun createTypeface(): Any

	companion object {
		@JvmField
		var traceTagBeginMethod: Method? = null

		@JvmField
		var traceTagEndMethod: Method? = null

		@JvmField
		var isTagEnabledMethod: Method? = null

		/**
		 * Read from Trace.TRACE_TAG_APP by reflection in isTraceEnabled and passed to
		 * isTagEnabledMethod; it is only meaningful once that method has been looked up.
		 */
		@JvmField
		var traceTagApp: Long = 0

		/**
		 * Cached result of getDynamiteClassLoader; while it stays null, each call tries to read it
		 * again from the loader thread.
		 */
		@JvmField
		var dynamiteClassLoader: ClassLoader? = null

		/**
		 * Thread whose context class loader feeds dynamiteClassLoader; it is remembered even when
		 * the lookup that found it failed to read its loader.
		 */
		@JvmField
		var dynamiteLoaderThread: Thread? = null

		/**
		 * The input's runtime type picks the result: ImmutableListWrapper gives its reverse(),
		 * ListWrapper gives its forwardList, any other RandomAccess list gets
		 * RandomAccessListWrapper, and everything else gets ListWrapper.
		 */
		fun wrapAsList(list: List<*>): List<*> {
			if (list is ImmutableListWrapper<*>) {
				return list.reverse()
			}
			return if (list is ListWrapper<*>) {
				list.forwardList
			} else if (list is RandomAccess) {
				RandomAccessListWrapper(list)
			} else {
				ListWrapper(list)
			}
		}

		fun truncateString(s: String): String {
			// Keeps at most 127 characters, so a 200-character string comes back as its first 127
			// and a 127-character string is returned unchanged.
			return if (s.length <= 127) s else s.substring(0, 127)
		}

		/**
		 * Runs the check, logs message when it returns false, and turns a missing class or method
		 * into false; any other exception thrown by check propagates to the caller.
		 */
		fun checkReflectionGuard(message: String, check: () -> Boolean): Boolean {
			try {
				val result = check()
				if (!result) {
					Log.e("ReflectionGuard", message)
				}
				return result
			} catch (e: ClassNotFoundException) {
				Log.e("ReflectionGuard", "ClassNotFound: $message")
				return false
			} catch (e: NoSuchMethodException) {
				Log.e("ReflectionGuard", "NoSuchMethod: $message")
				return false
			}
		}

		/**
		 * Returns targetSize + 1 when targetSize is 0, 1 or 2, and 1 for anything else; for
		 * example 2 gives 3 while 5 or -1 give 1.
		 */
		fun findSmallestMatch(targetSize: Int): Int {
			val intArray = intArrayOf(1, 2, 3)
			for (index in 0 until 3) {
				val value = intArray[index]
				if (value - 1 == targetSize) {
					return value
				}
			}
			return 1
		}

		/**
		 * The method-level lock serialises callers, so only one thread at a time can search for or
		 * start the loader thread.
		 */
		@Synchronized
		fun getDynamiteClassLoader(): ClassLoader? {
			if (dynamiteClassLoader == null) {
				var t = dynamiteLoaderThread
				if (t == null) {
					// The loader group is looked up under the main thread's group, so a group or
					// thread created by an earlier run is found by name rather than created again.
					val threadGroup = Looper.getMainLooper().thread.threadGroup
					if (threadGroup != null) {
						// This second lock on the class object of Void is taken in addition to the
						// method's own lock.
						synchronized(Void::class.java) {
							try {
								val threadGroupArr = arrayOfNulls<ThreadGroup>(threadGroup.activeGroupCount())
								threadGroup.enumerate(threadGroupArr)
								var loaderGroup = threadGroupArr.find { it!!.name == "dynamiteLoader" }
								if (loaderGroup == null) {
									loaderGroup = ThreadGroup(threadGroup, "dynamiteLoader")
								}

								val threadArr = arrayOfNulls<Thread>(loaderGroup.activeCount())
								loaderGroup.enumerate(threadArr)
								t = threadArr.find { it!!.name == "GmsDynamite" }
								if (t == null) {
									t = DynamiteLoaderThread(loaderGroup, "GmsDynamite")
									// The new thread starts with a null context class loader; the
									// value read from it later is whatever that thread's own code
									// sets.
									t.contextClassLoader = null
									t.start()
								}
							} catch (e: SecurityException) {
								Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.message)
							}
						}
					}
					dynamiteLoaderThread = t
				}

				// When no thread could be found or created, for example after a SecurityException,
				// t stays null and the method returns null.
				t?.let {
					// Reads the loader under the thread's monitor, so the read waits if the thread
					// holds that monitor while setting it.
					synchronized(it) {
						try {
							dynamiteClassLoader = dynamiteLoaderThread!!.contextClassLoader
						} catch (e: SecurityException) {
							Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.message)
						}
					}
				}
			}
			return dynamiteClassLoader
		}

		/**
		 * Fills each %s in order with the next argument and appends leftovers in brackets;
		 * lenientFormat("x %s", 1, 2) gives "x 1 [2]", and lenientFormat("%s and %s", "a") gives
		 * "a and %s".
		 */
		fun lenientFormat(template: String, vararg args: Any?): String {
			// Capacity is a guess of 16 characters per argument on top of the template; the
			// builder grows if that is too small.
			val res = StringBuilder(template.length + (16 * args.size))
			var argIndex = 0
			var templateStart = 0
			while (argIndex < args.size) {
				val indexOf = template.indexOf("%s", templateStart)
				if (indexOf != -1) {
					res.append(template, templateStart, indexOf)
					res.append(lenientToString(args[argIndex]))
					argIndex++
					templateStart = indexOf + 2
				} else {
					break
				}
			}
			// The template tail after the last used placeholder is appended whether or not every
			// argument was consumed.
			res.append(template, templateStart, template.length)
			if (argIndex < args.size) {
				var sep = " ["
				while (argIndex < args.size) {
					res.append(sep)
					res.append(lenientToString(args[argIndex]))
					sep = ", "
					argIndex++
				}
				res.append(']')
			}
			return res.toString()
		}

		/**
		 * A toString that throws is logged and replaced by a marker built from the class name and
		 * identity hash, so one bad argument does not break the whole message.
		 */
		fun lenientToString(obj: Any?): String {
			if (obj == null) return "null"
			return try {
				obj.toString()
			} catch (e: Exception) {
				val className = obj::class.java.name
				val identityHashCode = Integer.toHexString(System.identityHashCode(obj))
				val objectToString = "$className@$identityHashCode"
				val logger = Logger.getLogger("com.google.common.base.Strings")
				logger.logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
					"Exception during lenientFormat for $objectToString", e)
				"<$objectToString threw ${e::class.java.name}>"
			}
		}

		/**
		 * Accepts 0 <= index < size; index 5 with size 3 gives "index (5) must be less than size
		 * (3)", and a negative index is reported before the size is examined.
		 */
		fun checkElementIndex(index: Int, size: Int) {
			if (index < 0 || index >= size) {
				val errorMessage: String = if (index < 0) {
					lenientFormat("%s (%s) must not be negative", "index", index)
				} else if (size < 0) {
					ArgumentErrors.fail("negative size: $size")
				} else {
					lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
				}
				throw IndexOutOfBoundsException(errorMessage)
			}
		}

		/**
		 * Valid ranges satisfy 0 <= start <= end <= size; start 2, end 1, size 5 passes both
		 * position checks and reaches the final message "end index (1) must not be less than start
		 * index (2)".
		 */
		fun checkPositionIndexes(start: Int, end: Int, size: Int) {
			if (start < 0 || end < start || end > size) {
				throw IndexOutOfBoundsException(
					if (start < 0 || start > size) {
						badPositionIndex("start index", start, size)
					} else if (end < 0 || end > size) {
						badPositionIndex("end index", end, size)
					} else {
						lenientFormat("end index (%s) must not be less than start index (%s)", end, start)
					}
				)
			}
		}

		/**
		 * Builds the message for one out-of-range position; it is only called once the caller
		 * already knows the index is outside 0..size.
		 */
		fun badPositionIndex(desc: String, index: Int, size: Int): String? {
			if (index < 0) {
				return lenientFormat("%s (%s) must not be negative", desc, index)
			} else if (size < 0) {
				ArgumentErrors.fail("negative size: $size")
			} else {
				return lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size)
			}
		}

		/**
		 * An IOException from block is rethrown as FileErrors.fileReadError carrying f, except
		 * SuspendCancellation, which is rethrown unchanged; non-IOException failures pass through
		 * untouched.
		 */
		suspend fun readFileOrThrow(f: File, block: suspend () -> Any?): Any? {
			return try {
				block()
			} catch (e: IOException) {
				if (e !is SuspendCancellation) {
					throw FileErrors.fileReadError(f, e)
				}
				throw e
			}
		}

		/**
		 * Prints len elements starting at off as "[a, b]"; an element identical to ref is printed
		 * as "(this Collection)", so a builder that contains itself does not recurse into its own
		 * toString.
		 */
		fun toStringWithSelfRef(array: Array<in Any?>, off: Int, len: Int, ref: CollectionBuilder<*>): String {
			// Starting capacity assumes roughly three characters per element plus the two
			// brackets; longer elements just make the builder grow.
			val res = StringBuilder(3 * len + 2)
			res.append("[")
			for (i in 0 until len) {
				if (i > 0) {
					res.append(", ")
				}
				val element = array[off + i]
				if (element === ref) {
					res.append("(this Collection)")
				} else {
					res.append(element)
				}
			}
			res.append("]")
			return res.toString()
		}

		fun checkNonNegative(value: Int, name: String) {
			// require throws IllegalArgumentException, so zero passes and -1 fails with "<name>
			// cannot be negative but was: -1".
			require(value >= 0) { "$name cannot be negative but was: $value" }
		}

		/**
		 * Maps each recognised type string to its own DomCode through FileErrors.domException; any
		 * other string raises UnknownDomType, which the catch below turns into a
		 * DomFallbackException carrying the original type and message.
		 */
		fun createDomException(type: String, message: String): CredentialFailure {
			try {
				val exceptionBuilder = DomExceptionBuilder(DomCode(26), null)
				return when (type) {
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ABORT_ERROR" -> FileErrors.domException(DomCode(0), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_CONSTRAINT_ERROR" -> FileErrors.domException(DomCode(1), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_CLONE_ERROR" -> FileErrors.domException(DomCode(2), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_ERROR" -> FileErrors.domException(DomCode(3), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ENCODING_ERROR" -> FileErrors.domException(DomCode(4), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR" -> FileErrors.domException(DomCode(5), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR" -> FileErrors.domException(DomCode(6), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_CHARACTER_ERROR" -> FileErrors.domException(DomCode(7), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR" -> FileErrors.domException(DomCode(8), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR" -> FileErrors.domException(DomCode(9), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_STATE_ERROR" -> FileErrors.domException(DomCode(10), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NAMESPACE_ERROR" -> FileErrors.domException(DomCode(11), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NETWORK_ERROR" -> FileErrors.domException(DomCode(12), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR" -> FileErrors.domException(DomCode(13), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_ALLOWED_ERROR" -> FileErrors.domException(DomCode(14), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_FOUND_ERROR" -> FileErrors.domException(DomCode(15), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_READABLE_ERROR" -> FileErrors.domException(DomCode(16), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_SUPPORTED_ERROR" -> FileErrors.domException(DomCode(17), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPERATION_ERROR" -> FileErrors.domException(DomCode(18), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPT_OUT_ERROR" -> FileErrors.domException(DomCode(19), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR" -> FileErrors.domException(DomCode(20), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_READ_ONLY_ERROR" -> FileErrors.domException(DomCode(21), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SECURITY_ERROR" -> FileErrors.domException(DomCode(22), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SYNTAX_ERROR" -> FileErrors.domException(DomCode(23), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TIMEOUT_ERROR" -> FileErrors.domException(DomCode(24), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR" -> FileErrors.domException(DomCode(25), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_UNKNOWN_ERROR" -> FileErrors.domException(DomCode(26), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_VERSION_ERROR" -> FileErrors.domException(DomCode(27), message, exceptionBuilder)
					"androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR" -> FileErrors.domException(DomCode(28), message, exceptionBuilder)
					else -> throw UnknownDomType()
				}
			} catch (e: UnknownDomType) {
				return DomFallbackException(type, message)
			}
		}

		suspend fun runWithStore(store: PreferenceStore, transform: suspend (Any?) -> Any?): Any? {
			// The store's updateData applies the transform through the EditTransform wrapper and
			// its result is returned as is.
			return store.updateData(EditTransform(transform, null, 1))
		}

		fun asEnumList(enumArray: Array<out Enum<*>>): EnumList = EnumList(enumArray)

		/**
		 * Resolves the canonical path first, so relative or ".." paths create the real parent; a
		 * file with no parent needs nothing and returns at once.
		 */
		fun createParentDirs(file: File) {
			val parent = file.canonicalFile.parentFile ?: return
			// The mkdirs result is ignored because it is false when the directory already exists;
			// isDirectory below is the check that decides success.
			parent.mkdirs()
			if (!parent.isDirectory) {
				throw IOException("Unable to create parent directories of $file")
			}
		}

		/**
		 * Lower score wins: one point for an italic mismatch plus twice the weight distance. For
		 * BOLD|ITALIC the target is 700 italic, so a 700 upright font scores 1 and beats a 600
		 * italic font scoring 200.
		 */
		fun findBestMatchFont(fonts: Array<FontInfo>, style: Int): FontInfo? {
			val targetWeight = if ((style and Typeface.BOLD) == 0) 400 else 700
			val targetItalic = (style and Typeface.ITALIC) != 0

			var bestMatch: FontInfo? = null
			var bestScore = Int.MAX_VALUE

			for (font in fonts) {
				val score = (if (font.italic == targetItalic) 0 else 1) + Math.abs(font.weight - targetWeight) * 2
				// The strict comparison keeps the earliest font on a tie, and an empty array
				// returns null.
				if (bestMatch == null || bestScore > score) {
					bestScore = score
					bestMatch = font
				}
			}
			return bestMatch
		}

		fun ensureBuffered(serializer: ValueSerializer): ValueSerializer {
			// A serializer whose descriptor is nullable is returned as is; any other one is
			// wrapped in BufferedContinuation.
			return if (serializer.descriptor().isNullable()) serializer else BufferedContinuation(serializer)
		}

		/**
		 * Failures inside the invoked method are rethrown, directly for a RuntimeException cause
		 * and through Failures.wrapAndThrow otherwise, while reflection lookup failures are only
		 * logged at verbose level.
		 */
		fun logReflectionError(methodName: String, e: Exception) {
			if (e is InvocationTargetException) {
				val cause = e.cause
				if (cause is RuntimeException) throw cause
				Failures.wrapAndThrow(cause)
			} else {
				Log.v("Trace", "Unable to call $methodName via reflection", e)
			}
		}

		fun unmarshall(bytes: ByteArray, creator: Parcelable.Creator<*>): ParcelEntity {
			Preconditions.checkNotNull(creator)
			val parcel = Parcel.obtain()
			parcel.unmarshall(bytes, 0, bytes.size)
			// Unmarshalling leaves the read position at the end of the data, so it is rewound
			// before the creator reads from it.
			parcel.setDataPosition(0)

			// The creator's result is cast to ParcelEntity, so a creator producing another type
			// fails with ClassCastException.
			val res = creator.createFromParcel(parcel) as ParcelEntity
			// The parcel goes back to the pool only after the entity is built, because the creator
			// reads from it.
			parcel.recycle()
			return res
		}

		fun isTraceEnabled(): Boolean {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				return Api29Impl.isEnabled()
			}
			try {
				// The tag and method are resolved once and cached in companion fields; traceTagApp
				// is set first, so a non-null isTagEnabledMethod implies the tag is loaded.
				if (isTagEnabledMethod == null) {
					traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
					isTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", Long::class.javaPrimitiveType!!)
				}
				return isTagEnabledMethod!!.invoke(null, traceTagApp) as Boolean
			} catch (e: Exception) {
				// Lookup failures are logged and report tracing as off, while an exception thrown
				// by isTagEnabled itself is rethrown by logReflectionError before false is
				// returned.
				logReflectionError("isTagEnabled", e)
				return false
			}
		}

		fun readAppMetadata(context: Context): AppMetadata? {
			val applicationInfo = try {
				context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
			} catch (e: PackageManager.NameNotFoundException) {
				// A missing package entry for the app's own name is rethrown through
				// Failures.wrapAndThrow instead of yielding null.
				Failures.wrapAndThrow(e)
			}

			var identifier: String? = null
			val bundleOrNull: BaseBundle? = applicationInfo.metaData
			val identifierKey = MetadataKeys.IDENTIFIER.key
			val fallbackKey = MetadataKeys.IDENTIFIER_FALLBACK.key

			if (bundleOrNull != null) {
				// The primary key wins; the fallback key is only read when the primary one is
				// absent, and a null metaData bundle leaves identifier null.
				var stringOrNull = bundleOrNull.getString(identifierKey, null)
				if (stringOrNull == null) {
					stringOrNull = bundleOrNull.getString(fallbackKey)
				}
				identifier = stringOrNull
			}

			val bundleOrNull2: BaseBundle? = applicationInfo.metaData
			val optionalKey = MetadataKeys.OPTIONAL.key
			bundleOrNull2?.getString(optionalKey, null)

			val bundleOrNull3: BaseBundle? = applicationInfo.metaData
			val optionalExtraKey = MetadataKeys.OPTIONAL_EXTRA.key
			bundleOrNull3?.getString(optionalExtraKey, null)

			var secondaryValue: String? = null
			val bundleOrNull4: BaseBundle? = applicationInfo.metaData
			val secondaryKey = MetadataKeys.SECONDARY.key
			val secondaryFallbackKey = MetadataKeys.SECONDARY_FALLBACK.key

			if (bundleOrNull4 != null) {
				// Same primary-then-fallback lookup as identifier, using the secondary keys; with
				// no metaData bundle secondaryValue stays null.
				secondaryValue = bundleOrNull4.getString(secondaryKey, null)
				if (secondaryValue == null) {
					secondaryValue = bundleOrNull4.getString(secondaryFallbackKey)
				}
			}

			// nativeLibraryDir comes straight from ApplicationInfo, whether or not any metadata
			// was present.
			return AppMetadata(identifier, secondaryValue, applicationInfo.nativeLibraryDir)
		}

		/**
		 * SerializableWrapper and WrapperMarker inputs come back unchanged, a Serializable
		 * delegate is wrapped in WrapperMarker, and anything else is stored as the delegate of a
		 * new SerializableWrapper.
		 */
		fun toSerializable(delegate: ValueSupplier): ValueSupplier = if (delegate is SerializableWrapper) delegate else if (delegate is WrapperMarker) delegate else if (delegate is Serializable) WrapperMarker(delegate) else SerializableWrapper().also { it.delegate = delegate }

		/**
		 * Bit 2 of flags drops the coordinator, and bit 4 replaces the producer with
		 * CorruptionHandler(2).
		 */
		fun createDataStore(serializer: String, coordinator: DataStoreOptions?, producer: ProduceFunction?, flags: Int): DataStoreImpl {
			// Flags 6 sets both bits, giving a null coordinator and CorruptionHandler(2); flags 0
			// keeps both arguments as passed.
			val singleProcessCoordinator = if ((flags and 2) == 0) coordinator else null
			val corruptionHandler = if ((flags and 4) == 0) producer else CorruptionHandler(2)
			val scheduler = DataStoreScope.instance
			// Each store gets its own CoroutineJob combined with the shared
			// DataStoreScope.instance, so stores share the scheduler but not a job.
			val job = CoroutineJob()
			val scope = CoroutineScopes.create(SharedUtils.combine(scheduler, job))
			return DataStoreImpl(serializer, singleProcessCoordinator, corruptionHandler, scope)
		}

		fun recordOnDemandFatal(throwable: FlutterError) {
			val flutterFirebaseCrashlytics = CrashlyticsPlugin.getInstance()
			val core = flutterFirebaseCrashlytics.core

			val eventCounter = core.eventCounter
			// Both counters are read on every call; the log level only decides whether they are
			// printed at debug level.
			val recordedCount = eventCounter.recordedEvents.get()
			if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
				Log.d("FirebaseCrashlytics", "Recorded on-demand fatal events: $recordedCount", null)
			}
			val droppedCount = eventCounter.droppedEvents.get()
			if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
				Log.d("FirebaseCrashlytics", "Dropped on-demand fatal events: $droppedCount", null)
			}

			// The event is handed to the common worker, so this method returns before
			// CrashlyticsEventTask runs.
			core.workers.common.submit(
				CrashlyticsEventTask(core, throwable, 1)
			)
		}

		/**
		 * Clears the half-open range from inclusive to exclusive; from equal to to changes
		 * nothing, and indexes outside the array throw ArrayIndexOutOfBoundsException.
		 */
		fun fillNulls(array: Array<Any?>, from: Int, to: Int) {
			for (i in from until to) {
				array[i] = null
			}
		}
	}
}
