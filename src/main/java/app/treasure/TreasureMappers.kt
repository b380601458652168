/*
 * Maps treasures between the domain Treasure and the stored StateRecord, reusing record fields by
 * position for treasure data.
 */
package app.treasure

import app.realm.model.StateRecord
import app.realm.rx.Optional
import app.side.switchmaps.LockStatus
import app.side.switchmaps.Treasure

fun StateRecord.toDomainTreasure() : Treasure {
    return Treasure(
        fetchTitle(),
        fetchDescription(),
        fetchLastStep(),
        fetchRevision(),
        fetchSortOrder(),
        LockStatus.fromId(fetchStepCount()),
        fetchTimestamp(),
        fetchCompleted())
}

fun Treasure.toRealmTreasure() : StateRecord {
    return StateRecord().apply {
        updateTitle(id)
        updateDescription(groupId)
        updateRevision(galleryPosition)
        updateSortOrder(stone)
        // Stored as the lock status id and rebuilt with LockStatus.fromId.
        updateStepCount(lockStatus.id)
        updateLastStep(groupSize)
        updateTimestamp(modifiedAt)
        updateCompleted(isCleared)
    }
}

/**
 * An empty Optional stays empty; a present record is converted.
 */
fun Optional<StateRecord?>.mapTreasureRealmOptional() : Optional<Treasure> {
    return if (isEmpty) Optional.empty()
    else Optional(value!!.toDomainTreasure())
}

fun List<StateRecord>.mapTreasureRealmList() : List<Treasure> {
    return map { it.toDomainTreasure() }
}
