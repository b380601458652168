/*
 * Lists the tool types with the id used in preferences and the damage each one deals per hit.
 */
package app.tools

enum class ToolType(val id: String, val damage: Int){
    Pickaxe("Pickaxe", 1),
    Jackhammer("Jackhammer", 3),
    Hammer("Hammer", 3)
}
