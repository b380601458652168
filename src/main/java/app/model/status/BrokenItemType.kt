/*
 * Broken tool states with labels; BrokenItemMapper never returns Unknown.
 */
package app.model.status

enum class BrokenItemType(val label: String) {
    Unknown("Unknown"),
    BrokenJackhammer("Broken Jackhammer"),
    BrokenHammer("Broken Hammer")
}
