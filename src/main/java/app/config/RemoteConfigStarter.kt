package app.config

import android.app.Application

object RemoteConfigStarter {
    fun startRemoteConfig(app: Application) {
        val scope = j.a.c.m.a.g.a()
        // The first refresh callback returns early because the manager's init already fetched.
        val manager = j.a.a.a.a.a.a(app).a(RemoteConfigManager::class, null, scope, null) as RemoteConfigManager
        manager.scheduleRefresh()
    }
}
