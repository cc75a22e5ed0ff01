package com.lordavan.paklawai

import androidx.compose.ui.graphics.Color

/**
 * Light palette: off-white canvas, white reading surfaces, muted text tones
 * and soft success / error fills.
 */
object Palette {
    /**
     * Values are 0xAARRGGBB literals; the leading FF makes every colour fully opaque, so none
     * blends with what lies beneath.
     */
    val canvas       = Color(0xFFF3F5F8)   // screen background
    val surface      = Color(0xFFFFFFFF)   // reading cards
    val textMuted    = Color(0xFF6B7A8D)   // secondary body text
    val textFaint    = Color(0xFF9AA7B5)   // tertiary text
    val success      = Color(0xFF1E9E5A)
    val successSoft  = Color(0xFFE7F6EE)
    val error        = Color(0xFFE0524C)
    val errorSoft    = Color(0xFFFBECEB)
    val hairline     = Color(0xFFE7EBF0)   // borders + dividers
}
