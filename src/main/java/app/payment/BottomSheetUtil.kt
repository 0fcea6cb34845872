/*
 * Helper that makes a dialog fragment the only bottom sheet shown by one fragment manager.
 */
package app.payment

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Dismisses every open bottom sheet before showing this one
 */
internal fun DialogFragment.showBottomSheetExclusive(
    fragmentManager: FragmentManager,
    tag: String?
) {
    // Only fragments added directly to this manager are checked, and other dialog types stay open.
    fragmentManager.fragments.forEach { fragment ->
        (fragment as? BottomSheetDialogFragment)?.dismiss()
    }

    show(fragmentManager, tag)
}
