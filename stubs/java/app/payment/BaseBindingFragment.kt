// Stand-in for the SPay SDK's base of its view-binding bottom sheets (app.payment.BaseBindingFragment), as
// BnplBottomSheetFragment extends it: dependencies are injected first, the view model comes from the injected
// factory, the binding is the sheet's view, then views are set up and state observed. The sheet's lifecycle goes to
// the view model as BaseSPayViewModel.LifecycleEvents, and the view model finishing closes the sheet.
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

abstract class BaseBindingFragment<VM : ViewModel, B : ViewBinding> : BottomSheetDialogFragment() {

    abstract val viewModelClass: Class<VM>

    lateinit var viewModelFactory: ViewModelProvider.Factory

    val viewModel: VM by lazy { ViewModelProvider(this, viewModelFactory)[viewModelClass] }

    private var currentBinding: B? = null

    val binding: B
        get() = currentBinding ?: throw IllegalStateException("The binding exists only while the sheet has a view")

    abstract fun createBinding(): B

    open fun injectDependencies() {}

    open fun setupViews() {}

    open fun observeState() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        injectDependencies()
        super.onCreate(savedInstanceState)
        attachToSheet(viewModel, this)
        lifecycleEvent(viewModel, BaseSPayViewModel.LifecycleEvent.ON_CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createBinding().also { currentBinding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeState()
    }

    override fun onStart() {
        super.onStart()
        lifecycleEvent(viewModel, BaseSPayViewModel.LifecycleEvent.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleEvent(viewModel, BaseSPayViewModel.LifecycleEvent.ON_RESUME)
    }

    override fun onPause() {
        lifecycleEvent(viewModel, BaseSPayViewModel.LifecycleEvent.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleEvent(viewModel, BaseSPayViewModel.LifecycleEvent.ON_STOP)
        super.onStop()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        lifecycleEvent(viewModel, BaseSPayViewModel.LifecycleEvent.ON_CANCEL)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        currentBinding = null
    }

    override fun onDestroy() {
        lifecycleEvent(viewModel, BaseSPayViewModel.LifecycleEvent.ON_DESTROY)
        super.onDestroy()
    }
}

/** The view model's finish closes the sheet (unless the payment flow set its own finish). */
internal fun attachToSheet(viewModel: ViewModel, sheet: BottomSheetDialogFragment) {
    val model = viewModel as? BaseSPayViewModel ?: return
    if (model.finishCallback == null) model.finishCallback = { if (sheet.isAdded) sheet.dismissAllowingStateLoss() }
}

internal fun lifecycleEvent(viewModel: ViewModel, event: BaseSPayViewModel.LifecycleEvent) {
    (viewModel as? BaseSPayViewModel)?.onEvent(event)
}

/** Hands the sheet's arguments to the view model, for those that take them. */
internal fun passArguments(viewModel: ViewModel, args: Any?) {
    (viewModel as? BaseSPayViewModel)?.onResult(args as? BaseSPayViewModel.ResultListener)
}
