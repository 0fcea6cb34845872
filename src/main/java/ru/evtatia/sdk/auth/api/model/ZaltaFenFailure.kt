/*
 * Field-less singleton failure; @Parcelize lets it be written to an Android Parcel.
 */
package ru.evtatia.sdk.auth.api.model

import kotlinx.parcelize.Parcelize

@Parcelize
internal object ZaltaFenFailure : Failure()
