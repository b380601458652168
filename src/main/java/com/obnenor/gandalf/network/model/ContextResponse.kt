package com.obnenor.gandalf.network.model

import com.obnenor.gandalf.model.CampaignsContext

/**
 * Answer of getContext: `{"id":"1","context":{"campaigns":[..],"limits":{..}}}`.
 */
class ContextResponse internal constructor(
    val id: String?,
    internal val context: CampaignsContext
)
