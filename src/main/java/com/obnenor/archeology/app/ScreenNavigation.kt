/*
 * Helpers that open each page through any ScreenNavigator, filling the navigation options with
 * page-specific arguments and, for some pages, a transition.
 */
package com.obnenor.archeology.app

import app.side.switchmaps.Treasure
import app.premium.PremiumLayout
import com.obnenor.archeology.app.Router.NavigationOptions

fun ScreenNavigator.openGallery() = openPage(Page.Gallery, GalleryConfigurator)

/**
 * Stores the layout as its ordinal, so reordering PremiumLayout changes which layout a stored
 * argument names.
 */
fun ScreenNavigator.openPremium(screenName: String, type: PremiumLayout) = openPage(Page.Premium) { options ->
    options.arguments.putString("premium source", screenName)
    options.arguments.putInt("premiumscreentype", type.ordinal)
}

fun ScreenNavigator.openExcavation(treasure: Treasure) = openPage(Page.Excavation) { options ->
    options.arguments.putString("treasureId", treasure.id)
    options.arguments.putInt("stone material", treasure.stoneMaterial.ordinal)
    // The transition is only read when openPage goes through navigateInternal, so it has no effect
    // when the page is shown at once.
    options.transition = treasure.stoneMaterial
}

private object GalleryConfigurator : Function1<NavigationOptions, Unit> {
    override fun invoke(opt: NavigationOptions) {
        // Gallery pops every back stack entry and becomes the root page.
        opt.replaceAll = true
    }
}

/**
 * Gdpr is isNoGdx, so it opens at once without a transition.
 */
fun ScreenNavigator.openGdpr() = openPage(Page.Gdpr)

fun ScreenNavigator.openSharing(treasure: Treasure) =
    openPage(Page.Sharing) { options ->
        options.arguments.putString("treasureGroupId", treasure.groupId)
        options.arguments.putInt("stone material", treasure.stoneMaterial.ordinal)
        options.transition = treasure.stoneMaterial
    }
