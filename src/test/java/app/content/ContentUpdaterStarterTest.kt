/*
 * Checks that ContentUpdaterStarter seeds the Realm catalogue once and that a second start keeps
 * progress already stored. Koin supplies a single ContentUpdater, the IO scheduler is replaced by
 * a trampoline, and Realm is initialised before each test. Between the two starts one record is
 * marked completed. The test then expects the same count, the completed flag intact and the ids in
 * catalogue order.
 */
package app.content

import android.app.Application
import app.realm.initialize
import app.realm.model.StateRecord
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContentUpdaterStarterTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // With a trampoline, work scheduled on the IO scheduler runs inline, so the records can be
        // counted as soon as start returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        startKoin {
            androidContext(app)
            modules(module { single { ContentUpdater() } })
        }
        initialize(app)
    }

    @After
    fun stop() {
        stopKoin()
        // Restores the default schedulers so the trampoline does not leak into other tests.
        RxJavaPlugins.reset()
    }

    @Test
    fun `seeding writes the catalogue once and keeps what was played`() {
        ContentUpdaterStarter.start(app)
        Realm.getDefaultInstance().use { realm ->
            assertEquals(38L, realm.where(StateRecord::class.java).count())
            realm.executeTransaction {
                // Marks one record played, so the second start must leave it as it is instead of
                // writing it again.
                it.where(StateRecord::class.java).equalTo("title", "dino").findFirst()!!.updateCompleted(true)
            }
        }

        ContentUpdaterStarter.start(app)
        Realm.getDefaultInstance().use { realm ->
            assertEquals(38L, realm.where(StateRecord::class.java).count())
            assertTrue(realm.where(StateRecord::class.java).equalTo("title", "dino").findFirst()!!.fetchCompleted())
            val ids = realm.where(StateRecord::class.java).findAll().map { it.fetchTitle() }
            // The stored titles must equal the catalogue ids in the same order, not just the same
            // set.
            assertEquals(ContentCatalog.getCatalog().map { it.id }, ids)
        }
    }
}
