package ru.evtatia.sdk.kassa.payments.payment.sbp.bankList.model

/**
 * Модель банка в СБП
 *
 * @property memberId           ID участника СБП
 * @property nameRus            Название участника СБП на русском
 * @property nameEng            Название участника СБП на английском
 * @property deeplink           Ссылка для открытия приложения банка
 */
internal class SbpBankInfoDomain(
    val memberId: String,
    val nameRus: String,
    val nameEng: String,
    val deeplink: String
) {
    /**
     * Two banks are equal only when all four fields match, so the same memberId with a different
     * name or deeplink counts as a different bank.
     */
    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SbpBankInfoDomain) return false
        if (memberId != other.memberId) return false
        if (nameRus != other.nameRus) return false
        if (nameEng != other.nameEng) return false
        if (deeplink != other.deeplink) return false
        return true
    }

    /**
     * Mixes the same four fields as equals, in the same order, so equal objects always get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = memberId.hashCode()
        result = 31 * result + nameRus.hashCode()
        result = 31 * result + nameEng.hashCode()
        result = 31 * result + deeplink.hashCode()
        return result
    }

    override fun toString(): String = "SbpBankInfoDomain(memberId=$memberId, nameRus=$nameRus, nameEng=$nameEng, deeplink=$deeplink)"
}
