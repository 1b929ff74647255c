package parcel

import android.os.Parcelable

/** The base of the entities that unmarshall gives back from their creators. */
abstract class ParcelEntity : Parcelable
