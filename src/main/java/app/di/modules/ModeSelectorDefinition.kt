package app.di.modules

import app.billing.BillingKeys
import app.debug.DebugPrefs
import app.debug.ShakeController
import app.debug.premium.DebugPremiumSource
import app.debug.premium.DefaultPremiumSource
import app.debug.premium.PremiumSource
import org.koin.dsl.module

/**
 * Resolves the [PremiumSource] impl: [DebugPremiumSource] backed by
 * [DebugPrefs] when [BillingKeys.isTestMode] is set, otherwise
 * [DefaultPremiumSource]. Also provides the [ShakeController]. Loaded after
 * AppModule.DataModule2, these two override its PremiumSource and ShakeController.
 */
val ModeSelectorDefinition = module(override = true) {

    factory<ShakeController> { ShakeController() }

    // The flag is re-read on each request. Singletons that injected an earlier instance keep it.
    factory<PremiumSource> {
        if (BillingKeys.isTestMode()) DebugPremiumSource(get<DebugPrefs>())
        else DefaultPremiumSource()
    }
}
