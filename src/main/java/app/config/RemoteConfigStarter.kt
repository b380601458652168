/*
 * Resolves RemoteConfigManager from Koin and calls scheduleRefresh, so session callbacks trigger
 * fetches.
 */
package app.config

import android.app.Application
import org.koin.android.ext.android.getKoin

object RemoteConfigStarter {
    fun startRemoteConfig(app: Application) {
        val manager = app.getKoin().get<RemoteConfigManager>()
        manager.scheduleRefresh()
    }
}
