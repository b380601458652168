/*
 * Maps stored integer ids to lock states; unknown ids become Free.
 */
package app.side.switchmaps

enum class LockStatus(val id: Int) {
	Free(0), Locked(1);
	companion object LockStatusFactory {
		fun fromId(id: Int) = values().find { it.id == id } ?: Free
	}
}
