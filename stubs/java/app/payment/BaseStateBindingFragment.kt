// Stand-in for the SPay SDK's base of its bottom sheets that take arguments (app.payment.BaseStateBindingFragment;
// ShareAgreementSheet names it BaseBindingFragment with a third type parameter, which one Kotlin class can't share
// with the two-parameter one): inject, take the view model from the factory, turn the arguments into the view
// model's state, show the binding, then set up the web view and observe state.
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

abstract class BaseStateBindingFragment<VM : ViewModel, B : ViewBinding, Args> : BottomSheetDialogFragment() {

    lateinit var viewModelProvider: ViewModelProvider.Factory

    val viewModel: VM by lazy { ViewModelProvider(this, viewModelProvider)[viewModelClass()] }

    private var currentBinding: B? = null

    val binding: B
        get() = currentBinding ?: throw IllegalStateException("The binding exists only while the sheet has a view")

    abstract fun inject()

    abstract fun viewModelClass(): Class<VM>

    abstract fun createBinding(): B

    abstract fun Bundle.createState(): Args

    open fun setupWebView() {}

    open fun observeState() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        inject()
        super.onCreate(savedInstanceState)
        attachToSheet(viewModel, this)
        passArguments(viewModel, (arguments ?: Bundle()).createState())
        lifecycleEvent(viewModel, BaseSPayViewModel.LifecycleEvent.ON_CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createBinding().also { currentBinding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebView()
        observeState()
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
