// Stand-in for the SPay SDK's bottom sheets that app/payment opens but that are not in the tree
// (app.payment.BaseBottomSheetFragment, OrderBottomSheetFragment, NoCardsBottomSheetFragment,
// RetryWithoutBnplBottomSheetFragment, LoadingBottomSheetFragment, CardSelectionBottomSheetFragment), and the
// three-argument showBottomSheetExclusive that RedirectEventHandler and BnplSheetLauncher call.
package app.payment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class BaseBottomSheetFragment : BottomSheetDialogFragment()

/** The order screen (pay with a card). */
class OrderBottomSheetFragment : BaseBottomSheetFragment()

/** Shown when the user has no card to pay with. */
class NoCardsBottomSheetFragment : BaseBottomSheetFragment()

/** Offers to pay without BNPL after the BNPL step failed. */
class RetryWithoutBnplBottomSheetFragment : BaseBottomSheetFragment()

/** Card choice. */
class CardSelectionBottomSheetFragment : BaseBottomSheetFragment()

/** A progress sheet with the text given as the "LoadingText" argument. */
class LoadingBottomSheetFragment : BaseBottomSheetFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(ProgressBar(context))
            addView(TextView(context).apply { text = arguments?.getCharSequence("LoadingText") })
        }
    }
}

/** Dismisses every open bottom sheet before showing this one. */
internal fun showBottomSheetExclusive(fragment: DialogFragment, fm: FragmentManager, tag: String?) {
    fragment.showBottomSheetExclusive(fm, tag)
}
