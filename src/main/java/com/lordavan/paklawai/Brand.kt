package com.lordavan.paklawai

import androidx.compose.ui.graphics.Color

// Brand palette.
object Brand {
    const val name = "Pak Law AI"
    const val tagline = "Pakistan law in your pocket"

    /**
     * ARGB hex; the leading FF makes each colour fully opaque.
     */
    val ink = Color(0xFF0A2540)
    val inkSoft = Color(0xFF14385E)
    val accent = Color(0xFFC8A24B)       // gold
    val accentSoft = Color(0xFFF6EFDD)
}
