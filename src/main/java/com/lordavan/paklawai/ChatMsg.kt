/*
 * Holds one chat message: its role, text and an error flag.
 */
package com.lordavan.paklawai

internal data class ChatMsg(val role: String, val text: String, val error: Boolean = false)
