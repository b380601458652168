/*
 * Fetches the SubscriptionManager from the Koin container and runs its init.
 */
package com.obnenor.archeology.ads

import android.app.Application
import org.koin.android.ext.android.get

fun initSubscriptions(application: Application) {
    application.get<SubscriptionManager>().init()
}
