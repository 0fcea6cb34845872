// Stand-in for the auth SDK's OpenSbolViewModel (ru.evtatia.sdk.auth.openSbol): the OpenSbol
// feature's view model, as the MVI library's feature builder (zo.b_2.d) makes it.
package ru.evtatia.sdk.auth.openSbol

import ru.evtatia.sdk.march.FeatureViewModel
import zo.Command

internal typealias OpenSbolViewModel = FeatureViewModel<OpenSbol.State, OpenSbol.Action, OpenSbol.Effect, Command>
