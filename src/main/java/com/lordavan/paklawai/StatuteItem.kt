/*
 * Renders a statute's section as a lazy-list item: a row whose click pushes a section-view route
 * with the statute id and section number, then a hairline divider.
 */
package com.lordavan.paklawai

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class StatuteItem(
    private val items: List<Any?>,
    private val st: Statute,
    private val push: (Route) -> Unit,
    private val id: String
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The entry at index must be a Section, or the cast throws.
        val s = items[index] as Section
        // Click handler is cached until the navigation callback, statute id or section changes
        SectionRow(st.unit, s.number, s.heading, remember(push, id, s) { { push(Route.SectionView(id, s.number)) } })
        HorizontalDivider(color = Palette.hairline)
    }
}
