/*
 * Two ad error cases, each carrying a readable label string.
 */
package app.model.status

enum class AdErrorType(val label: String) {
    NoInternet("No Internet"),
    NoAds("No Ads");
}
