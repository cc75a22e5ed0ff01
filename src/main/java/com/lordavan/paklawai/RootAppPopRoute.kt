/*
 * Captures a route stack so callers can run pop without arguments.
 */
package com.lordavan.paklawai

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class RootAppPopRoute(private val stack: SnapshotStateList<Route>) : Function0<Unit> {
    override fun invoke() = pop(stack)
}
