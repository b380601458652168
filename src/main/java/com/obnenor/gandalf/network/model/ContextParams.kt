/*
 * Carries one flag that Gson serializes under the key "activate_ab_testing".
 */
package com.obnenor.gandalf.network.model

import com.google.gson.annotations.SerializedName

data class ContextParams (
    @SerializedName("activate_ab_testing") val supportABTesting: Boolean
): Params
