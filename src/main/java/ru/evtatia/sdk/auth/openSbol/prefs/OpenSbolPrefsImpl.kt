/*
 * Stores one boolean, whether the dialog should be skipped, in a private SharedPreferences file
 * named after this class's fully qualified name. Instances come only from getOpenSbolPrefs, which
 * opens the file through the application context, so any Context passed in reaches the same store.
 */
package ru.evtatia.sdk.auth.openSbol.prefs

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import wi.c_2

private const val KEY_SHOULD_SKIP_SBER_DIALOG = "shouldSkipSberDialog"

internal class OpenSbolPrefsImpl private constructor(
    private val sharedPreferences: SharedPreferences
) : OpenSbolPrefs {
    /**
     * Returns false when the key was never written or has been removed by reset.
     */
    override fun getShouldSkipDialog(): Boolean =
        sharedPreferences.getBoolean(KEY_SHOULD_SKIP_SBER_DIALOG, false)

    /**
     * The KTX edit block applies asynchronously by default, so the write may not be on disk when
     * this returns.
     */
    override fun setShouldSkipDialog(value: Boolean) =
        sharedPreferences.edit {
            putBoolean(KEY_SHOULD_SKIP_SBER_DIALOG, value)
        }

    /**
     * Removing the key makes later reads fall back to the default false.
     */
    override fun reset() =
        sharedPreferences.edit {
            remove(KEY_SHOULD_SKIP_SBER_DIALOG)
        }

    companion object {
        private val TAG = OpenSbolPrefsImpl::class.java.name

        @c_2
        @JvmStatic
        fun getOpenSbolPrefs(context: Context): OpenSbolPrefs {
            val sharedPreferences = context.applicationContext.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            return OpenSbolPrefsImpl(sharedPreferences)
        }
    }

}
