// Stand-in for the SPay SDK's base of its argument-taking bottom sheets (app.payment.BaseBottomSheet), as
// NoInternetBottomSheetFragment extends it: inject, take the view model from the factory, parse the arguments into
// the view model's input, inflate the binding and bind the listeners. A is the action the sheet hands on.
package app.payment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheet<A, B : ViewBinding, Args, VM : ViewModel> : BottomSheetDialogFragment() {

    abstract val viewModelClass: Class<VM>

    lateinit var viewModelProvider: ViewModelProvider.Factory

    val viewModel: VM by lazy { ViewModelProvider(this, viewModelProvider)[viewModelClass] }

    private var currentBinding: B? = null

    val binding: B
        get() = currentBinding ?: throw IllegalStateException("The binding exists only while the sheet has a view")

    abstract fun injectDependencies()

    abstract fun inflateBinding(): B

    abstract fun parseArgs(args: Bundle): Args

    abstract fun bindListeners()

    override fun onCreate(savedInstanceState: Bundle?) {
        injectDependencies()
        super.onCreate(savedInstanceState)
        attachToSheet(viewModel, this)
        passArguments(viewModel, parseArgs(arguments ?: Bundle()))
        lifecycleEvent(viewModel, BaseSPayViewModel.LifecycleEvent.ON_CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateBinding().also { currentBinding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        lifecycleEvent(viewModel, BaseSPayViewModel.LifecycleEvent.ON_CANCEL)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        currentBinding = null
    }
}
