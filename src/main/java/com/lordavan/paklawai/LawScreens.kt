/*
 * Composes the statute-reading screens: a category browser, per-category lists, a statute's
 * chapter outline, a section reader and search. Each screen reads from Corpus when it composes,
 * caches the result with remember, and moves on only by calling push with a Route, so a path runs
 * from Browse through Category or Statute to Section, or from Search straight to Section. The
 * section reader keeps a bookmark flag and a note per section through Store, under a key built
 * from the statute id and section number. It can also leave a prepared question in ChatSeed before
 * opening the chat route. StatuteCard and SectionRow are the shared row layouts for these lists.
 */
package com.lordavan.paklawai

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Balance
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Handshake
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ---- Category icons (Material) -----------------------------------------------
private val CATEGORY_ICON: Map<String, ImageVector> = mapOf(
    "Criminal" to Icons.Filled.Gavel,
    "Civil" to Icons.Filled.Balance,
    "Evidence" to Icons.Filled.FactCheck,
    "Contract & Commercial" to Icons.Filled.Handshake,
    "Property & Land" to Icons.Filled.Home,
    "Family & Personal" to Icons.Filled.People,
    "Corporate & Securities" to Icons.Filled.Business,
    "Intellectual Property" to Icons.Filled.Lightbulb,
    "Cyber & Technology" to Icons.Filled.Computer,
)

// ============================================================================
// BROWSE  (grouped by category)
// ============================================================================
@Composable
fun BrowseScreen(push: (Route) -> Unit) {
    val ctx = LocalContext.current
    // With no key, the categories are loaded once per time this screen enters composition.
    val cats = remember { Corpus.categories(ctx) }
    Column(Modifier.fillMaxSize()) {
        Bar("Browse Laws")
        // The heading block is the first lazy item, so it scrolls away with the categories.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(Space.lg)) {
            // Only this single item holds the title, the hint and the disclaimer. The category
            // entries follow as one item each.
            item {
                Column(Modifier.padding(bottom = Space.md)) {
                    SectionTitle("Pakistan's statutes", modifier = Modifier.padding(top = Space.md))
                    Text(
                        "Grouped by category. Bundled offline.",
                        color = Palette.textMuted, fontSize = 13.sp,
                    )
                    Spacer(Modifier.height(Space.sm))
                    DisclaimerNote()
                }
            }
            // Categories appear in the iteration order of the map that Corpus.categories returns.
            items(cats.entries.toList()) { (cat, list) ->
                Row(
                    Modifier.fillMaxWidth().clickable { push(Route.CategoryView(cat)) }
                        .padding(top = Space.lg, bottom = Space.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Category names must match CATEGORY_ICON keys exactly. Any other name falls
                    // back to the gavel icon.
                    Icon(
                        (CATEGORY_ICON[cat] ?: Icons.Filled.Gavel), contentDescription = null,
                        tint = Brand.ink, modifier = Modifier.size(20.dp),
                    )
                    Spacer(Modifier.width(Space.sm))
                    Text(cat, color = Brand.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
                // A category's statutes are drawn inside the same lazy item as its header, so each
                // category composes as one unit. Its statute cards are not loaded lazily one by
                // one.
                list.forEach { st ->
                    StatuteCard(st.shortTitle, st.year, "${st.year}  ·  ${st.chapterCount} chapters  ·  ${st.sectionCount} sections") {
                        // Tapping a statute skips the category screen and opens its outline
                        // directly.
                        push(Route.StatuteView(st.id))
                    }
                }
            }
        }
    }
}

@Composable
fun CategoryScreen(name: String, push: (Route) -> Unit, pop: () -> Unit) {
    val ctx = LocalContext.current
    // A category name not found in the corpus gives an empty list, so only the bar is shown. The
    // list is reloaded when name changes.
    val list = remember(name) { Corpus.categories(ctx)[name] ?: emptyList() }
    Column(Modifier.fillMaxSize()) {
        Bar(name, onBack = pop)
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(Space.lg)) {
            // Cards use the same subtitle as Browse. For example, year 2000 with 5 chapters and 40
            // sections reads "2000  ·  5 chapters  ·  40 sections".
            items(list) { st ->
                StatuteCard(st.shortTitle, st.year, "${st.year}  ·  ${st.chapterCount} chapters  ·  ${st.sectionCount} sections") {
                    // Opens the statute outline by id, the same route Browse pushes.
                    push(Route.StatuteView(st.id))
                }
            }
        }
    }
}

@Composable
private fun StatuteCard(title: String, year: Int, sub: String, onClick: () -> Unit) {
    // The whole card is the tap target. The chevron has no content description, so accessibility
    // services skip it.
    SoftCard(modifier = Modifier.clickable { onClick() }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The text column takes the remaining width, which keeps the chevron at the right edge
            // even with long titles.
            Column(Modifier.weight(1f)) {
                Text(title, color = Brand.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp)
                Spacer(Modifier.height(2.dp))
                Text(sub, color = Palette.textMuted, fontSize = 12.sp)
            }
            Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = Palette.textFaint)
        }
    }
}

// ============================================================================
// STATUTE  (chapters + sections)
// ============================================================================
@Composable
fun StatuteScreen(id: String, push: (Route) -> Unit, pop: () -> Unit) {
    val ctx = LocalContext.current
    // The statute is reloaded only when id changes.
    val st = remember(id) { Corpus.statute(ctx, id) }
    Column(Modifier.fillMaxSize()) {
        // The bar's trailing button jumps straight into reading the statute from its opening
        // section.
        Bar(st.short, onBack = pop) {
            // Opens the first section of the first chapter that has any sections. If no chapter
            // has sections, the tap does nothing.
            IconButton(onClick = {
                st.chapters.firstOrNull { it.sections.isNotEmpty() }?.sections?.firstOrNull()
                    ?.let { push(Route.SectionView(st.id, it.number)) }
            }) { Icon(Icons.Filled.MenuBook, contentDescription = "Read") }
        }
        // The outline list starts with a heading item and then adds one header item and one row
        // item per section for each chapter, so long chapters stay lazy.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(Space.lg)) {
            item {
                Column(Modifier.padding(bottom = Space.md)) {
                    // A year of 0 or less is treated as unknown and left out of the title.
                    Text(if (st.year > 0) "${st.title}  (${st.year})" else st.title,
                        color = Brand.ink, fontSize = 19.sp, fontWeight = FontWeight.Bold, lineHeight = 25.sp)
                    Spacer(Modifier.height(2.dp))
                    // The section count comes from the statute record and is not recounted from
                    // the chapters shown below.
                    Text("${st.category}  ·  ${st.sectionCount} sections", color = Palette.textMuted, fontSize = 12.sp)
                    Spacer(Modifier.height(Space.sm))
                    DisclaimerNote()
                }
            }
            // Chapters are shown in the order the statute lists them, each chapter's sections
            // directly after its header.
            st.chapters.forEach { ch ->
                if (ch.no.isNotBlank() || ch.title != "ALL SECTIONS") {
                    item {
                        // For example, chapter "II" titled "Offences" reads "CHAPTER II  ·
                        // Offences", and an unnumbered chapter shows only its title. trim removes
                        // the trailing spaces when a numbered chapter has an empty title, leaving
                        // "CHAPTER II  ·".
                        Text(
                            "${if (ch.no.isBlank()) "" else "CHAPTER ${ch.no}  ·  "}${ch.title}".trim(),
                            color = Brand.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                            letterSpacing = 0.8.sp,
                            modifier = Modifier.fillMaxWidth().padding(top = Space.lg, bottom = Space.xs),
                        )
                    }
                }
                // Each row opens the reader for the route's statute id and that row's section
                // number.
                items(ch.sections) { s ->
                    SectionRow(st.unit, s.number, s.heading) { push(Route.SectionView(id, s.number)) }
                }
            }
        }
    }
}

@Composable
fun SectionRow(unit: String, number: String, heading: String, onClick: () -> Unit) {
    // clickable comes before padding, so the vertical padding is part of the tap area.
    Row(Modifier.fillMaxWidth().clickable { onClick() }.padding(vertical = Space.md),
        verticalAlignment = Alignment.CenterVertically) {
        // The minimum width keeps short numbers such as "1" and "12" in equal-width badges. Longer
        // numbers widen the badge.
        Box(
            Modifier.widthIn(min = 46.dp).clip(RoundedCornerShape(8.dp))
                .background(Brand.accentSoft).padding(horizontal = Space.sm, vertical = 6.dp),
            contentAlignment = Alignment.Center,
        ) { Text(number, color = Brand.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
        // The fixed gap separates the badge from the heading, and the heading then takes the rest
        // of the row.
        Spacer(Modifier.width(Space.md))
        // A blank heading falls back to the unit and number, for example "$unit 5".
        Text(heading.ifBlank { "$unit $number" }, color = Brand.ink, fontSize = 14.sp,
            lineHeight = 19.sp, modifier = Modifier.weight(1f))
    }
}

// ============================================================================
// SECTION READER  (full text + bookmark + note + ask AI)
// ============================================================================
@Composable
fun SectionScreen(statuteId: String, number: String, push: (Route) -> Unit, pop: () -> Unit) {
    val ctx = LocalContext.current
    // found pairs the statute with the section, or is null when either is not found.
    val found = remember(statuteId, number) { Corpus.section(ctx, statuteId, number) }
    // The Store key is rebuilt on every composition from the two route arguments. The bookmark
    // flag and the note both use it.
    val key = Store.key(statuteId, number)
    // Bookmark and note state are read from Store once, when this screen first composes, and then
    // kept in memory.
    val bookmarked = remember { mutableStateOf(Store.isBookmarked(ctx, key)) }
    val note = remember { mutableStateOf(Store.getNote(ctx, key)) }
    // Edit mode starts off, so a section first shows its saved note read-only.
    val editingNote = remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize()) {
        // The bar title falls back to "Section" when the lookup returned null.
        val title = found?.first?.short ?: "Section"
        Bar(title, onBack = pop) {
            IconButton(onClick = {
                bookmarked.value = Store.toggleBookmark(ctx, key)
            }) {
                Icon(
                    if (bookmarked.value) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
                    contentDescription = "Bookmark", tint = Brand.ink,
                )
            }
        }
        if (found == null) {
            Text("Section not found.", modifier = Modifier.padding(Space.lg), color = Palette.textMuted)
            // The early return leaves this Column lambda after the bar is drawn, so the bookmark
            // button still shows when the section is missing.
            return@Column
        }
        // From here on, both the statute and the section are known to be present.
        val (st, s) = found
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Space.lg)) {
            // The small label combines the statute's short name, unit and number, for example "ABC
            // · Section 5".
            Text("${st.short} · ${st.unit} ${s.number}", color = Brand.accent, fontSize = 12.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
            Spacer(Modifier.height(Space.sm))
            // The heading falls back to unit and number, the same rule SectionRow uses in the
            // outline.
            Text(s.heading.ifBlank { "${st.unit} ${s.number}" }, color = Brand.ink,
                fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 26.sp)
            Spacer(Modifier.height(Space.lg))
            SoftCard {
                // A blank body shows a placeholder naming the unit in lowercase.
                Text(s.text.ifBlank { "(No text captured for this ${st.unit.lowercase()}.)" },
                    color = Color(0xFF223345), fontSize = 15.sp, lineHeight = 23.sp)
            }
            Spacer(Modifier.height(Space.lg))
            // The prompt is stored with ChatSeed before navigating, so it is in place when
            // Route.Chat opens. It includes the heading even when the heading is blank.
            PrimaryButton("Ask AI about this section", onClick = {
                ChatSeed.pending =
                    "Explain ${st.short} ${st.unit} ${s.number} (${s.heading}) in simple terms, " +
                        "with a practical example for a junior lawyer in Pakistan."
                push(Route.Chat)
            })
            Spacer(Modifier.height(Space.md))
            SectionLabel("My note")
            Spacer(Modifier.height(Space.sm))
            // Typed text is held only in note state until "Save note" is pressed. Store.setNote is
            // called nowhere else.
            if (editingNote.value) {
                OutlinedTextField(
                    value = note.value, onValueChange = { note.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Write your note…", color = Palette.textFaint) },
                    minLines = 3,
                )
                Spacer(Modifier.height(Space.sm))
                // A Row holding one weighted button makes that button fill the width.
                Row {
                    PrimaryButton("Save note", onClick = {
                        Store.setNote(ctx, key, note.value); editingNote.value = false
                    }, modifier = Modifier.weight(1f))
                }
            } else {
                // Tapping the note card switches to edit mode with the current note text.
                SoftCard(modifier = Modifier.clickable { editingNote.value = true }) {
                    // An empty or blank note shows a faint prompt instead of an empty card.
                    Text(note.value.ifBlank { "Tap to add a note…" },
                        color = if (note.value.isBlank()) Palette.textFaint else Color(0xFF223345),
                        fontSize = 14.sp)
                }
            }
            Spacer(Modifier.height(Space.lg))
            DisclaimerNote()
            // The extra space at the end keeps the disclaimer clear of the bottom edge of the
            // scroll area.
            Spacer(Modifier.height(Space.xxl))
        }
    }
}

// ============================================================================
// SEARCH
// ============================================================================
@Composable
fun SearchScreen(push: (Route) -> Unit) {
    val ctx = LocalContext.current
    val q = remember { mutableStateOf("") }
    // Queries shorter than 2 characters never reach Corpus.search. The result is recomputed only
    // when the query text changes.
    val results = remember(q.value) { if (q.value.length >= 2) Corpus.search(ctx, q.value) else emptyList() }
    Column(Modifier.fillMaxSize()) {
        Bar("Search")
        Column(Modifier.padding(horizontal = Space.lg)) {
            // Results are recomputed on every keystroke, so the keyboard's Search action is not
            // needed to see matches.
            OutlinedTextField(
                value = q.value, onValueChange = { q.value = it }, modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Search a section, keyword, or topic…", color = Palette.textFaint) },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null, tint = Palette.textFaint) },
                trailingIcon = {
                    if (q.value.isNotEmpty()) IconButton(onClick = { q.value = "" }) {
                        Icon(Icons.Filled.Close, contentDescription = "Clear", tint = Palette.textFaint)
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search), singleLine = true,
                shape = RoundedCornerShape(14.dp),
            )
        }
        Spacer(Modifier.height(Space.sm))
        // This uses the same 2-character threshold as the results above. If they differed, a short
        // query would show "No matches" instead of the hint.
        if (q.value.length < 2) {
            Column(Modifier.fillMaxSize().padding(Space.xxl), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Filled.Search, contentDescription = null,
                    modifier = Modifier.size(48.dp), tint = Palette.textFaint)
                Spacer(Modifier.height(Space.md))
                // These counts are fixed text and are not derived from the corpus.
                Text("Search 3,600+ sections across 22 statutes", color = Palette.textMuted, fontSize = 14.sp)
                Text("by keyword or section number — fully offline.", color = Palette.textFaint, fontSize = 12.sp)
            }
        } else if (results.isEmpty()) {
            // This message shows only for queries of 2 or more characters that match nothing.
            Text("No matches. Try a different word or a section number.",
                modifier = Modifier.padding(Space.lg), color = Palette.textMuted)
        } else {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(Space.lg)) {
                // The count line is the first lazy item, so it scrolls away with the results.
                item { Text("${results.size} result(s)", color = Palette.textFaint, fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = Space.sm)) }
                // Each result opens the section reader with the statute id and number held in its
                // ref.
                items(results) { r ->
                    SoftCard(modifier = Modifier.clickable {
                        push(Route.SectionView(r.ref.statuteId, r.ref.number))
                    }) {
                        // The label repeats the reader's own "short · unit number" format, so a
                        // result and its page match.
                        Text("${r.ref.statuteShort} · ${r.ref.unit} ${r.ref.number}", color = Brand.accent,
                            fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(2.dp))
                        // Falls back to the bare section number when the heading is blank.
                        Text(r.ref.heading.ifBlank { r.ref.number },
                            color = Brand.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(2.dp))
                        // Snippets are clipped to two lines.
                        Text(r.snippet, color = Palette.textMuted, fontSize = 12.sp, lineHeight = 17.sp, maxLines = 2)
                    }
                }
            }
        }
    }
}
