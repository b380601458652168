/*
 * Koin module for the data layer: the repository, saving status, prefs and tool state are
 * singletons, while ContentUpdater and TreasureRepository are built anew on every request.
 */
package app.di.modules

import app.content.ContentUpdater
import app.prefs.GeneralPrefs
import app.realm.rx.RealmRepository
import app.tools.ToolPrefs
import app.tools.ToolStateStore
import app.treasure.SavingStatus
import app.treasure.TreasureRepository
import org.koin.dsl.module

/**
 * Data layer: Realm [app.realm.rx.RealmRepository], [app.content.ContentUpdater],
 * [app.treasure.TreasureRepository], per-domain prefs
 * ([app.prefs.GeneralPrefs], [app.tools.ToolPrefs]), tool state
 * ([app.tools.ToolStateStore]) and [app.treasure.SavingStatus].
 */
val DataModule = module {
    single { RealmRepository() }

    factory { ContentUpdater() }

    single { GeneralPrefs(get()) }

    single { SavingStatus() }

    // Being a factory, each TreasureRepository is new but receives its two dependencies from the
    // graph.
    factory { TreasureRepository(get(), get()) }

    single { ToolPrefs(get()) }
    single { ToolStateStore(get(), get()) }
}
