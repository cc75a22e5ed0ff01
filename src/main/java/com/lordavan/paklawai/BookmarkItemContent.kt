/*
 * Draws one entry of a lazy bookmark list from the string key at index i in items. The key is
 * split into a statute id and section number and resolved through Corpus, and the matching section
 * is shown as a tappable card. Tapping the card pushes a SectionView route for that key. Any note
 * saved under the same key appears beneath the heading. A key that does not resolve draws nothing
 * at all.
 */
package com.lordavan.paklawai

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.StickyNote2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/* A bookmarked section, stored as "statuteId|number". Entries whose
   section can no longer be resolved in the corpus are skipped. */
class BookmarkItemContent(
    private val items: List<Any>,
    private val ctx: Context,
    private val push: (Route) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
            // Every item must be a String, or this cast throws ClassCastException.
            val k = items[i] as String
            // Splitting "a|b" gives ("a", "b"), "abc" gives ("abc", ""), and "a|b|c" keeps only
            // "b" as the number.
            val (statuteId, number) = k.split("|").let { p -> p[0] to p.getOrElse(1){""} }
            val resolved = Corpus.section(ctx, statuteId, number)
            if (resolved != null) {
                val (st, s) = resolved
                // The note is read with the full unsplit key, the same string held in items.
                val note = Store.getNote(ctx, k)
                SoftCard(Modifier.clickable{ push(Route.SectionView(statuteId, number)) }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Pill("${st.short} $number", Brand.accentSoft, Brand.ink)
                        Spacer(Modifier.width(Space.sm))
                        // A blank heading falls back to the statute's unit plus the number, such
                        // as "Section 5".
                        Text(s.heading.ifBlank{"${st.unit} $number"}, color = Brand.ink,
                            fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                    }
                    // A blank note shows no icon row, and a shown note is cut to two lines.
                    if (note.isNotBlank()) {
                        Spacer(Modifier.height(Space.sm))
                        Row(verticalAlignment = Alignment.Top) {
                            Icon(Icons.Filled.StickyNote2, null, Modifier.size(16.dp), tint = Brand.accent)
                            Spacer(Modifier.width(6.dp))
                            Text(note, color = Palette.textMuted, fontSize = 13.sp, maxLines = 2)
                        }
                    }
                }
                // This spacer is inside the null check, so skipped bookmarks leave no gap.
                Spacer(Modifier.height(Space.sm))
            }
    }
}
