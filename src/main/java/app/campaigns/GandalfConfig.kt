/*
 * Bundles the application and user models with a device model and the country and language taken
 * from the context's locale.
 */
package app.campaigns

import android.content.Context
import app.support.helpers.getLocale
import com.obnenor.gandalf.model.config.Application
import com.obnenor.gandalf.model.config.Device
import com.obnenor.gandalf.model.config.User

internal data class GandalfConfig(private val context: Context, val application: Application, val user: User) {
    val device = Device(context)
    val country: String = getLocale(context).country
    val language: String = getLocale(context).language
}
