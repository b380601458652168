/*
 * Fetches GandalfManager from Koin and builds its campaign SDK instance.
 */
package app.campaign

import android.app.Application
import org.koin.android.ext.android.get

fun Application.initGandalf() {
    get<GandalfManager>().initGandalf()
}
