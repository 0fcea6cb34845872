// Stand-in for the auth SDK's Config (ru.evtatia.sdk.auth.Config): the settings a screen is started
// with; here only the optional theme scheme whose theme the screen applies.
package ru.evtatia.sdk.auth

import android.os.Parcelable
import androidx.annotation.StyleRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class Config(val themeScheme: ThemeScheme? = null) : Parcelable {

    @Parcelize
    data class ThemeScheme(@StyleRes val themeRes: Int) : Parcelable
}
