package app.billing

/**
 * The premium subscriptions sold on Play, each under its product id (the sku the purchase flow and
 * the price cache use).
 */
enum class SubscriptionPlan(val productId: String) {
    WeeklyNoTrial("premium_weekly"),
    WeeklyTrial("premium_weekly_trial"),
    Monthly("premium_monthly")
}
