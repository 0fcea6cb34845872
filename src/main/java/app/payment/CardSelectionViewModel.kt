/*
 * Holds the card list and selected index passed in through onResult, and turns them into two
 * screen-ready streams: card rows with selection styling, and the user's name and avatar. onResult
 * writes mutableCards and selectedIndex. cardItems combines both into CardItem rows, while
 * userData maps each non-null card response through UserDataFlow. Both derived flows are shared
 * with stateIn in viewModelScope, so they run only while collected and start from an empty list or
 * null.
 */
package app.payment

import androidx.annotation.DrawableRes
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn
import ru.evtatia.sdk.kassa.payments.R
import spay.sdk.SPaySdkApp
import spay.sdk.domain.model.response.ListOfCardsResponseBody

class CardSelectionViewModel @Inject constructor(
    dynatraceUtil: DynatraceUtil,
    sPayDataContract: PaymentState,
) : BaseSPayViewModel(dynatraceUtil, sPayDataContract) {

    // Maps each card list response to the user's display name and avatar.
    class UserDataFlow(
        val flow: Flow<ListOfCardsResponseBody>
    ) : Flow<UserData> {

        /**
         * Wraps the downstream collector so that each card response it receives becomes exactly
         * one UserData emission.
         */
        class UserDataCollector(
            val collector: FlowCollector<UserData>,
        ) : FlowCollector<ListOfCardsResponseBody> {

            override suspend fun emit(value: ListOfCardsResponseBody) {
                val title: UiText.Resource = UiText.Resource(
                    R.string.spay_user_name_pattern,
                    listOf(value.userInfo.firstName, value.userInfo.lastName)
                )
                // Gender code 1 picks the male avatar and 2 the female one; any other value falls
                // back to the neutral avatar.
                val iconRes: Int = when (value.userInfo.gender) {
                    1 -> R.drawable.spay_img_ava_male_4x
                    2 -> R.drawable.spay_img_ava_female_4x
                    else -> R.drawable.spay_img_ava_neutral_4x
                }

                collector.emit(UserData(title, iconRes))
            }
        }

        /**
         * Every collector of this flow starts its own collection of the wrapped flow.
         */
        override suspend fun collect(collector: FlowCollector<UserData>) {
            flow.collect(UserDataCollector(collector))
        }
    }

    /**
     * Arguments expected by onResult. Either field may be null; with a non-null list and a null
     * selectedCardIndex, no row is styled as selected.
     */
    data class CardSelectionArgs(
        val data: ListOfCardsResponseBody?,
        val selectedCardIndex: Int?
    ) : ResultListener

    /**
     * Null until onResult supplies data; exposed read-only as cards.
     */
    private val mutableCards: MutableStateFlow<ListOfCardsResponseBody?> = MutableStateFlow(null)
    val cards: StateFlow<ListOfCardsResponseBody?> = mutableCards.asStateFlow()

    /**
     * Public and mutable, so the screen can change the selection. The card found at this position
     * gets the selected colour and check icon; for example, 1 highlights the second card.
     */
    val selectedIndex: MutableStateFlow<Int?> = MutableStateFlow(null)

    // Selection state is looked up against the current value of the cards flow.
    val cardItems: StateFlow<List<CardItem>> = cards.combine(
        selectedIndex
    ) { cards, index ->
        cards?.paymentToolInfo?.map { paymentToolInfo ->
            CardItem(
                background = if (this@CardSelectionViewModel.cards.value?.paymentToolInfo?.indexOf(paymentToolInfo) == selectedIndex.value) {
                    R.color.spay_card_selected_background_12
                } else {
                    R.color.spay_card_selection_background
                },
                selectedStateCheckImageRes = if (this@CardSelectionViewModel.cards.value?.paymentToolInfo?.indexOf(paymentToolInfo) == selectedIndex.value) {
                    R.drawable.spay_ic_selected
                } else {
                    R.drawable.spay_ic_unselected
                },
                type = paymentToolInfo.paymentSystemType ?: "",
                logoUrl = paymentToolInfo.cardLogoUrl,
                number = UiText.Resource(
                    resId = R.string.spay_card_number_pattern,
                    listOf(paymentToolInfo.cardNumber ?: "")
                )
            )
        } ?: emptyList()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())

    data class UserData(
        val name: UiText.Resource,
        @DrawableRes
        val icon: Int,
    )

    /**
     * Null card values are dropped before mapping, so userData stays null until the first non-null
     * list arrives.
     */
    val userData: StateFlow<UserData?> = UserDataFlow(
        cards.filterNotNull()
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    /**
     * Read once when the view model is built; null when the SDK config or its params are null.
     */
    val configString: MutableStateFlow<String?> = MutableStateFlow(
        SPaySdkApp.getInstance().config?.params?.value
    )

    /**
     * A null result is ignored. Any result that is not CardSelectionArgs throws an exception
     * naming the screen and the result.
     */
    override fun onResult(result: ResultListener?) {
        if (result != null) {
            val args = result as? CardSelectionArgs
            if (args != null) {
                // Both values are replaced even when null, so a result without data clears the
                // list and the selection.
                mutableCards.value = args.data
                selectedIndex.value = args.selectedCardIndex
            } else {
                throw IllegalStateException(
                    "No arguments passed to ${CardSelectionScreen::class.java.simpleName}: $result"
                )
            }
        } else {
            return
        }
    }
}
