// Stand-in for the YooKassa payment SDK's checkoutParameters.Amount: a sum and its currency.
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Equality compares sums by numeric value, so 1.0 and 1.00 in one currency are equal, and
 * stripping trailing zeros makes both hash alike.
 */
public final class Amount {
    public final BigDecimal value;
    public final Currency currency;

    public Amount(BigDecimal value, Currency currency) {
        this.value = value;
        this.currency = currency;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Amount)) return false;
        Amount a = (Amount) o;
        return value.compareTo(a.value) == 0 && currency.equals(a.currency);
    }

    @Override
    public int hashCode() {
        return value.stripTrailingZeros().hashCode() * 31 + currency.hashCode();
    }

    @Override
    public String toString() {
        return "Amount(value=" + value + ", currency=" + currency + ")";
    }
}
