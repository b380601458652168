// Stand-in for Answers (Crashlytics 2.x kit): see Answers.java.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public PurchaseEvent putItemId(String itemId) {
        return putCustomAttribute("itemId", itemId);
    }

    public PurchaseEvent putItemName(String itemName) {
        return putCustomAttribute("itemName", itemName);
    }

    public PurchaseEvent putItemType(String itemType) {
        return putCustomAttribute("itemType", itemType);
    }

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        // The price is kept as given, whereas real Answers stores it in micros as a long, so 0.99
        // becomes 990000.
        return itemPrice == null ? this : putCustomAttribute("itemPrice", itemPrice);
    }

    public PurchaseEvent putCurrency(Currency currency) {
        return currency == null ? this : putCustomAttribute("currency", currency.getCurrencyCode());
    }

    public PurchaseEvent putSuccess(boolean success) {
        return putCustomAttribute("success", Boolean.toString(success));
    }

    @Override
    public String toString() {
        return "purchase " + attributes;
    }
}
