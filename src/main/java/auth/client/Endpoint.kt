package auth.client

import android.content.Context
import com.digger.pixel3d.game.R

/**
 * staging picks the test host, otherwise production. Both come from settings: the system property
 * gandalf.server.url when set (runs and tests point it at the campaign server stand-in), else the
 * resource strings gandalf_staging_url / gandalf_production_url.
 */
internal data class Endpoint(val staging: Boolean, private val context: Context) {
    val baseUrl: String
        get() = System.getProperty(URL_PROPERTY)
            ?: context.getString(if (staging) R.string.gandalf_staging_url else R.string.gandalf_production_url)

    companion object {
        const val URL_PROPERTY = "gandalf.server.url"
    }
}
