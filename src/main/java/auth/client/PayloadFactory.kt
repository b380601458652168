/*
 * Builds the JSON-RPC request bodies that ApiClient sends for the token, reissue, context and
 * store calls. Each function's id defaults to "1". tokenPayload flattens GandalfConfig into
 * application, device and segmentation params, next to the user id.
 */
package auth.client

import app.campaigns.GandalfConfig
import com.obnenor.gandalf.network.model.ApplicationParams
import com.obnenor.gandalf.network.model.ContextParams
import com.obnenor.gandalf.network.model.DeviceParams
import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.SegmentationParams
import com.obnenor.gandalf.network.model.StoreParams
import com.obnenor.gandalf.network.model.TokenParams

internal fun tokenPayload(
    clientInfo: GandalfConfig,
    id: String = "1"
): JSONRPCPayload {
    val app = clientInfo.application.run {
        ApplicationParams(name, this.version)
    }

    val device = clientInfo.device.run {
        DeviceParams(name, this.version)
    }

    // Inside the nested run blocks, an unqualified name is looked up first on user, then on
    // clientInfo.
    val user = clientInfo.run {
        user.run {
            SegmentationParams(
                clientInfo.language,
                clientInfo.country,
                application.firstLaunchDate,
                isNewUser,
                clientInfo.application.supportedOrientation.value
            )
        }
    }

    return JSONRPCPayload(
        id = id,
        method = "getToken",
        params = TokenParams(clientInfo.user.id, app, device, user)
    )
}

/**
 * Has no params, because ApiClient sends the current token in the authorization header instead.
 */
internal fun tokenReissuePayload(
    id: String = "1"
): JSONRPCPayload {
    return JSONRPCPayload(
        id = id,
        method = "reissueToken"
    )
}

internal fun contextPayload(
    id: String = "1",
    skipSegmentation: Boolean
): JSONRPCPayload {
    // With skipSegmentation = true, params is null; with false, the body carries
    // ContextParams(false).
    return JSONRPCPayload(
        id = id,
        method = "getContext",
        params = if (!skipSegmentation) ContextParams(false) else null
    )
}

/**
 * The outer method is always "store"; the caller's method name and params list are wrapped
 * together in StoreParams.
 */
internal fun storePayload(
    method: String,
    params: List<Any>,
    id: String = "1"
): JSONRPCPayload = JSONRPCPayload(
    id = id,
    method = "store",
    params = StoreParams(method, params)
)
