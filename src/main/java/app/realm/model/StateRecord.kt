package app.realm.model

import io.realm.RealmObject

/**
 * Instances emitted by RealmRepository queries are detached copies, so update calls on them change
 * only the copy and are never saved.
 */
open class StateRecord : RealmObject() {

    /**
     * Realm persists every field regardless of visibility. Adding, removing or renaming one
     * changes the schema, so schemaVersion in RealmSetup must be raised.
     */
    private var completed: Boolean = false

    private var timestamp: Long = 0

    private var description: String = ""

    private var title: String = ""

    private var revision: Int = 0

    private var stepCount: Int = 0

    private var lastStep: Int = 0

    private var sortOrder: Int = 0

    /**
     * Updates the completed status of the StateRecord.
     */
    fun updateCompleted(isCompleted: Boolean) {
        completed = isCompleted
    }

    /**
     * Updates the timestamp of the StateRecord.
     */
    fun updateTimestamp(updatedTimestamp: Long) {
        timestamp = updatedTimestamp
    }

    /**
     * Updates the description of the StateRecord.
     */
    fun updateDescription(updatedDescription: String) {
        description = updatedDescription
    }

    /**
     * Updates the title of the StateRecord.
     */
    fun updateTitle(updatedTitle: String) {
        title = updatedTitle
    }

    /**
     * Updates the revision number of the StateRecord.
     */
    fun updateRevision(updatedRevision: Int) {
        revision = updatedRevision
    }

    /**
     * Updates the last step number in the StateRecord.
     */
    fun updateLastStep(updatedLastStep: Int) {
        lastStep = updatedLastStep
    }

    /**
     * Updates the step count of the StateRecord.
     */
    fun updateStepCount(updatedStepCount: Int) {
        stepCount = updatedStepCount
    }

    /**
     * Updates the sort order of the StateRecord.
     */
    fun updateSortOrder(updatedSortOrder: Int) {
        sortOrder = updatedSortOrder
    }

    /**
     * Fetches the revision number.
     */
    fun fetchRevision(): Int = revision

    /**
     * Fetches the description.
     */
    fun fetchDescription(): String = description

    /**
     * Fetches the last step number.
     */
    fun fetchLastStep(): Int = lastStep

    /**
     * Fetches the title.
     */
    fun fetchTitle(): String = title

    /**
     * Fetches the step count.
     */
    fun fetchStepCount(): Int = stepCount

    /**
     * Fetches the timestamp.
     */
    fun fetchTimestamp(): Long = timestamp

    /**
     * Fetches the sort order.
     */
    fun fetchSortOrder(): Int = sortOrder

    /**
     * Fetches whether the record is completed.
     */
    fun fetchCompleted(): Boolean = completed

    companion object
}
