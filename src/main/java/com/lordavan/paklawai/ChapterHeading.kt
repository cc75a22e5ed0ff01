/*
 * Renders a chapter heading as a lazy-list item: a small spacer, then the chapter number and title
 * on one line in bold 12sp accent text, with vertical padding.
 */
package com.lordavan.paklawai

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private class ChapterHeading(private val ch: Chapter) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(Modifier.height(Space.sm))
        // Blank parts are dropped before joining, so number "3" with a blank title shows just "3",
        // with no stray separator.
        Text(
            listOf(ch.no, ch.title).filter { it.isNotBlank() }.joinToString(" · "),
            color = Brand.accent,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp,
            modifier = Modifier.padding(vertical = Space.sm),
        )
    }
}
