package com.lordavan.paklawai

/**
 * Process-wide slot holding a chat query that is waiting to be sent.
 */
object ChatSeed { var pending: String? = null }
