package com.lordavan.paklawai

import androidx.compose.ui.unit.dp

/** 4-pt spacing grid. Use these, not raw dp literals. */
object Space {
    /**
     * Values rise by 4 dp up to xl, then by 8 and 12.
     */
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 20.dp
    val xxl = 28.dp
    val xxxl = 40.dp
}
