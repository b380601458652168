/*
 * Creates an empty enum-keyed map that holds one ToolState per tool type.
 */
package app.tools

import java.util.EnumMap

fun newStatesMap() = EnumMap<ToolType, ToolState>(ToolType::class.java)
