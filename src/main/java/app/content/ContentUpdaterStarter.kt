package app.content

import android.app.Application

object ContentUpdaterStarter {
    fun start(app: Application) {
        val scope = j.a.c.m.a.g.a()
        val updater = j.a.a.a.a.a.a(app).a(ContentUpdater::class, null, scope, null) as ContentUpdater
        // updateContent only logs failures, so nothing is reported back here.
        updater.updateContent()
    }
}
