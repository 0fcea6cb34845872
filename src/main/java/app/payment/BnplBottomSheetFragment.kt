/*
 * Builds and drives a bottom sheet for paying in installments. createBinding inflates the layout
 * and checks for every required child view. setupViews wires the agreement checkbox and two cards,
 * and observeState collects five view-model flows into the views while the fragment is at least
 * STARTED. Ticking the checkbox enables the card that calls confirm, and a tap on either card
 * launches applyBnpl or declineBnpl in the view model's scope on the IO dispatcher. Navigation
 * events from the view model open an agreement sheet or the order sheet, each event at most once.
 */
package app.payment

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import ru.evtatia.sdk.kassa.payments.R
import spay.sdk.view.SPayButton

internal class BnplBottomSheetFragment :
    BaseBindingFragment<BnplViewModel, PaymentDetailsBinding>() {

    override val viewModelClass: Class<BnplViewModel>
        get() = BnplViewModel::class.java

    override fun createBinding(): PaymentDetailsBinding {
        // Inflated with no parent, so the layout's root must itself be the NestedScrollView that
        // the binding casts it to, or the cast throws.
        val root = layoutInflater.inflate(R.layout.spay_bottom_sheet_bnpl, null, false)
        // Id of the view currently looked up, reported if it is missing
        var missingId = R.id.spay_actv_agreement_conditions
        // Each lookup first stores its id in missingId. Any null result leaves the run block
        // through return@run, so the code after the block throws with the name of the view that
        // was absent. Only a complete set of views reaches the return.
        run {
            val actvAgreementConditions =
                ViewBindings.findChildViewById<AppCompatTextView>(root, missingId) ?: return@run
            missingId = R.id.spay_actv_apply_payment_in_installments
            val actvApplyPaymentInInstallments =
                ViewBindings.findChildViewById<AppCompatTextView>(root, missingId) ?: return@run
            missingId = R.id.spay_actv_cancel_payment_in_installments
            // Found but not kept: this lookup and the other unassigned ones only confirm that the
            // view exists in the layout.
            ViewBindings.findChildViewById<AppCompatTextView>(root, missingId) ?: return@run
            missingId = R.id.spay_actv_header
            val actvHeader = ViewBindings.findChildViewById<AppCompatTextView>(root, missingId) ?: return@run
            missingId = R.id.spay_actv_payment_count
            val actvPaymentCount = ViewBindings.findChildViewById<AppCompatTextView>(root, missingId) ?: return@run
            missingId = R.id.spay_actv_total
            val actvTotal = ViewBindings.findChildViewById<AppCompatTextView>(root, missingId) ?: return@run
            missingId = R.id.spay_chck_agreement_conditions
            val chckAgreementConditions = ViewBindings.findChildViewById<CheckBox>(root, missingId) ?: return@run
            missingId = R.id.spay_cv_agreement_conditions
            ViewBindings.findChildViewById<CardView>(root, missingId) ?: return@run
            missingId = R.id.spay_cv_apply_payment_in_installments
            val cvApplyPaymentInInstallments =
                ViewBindings.findChildViewById<CardView>(root, missingId) ?: return@run
            missingId = R.id.spay_cv_bnpl_graph
            ViewBindings.findChildViewById<CardView>(root, missingId) ?: return@run
            missingId = R.id.spay_cv_decline_payment_in_installments
            val cvCancelPaymentInInstallments =
                ViewBindings.findChildViewById<CardView>(root, missingId) ?: return@run
            missingId = R.id.spay_fl_total
            ViewBindings.findChildViewById<FrameLayout>(root, missingId) ?: return@run
            missingId = R.id.spay_rv_bnpl_payment_count
            val rvBnplPaymentCount = ViewBindings.findChildViewById<RecyclerView>(root, missingId) ?: return@run
            // The binding receives the root and nine of the thirteen looked-up views, in
            // constructor order.
            return PaymentDetailsBinding(
                root as NestedScrollView,
                actvAgreementConditions,
                actvApplyPaymentInInstallments,
                actvHeader,
                actvPaymentCount,
                actvTotal,
                chckAgreementConditions,
                cvApplyPaymentInInstallments,
                cvCancelPaymentInInstallments,
                rvBnplPaymentCount
            )
        }
        // Reached only when a lookup returned null; getResourceName turns the stored id into its
        // resource name for the message.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Takes a View so it can be passed as a click listener by method reference; the view itself is
     * not read. The call runs in viewModelScope, so it is tied to the view model's lifetime rather
     * than to this fragment's views.
     */
    private fun declineBnpl(view: View) {
        val viewModel = viewModel
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            viewModel.declineBnpl()
        }
    }

    /**
     * Same pattern as declineBnpl, but sends applyBnpl on the IO dispatcher.
     */
    private fun confirm(view: View) {
        val viewModel = viewModel
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            viewModel.applyBnpl()
        }
    }

    override fun injectDependencies() {
        // If no payment subcomponent is available, the factory is left unassigned; a component of
        // any other implementation fails the cast.
        val component = SPayButton.getPaymentSubComponent()
        if (component != null) {
            viewModelFactory = (component as PaymentSubComponentImpl).viewModelFactoryProvider.get()
        }
    }

    override fun setupViews() {
        setupAgreementToggle()
        setupClickListeners()
    }

    /**
     * The listener fires only when the checked state changes, so before the first toggle the
     * card's state comes from the layout. A disabled view delivers no clicks, so after a toggle
     * confirm is reachable only while the box is ticked.
     */
    fun setupAgreementToggle() {
        binding.agreeCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            binding.firstCard.isEnabled = isChecked
            // Checked gives a green card with white text; unchecked gives the selection background
            // with the disabled text color.
            if (isChecked) {
                binding.firstCard.setCardBackgroundColor(
                    ResourcesCompat.getColor(resources, R.color.spay_main_bank_green_color, null)
                )
                binding.subtitleText.setTextColor(
                    ResourcesCompat.getColor(resources, R.color.spay_text_color_white, null)
                )
            } else {
                binding.firstCard.setCardBackgroundColor(
                    ResourcesCompat.getColor(resources, R.color.spay_card_selection_background, null)
                )
                binding.subtitleText.setTextColor(
                    ResourcesCompat.getColor(resources, R.color.spay_bnpl_disabled_button_text_color, null)
                )
            }
        }
    }

    fun setupClickListeners() {
        // Both references fit View.OnClickListener because each method takes a single View.
        binding.firstCard.setOnClickListener(::confirm)
        binding.secondCard.setOnClickListener(::declineBnpl)
    }

    override fun observeState() {
        // Each of the five collectors is launched on its own so that one suspending collect does
        // not block the others. repeatOnLifecycle cancels collection below STARTED and restarts it
        // when STARTED is reached again. filterNotNull drops null values, leaving the views as
        // they were.
        val planFlow = viewModel.planFlow.filterNotNull()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A null buttonBnpl or graphBnpl, or a null field inside them, shows as empty
                // text.
                planFlow.collect { bnpl ->
                    binding.amountText.text = bnpl.buttonBnpl?.header.orEmpty()
                    binding.descriptionText.text = bnpl.graphBnpl?.content.orEmpty()
                }
            }
        }

        val totalFlow = viewModel.totalFlow.filterNotNull()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                totalFlow.collect { total ->
                    val actvTotal = binding.statusText
                    // Fills the currency pattern with the formatted amount and the currency, or
                    // with an empty string when currency is null.
                    actvTotal.text = actvTotal.context.getString(
                        R.string.spay_currency_pattern,
                        formatAmount(total.amount),
                        total.currency ?: ""
                    )
                }
            }
        }

        val listFlow = viewModel.listFlow.filterNotNull()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                listFlow.collect { plans ->
                    val bnplAdapter = BnplPlanAdapter(plans)
                    // Each emission replaces the adapter with a new one holding the whole list,
                    // and sets a fresh vertical LinearLayoutManager.
                    binding.itemsList.adapter = bnplAdapter
                    binding.itemsList.layoutManager = LinearLayoutManager(binding.itemsList.context)
                }
            }
        }

        val linksFlow = viewModel.linksFlow.filterNotNull()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                linksFlow.collect { result ->
                    val textWithLinks = SpannableStringBuilder(result.resultString).apply {
                        // Span i covers substringIndexes[i] from firstIndex to lastIndex and opens
                        // links[i]. substringIndexes needs at least as many entries as links, or
                        // the indexing throws. With two links, two spans are set, for indices 0
                        // and 1. SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at a span's end join
                        // that span.
                        result.links.forEachIndexed { index, url ->
                            setSpan(
                                LinkClickableSpan(this@BnplBottomSheetFragment, index, url),
                                result.substringIndexes[index].firstIndex,
                                result.substringIndexes[index].lastIndex,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                        }
                    }
                    binding.titleText.apply {
                        // LinkMovementMethod lets the clickable spans receive taps, and setting
                        // the text as SPANNABLE keeps the spans.
                        movementMethod = LinkMovementMethod.getInstance()
                        setText(textWithLinks, TextView.BufferType.SPANNABLE)
                    }
                }
            }
        }

        val navigationFlow = viewModel.navigationFlow.filterNotNull()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The lambda maps an event to a sheet. OpenAgreementEvent passes its uri to
                // ShareAgreementSheet under the key URI, OpenOrderEvent, matched by equality,
                // opens OrderBottomSheetFragment, and any other event is ignored.
                navigationFlow.collect { event ->
                    val navigate: (BnplViewModel.BnplNavigationEvent) -> Unit = { navigationEvent ->
                        if (navigationEvent is BnplViewModel.BnplNavigationEvent.OpenAgreementEvent) {
                            ShareAgreementSheet().apply {
                                arguments = bundleOf("URI" to navigationEvent.uri)
                            }.showBottomSheetExclusive(
                                parentFragmentManager,
                                "BNPL_AGREEMENT_BOTTOM_SHEET_FRAGMENT"
                            )
                        } else if (navigationEvent == BnplViewModel.BnplNavigationEvent.OpenOrderEvent) {
                            OrderBottomSheetFragment().showBottomSheetExclusive(
                                parentFragmentManager,
                                "OrderBottomSheetFragment"
                            )
                        }
                    }
                    // Each navigation event is handled only once
                    if (!event.hasBeenHandled) {
                        // The flag is set before navigating, so an event delivered again, such as
                        // after collection restarts, opens nothing.
                        event.hasBeenHandled = true
                        navigate(event.content)
                    }
                }
            }
        }
    }
}
