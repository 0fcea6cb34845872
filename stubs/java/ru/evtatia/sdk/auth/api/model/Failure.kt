// Stand-in for the auth SDK's failure base (ru.evtatia.sdk.auth.api.model.Failure): a parcelable
// reason why a request failed.
package ru.evtatia.sdk.auth.api.model

import android.os.Parcelable

abstract class Failure : Parcelable
