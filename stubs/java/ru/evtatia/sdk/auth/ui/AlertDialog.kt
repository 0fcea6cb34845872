// Stand-in for the auth SDK's AlertDialog (ru.evtatia.sdk.auth.ui): a dialog fragment with a message,
// a positive and a negative button, reporting to its listener.
package ru.evtatia.sdk.auth.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class AlertDialog : DialogFragment() {

    data class DialogContent(
        val message: String,
        val positiveButton: String,
        val negativeButton: String
    )

    interface DialogListener {

        fun onDismiss()

        fun onPositiveClick()
    }

    private var listener: DialogListener? = null
    private var positiveClicked = false

    fun attachListener(listener: DialogListener) {
        this.listener = listener
    }

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setMessage(args.getString(KEY_MESSAGE))
            .setPositiveButton(args.getString(KEY_POSITIVE)) { _, _ ->
                positiveClicked = true
                listener?.onPositiveClick()
            }
            .setNegativeButton(args.getString(KEY_NEGATIVE), null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Closing without the positive button counts as a dismissal.
        if (!positiveClicked) listener?.onDismiss()
    }

    companion object {

        private const val TAG = "ru.evtatia.sdk.auth.ui.AlertDialog"
        private const val KEY_MESSAGE = "message"
        private const val KEY_POSITIVE = "positiveButton"
        private const val KEY_NEGATIVE = "negativeButton"

        /** Reuses the dialog already shown in this fragment manager, else makes one for content. */
        fun create(fragmentManager: FragmentManager, content: DialogContent): AlertDialog =
            fragmentManager.findFragmentByTag(TAG) as? AlertDialog ?: AlertDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_MESSAGE, content.message)
                    putString(KEY_POSITIVE, content.positiveButton)
                    putString(KEY_NEGATIVE, content.negativeButton)
                }
            }
    }
}
