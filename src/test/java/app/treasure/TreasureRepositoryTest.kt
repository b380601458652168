/*
 * Runs TreasureRepository against a real Realm file under Robolectric, seeded with the default
 * content before each test. Each test builds repositories over RealmRepository, saves Excavation
 * sites and reads them back through the repository's observable queries, whose value wrapper may
 * be empty. Writes are awaited with blockingAwait before any read, so each query sees the finished
 * transaction. The last tests keep queries open to watch them emit again, and force a failing
 * transaction to check that it leaves no change behind.
 */
package app.treasure

import android.app.Application
import app.content.ContentUpdater
import app.realm.initialize
import app.realm.model.StateRecord
import app.realm.rx.RealmRepository
import app.side.switchmaps.Excavation
import app.side.switchmaps.Point3
import app.side.switchmaps.Voxel
import app.terrain.Material2
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TreasureRepositoryTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun seed() {
        // initialize runs first, because getDefaultInstance needs Realm set up; the defaults are
        // then seeded in a single transaction.
        initialize(app)
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { ContentUpdater().seedDefaults(it) } }
    }

    /**
     * Each repository gets a new SavingStatus, so no saving state carries over from one repository
     * to the next.
     */
    private fun repository() = TreasureRepository(RealmRepository(), SavingStatus())

    /**
     * A new site is built on each call, so the check after reopening relies on two separately
     * built sites comparing equal by value.
     */
    private fun site(id: String) = Excavation(id, 12, 10, 14, listOf(
        Voxel(Point3(1, 2, 3), Material2.Ground1),
        Voxel(Point3(4, 5, 6), Material2.Ice3)))

    @Test
    fun `a treasure saved with its partly dug site is read back after the store is reopened`() {
        val saving = repository()
        saving.saveExcavation(site("amphora")).blockingAwait()
        // The save must have written the store's file to disk.
        assertTrue(File(app.filesDir, "archeology.realm").exists())

        // every Realm instance is closed now: the next one reads the file again
        val reopened = repository()
        assertEquals(site("amphora"), reopened.getExcavationByTreasureId("amphora").blockingFirst().value)
        val treasure = reopened.getTreasureById("amphora").blockingFirst().value!!
        assertTrue(treasure.isModified)
        assertFalse(treasure.isCleared)
        // A treasure with no saved site gives an empty value, not an error.
        assertTrue(reopened.getExcavationByTreasureId("dino").blockingFirst().isEmpty)
    }

    @Test
    fun `queries filter and order, and clearing a treasure drops its site`() {
        val repo = repository()
        // The count comes from the seeded defaults: this group holds three treasures.
        assertEquals(3, repo.getTreasuresByGroup("stone_knight").blockingFirst().size)
        assertTrue(repo.getLatestTreasure().blockingFirst().isEmpty)

        repo.saveExcavation(site("amphora")).blockingAwait()
        // The pause keeps the two save times apart, so the newest-first order never rests on a
        // tie.
        Thread.sleep(5)
        repo.saveExcavation(site("helmet")).blockingAwait()
        assertEquals("helmet", repo.getLatestTreasure().blockingFirst().value!!.id)

        // saving the same site again replaces it (kept by its treasure id)
        repo.saveExcavation(site("helmet").copy(width = 7)).blockingAwait()
        // The second save replaced the first one, so the new width reads back.
        assertEquals(7, repo.getExcavationByTreasureId("helmet").blockingFirst().value!!.width)

        Thread.sleep(5)
        repo.clearTreasure("helmet").blockingAwait()
        // a cleared treasure is no longer the latest unfinished one, however recent
        assertEquals("amphora", repo.getLatestTreasure().blockingFirst().value!!.id)
        assertTrue(repo.getExcavationByTreasureId("helmet").blockingFirst().isEmpty)
        assertTrue(repo.getTreasureById("helmet").blockingFirst().value!!.isCleared)
    }

    @Test
    fun `a save disposed before it ends no longer counts as saving`() {
        val status = SavingStatus()
        TreasureRepository(RealmRepository(), status).saveExcavation(site("amphora")).subscribe().dispose()
        // The timeout turns a hang into a TimeoutException failure; the first value emitted has to
        // be false.
        assertFalse(status.awaitNotSaving().timeout(5, TimeUnit.SECONDS).blockingFirst())
    }

    @Test
    fun `open queries emit again when a write changes what they found`() {
        val repo = repository()
        val all = repo.getAllTreasures().test()
        val dino = repo.getTreasureById("dino").test()
        all.awaitCount(1)
        dino.awaitCount(1)
        // The first emission holds all 38 seeded treasures, before any write.
        assertEquals(38, all.values()[0].size)
        assertFalse(dino.values()[0].value!!.isCleared)

        repo.clearTreasure("dino").blockingAwait()
        // After the clear, each open query emits a second time with dino marked cleared.
        all.awaitCount(2)
        dino.awaitCount(2)
        assertTrue(all.values()[1].first { it.id == "dino" }.isCleared)
        assertTrue(dino.values()[1].value!!.isCleared)
        all.dispose()
        dino.dispose()
    }

    @Test
    fun `a failed write leaves the store as it was`() {
        // The block first updates dino, then runs a query that is expected to throw
        // IllegalArgumentException inside the same transaction. execute delivers that error
        // instead of throwing it, and blockingGet returns it.
        val error = RealmRepository().execute {
            where(StateRecord::class.java).equalTo("title", "dino").findFirst()!!.updateCompleted(true)
            where(StateRecord::class.java).equalTo("isCleared", true).findFirst()
        }.blockingGet(5, TimeUnit.SECONDS)
        assertTrue(error is IllegalArgumentException)
        // dino still reads as not cleared, so the update made earlier in the failed transaction
        // did not persist.
        assertFalse(repository().getTreasureById("dino").blockingFirst().value!!.isCleared)
    }
}
