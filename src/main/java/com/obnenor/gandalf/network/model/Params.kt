package com.obnenor.gandalf.network.model

/**
 * The params of a JSON-RPC call.
 */
interface Params
