/*
 * Groups client id, application, device and segmentation data into one Params value.
 */
package com.obnenor.gandalf.network.model

data class TokenParams(
    val clientId: String?,
    val application: ApplicationParams?,
    val device: DeviceParams?,
    val segmentation: SegmentationParams?) : Params
