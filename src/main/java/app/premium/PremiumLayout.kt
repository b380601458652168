/*
 * Premium screen variants, chosen by ordinal from the fragment arguments.
 */
package app.premium

enum class PremiumLayout { WeeklyNoTrial, TwoOptions }
