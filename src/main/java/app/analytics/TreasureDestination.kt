package app.analytics

/**
 * Share targets for the Sharing event; each label becomes its Destination attribute.
 */
enum class TreasureDestination(val label: String) {
    Gallery("Gallery"),
    Facebook("Facebook"),
    Instagram("Instagram"),
    Other("Other")
}
