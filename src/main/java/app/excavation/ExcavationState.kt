package app.excavation

/**
 * What an excavation hands back to the gallery when it closes (ExcavationViewModel stores it
 * under result 1): the treasure, whether its site was emptied, and whether there was no site.
 */
data class ExcavationState(
    val treasureId: String,
    val isCompleted: Boolean,
    val isClosed: Boolean
) {
    /** The treasure was dug out completely in this run. */
    val isFinished: Boolean get() = isCompleted

    /** The gallery keeps the dug stone in focus and moves the camera to the new model. */
    val isFocused: Boolean get() = isCompleted && !isClosed
}
