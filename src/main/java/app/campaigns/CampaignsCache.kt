/*
 * Saves and loads the campaigns context as a file named "context" in a "campaigns" folder under
 * the cache directory.
 */
package app.campaigns

import android.content.Context
import app.support.FileStorage
import app.support.join
import com.obnenor.gandalf.model.CampaignsContext

internal class CampaignsCache(context: Context) : FileStorage(join(context.cacheDir.absolutePath, "campaigns")) {

    var context: CampaignsContext?
        get() = load(CampaignsContext::class.java, "context")

        set(campaigns) = save(campaigns, "context")

}
