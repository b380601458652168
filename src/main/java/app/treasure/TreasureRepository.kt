/*
 * Reads and writes treasures and their excavations through RealmRepository, mapping stored records
 * to domain types on each emission. Both writes report to the shared SavingStatus, so callers can
 * wait on awaitNotSaving before reading fresh state. Lookups by id match the "title" field, which
 * holds the treasure id in both record types.
 */
package app.treasure

import app.realm.model.CacheEntry
import app.realm.model.StateRecord
import app.realm.rx.Optional
import app.realm.rx.RealmRepository
import app.side.switchmaps.Excavation
import app.side.switchmaps.Treasure
import io.reactivex.Completable
import io.reactivex.Observable
import io.realm.Sort

class TreasureRepository(
    private val rxRealm: RealmRepository,
    val savingStatus: SavingStatus) {

    /**
     * Finds the entry whose title equals the treasure id; no match maps to an empty Optional.
     */
    fun getExcavationByTreasureId(treasureId: String): Observable<Optional<Excavation>> {
        return rxRealm.queryOptional {
            where(CacheEntry::class.java)
                .equalTo("title", treasureId)
                .findFirst()
        }.map {
            it.mapExcavationOptional()
        }
    }

    /**
     * Returns the most recently modified record among those not cleared and with a positive
     * modifiedAt.
     */
    fun getLatestTreasure(): Observable<Optional<Treasure>> {
        // saveExcavation stamps the treasure's timestamp and clearTreasure marks it completed, so
        // the most recently excavated uncleared treasure wins here.
        return rxRealm.queryOptional {
            where(StateRecord::class.java)
                .equalTo("completed", false)
                .greaterThan("timestamp", 0L)
                .sort("timestamp", Sort.DESCENDING)
                .findFirst()
        }.map { it.mapTreasureRealmOptional() }
    }

    fun getAllTreasures(): Observable<List<Treasure>> {
        return rxRealm.queryList {
            where(StateRecord::class.java)
                .findAll()
        }.map { it.mapTreasureRealmList() }
    }

    /**
     * The group id is stored in the description field.
     */
    fun getTreasuresByGroup(groupId: String): Observable<List<Treasure>> {
        return rxRealm.queryList {
            where(StateRecord::class.java)
                .equalTo("description", groupId)
                .findAll()
        }.map { it.mapTreasureRealmList() }
    }

    fun getTreasureById(id: String): Observable<Optional<Treasure>> {
        return rxRealm.queryOptional {
            where(StateRecord::class.java)
                .equalTo("title", id)
                .findFirst()
        }.map { it.mapTreasureRealmOptional() }
    }

    /**
     * Touches the owning treasure's timestamp before writing the excavation; a missing treasure
     * skips the stamp, but the excavation is still written.
     */
    fun saveExcavation(excavation: Excavation): Completable {
        return rxRealm.execute {
            val treasureRealm = where(StateRecord::class.java)
                .equalTo("title", excavation.treasureId)
                .findFirst()

            treasureRealm?.updateTimestamp(System.currentTimeMillis())

            copyToRealmOrUpdate(excavation.toRealmExcavation())
        }.withSavingStatus(savingStatus)
    }

    /**
     * Marks the treasure completed and stamps its time, then deletes its excavation entry; the
     * safe calls skip any missing record.
     */
    fun clearTreasure(id: String): Completable {
        return rxRealm.execute {
            where(StateRecord::class.java)
                .equalTo("title", id)
                .findFirst()
                ?.apply {
                    updateCompleted(true)
                    updateTimestamp(System.currentTimeMillis())
                }

            where(CacheEntry::class.java)
                .equalTo("title", id)
                .findFirst()
                ?.deleteFromRealm()
        }.withSavingStatus(savingStatus)
    }
}
