/*
 * Maps a ToolType to a broken-item type; every type other than Jackhammer yields BrokenHammer.
 */
package app.model.status

import app.tools.ToolType

object BrokenItemMapper {

    fun toBrokenItemType(value: ToolType): BrokenItemType = when (value) {
        ToolType.Jackhammer -> BrokenItemType.BrokenJackhammer
        else -> BrokenItemType.BrokenHammer
    }
}
