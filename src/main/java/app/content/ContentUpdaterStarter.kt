/*
 * Resolves ContentUpdater from Koin and starts seeding, returning before the background work
 * finishes.
 */
package app.content

import android.app.Application
import org.koin.android.ext.android.getKoin

object ContentUpdaterStarter {
    fun start(app: Application) {
        val updater = app.getKoin().get<ContentUpdater>()
        updater.updateContent()
    }
}
