/*
 * Finds the type whose id equals the string, and throws when no type matches.
 */
package app.tools

fun String.fromName(): ToolType = ToolType.values().firstOrNull { it.id == this }!!
