// Stand-in for the auth SDK's ProcessError (ru.evtatia.sdk.auth.api.model): an error the server
// reported while processing a request.
package ru.evtatia.sdk.auth.api.model

import android.os.Parcelable

abstract class ProcessError : Parcelable
