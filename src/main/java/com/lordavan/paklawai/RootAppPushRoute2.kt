/*
 * Holds a route stack and forwards every route it is invoked with to push.
 */
package com.lordavan.paklawai

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class RootAppPushRoute2(private val stack: SnapshotStateList<Route>) : Function1<Route, Unit> {
    override fun invoke(route: Route) = push(stack, route)
}
