package com.lordavan.paklawai

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A clickable tile with a title, a subtitle and an icon.
 */
data class Quad(
    val title: String,
    val sub: String,
    val icon: ImageVector,
    val onClick: () -> Unit,
)
