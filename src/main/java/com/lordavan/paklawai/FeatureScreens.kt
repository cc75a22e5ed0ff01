/*
 * Composes the chat, scenario, bar-prep, bookmark, settings and about screens, each a Column with
 * a Bar on top over a body that scrolls. Screens never navigate on their own: they call the push
 * or pop lambdas they are given with a Route, so the caller owns the back stack. Data from Corpus,
 * Store and Settings is read when a screen first composes and is kept with remember, so changes
 * made elsewhere appear only after the screen composes again. The chat and settings screens call
 * AiClient from a coroutine scope tied to the composition, and the chat screen also picks up a
 * question another screen leaves in ChatSeed.
 */
package com.lordavan.paklawai

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

// ============================================================================
// ASK AI
// ============================================================================
@Composable
fun ChatScreen(push: (Route) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The conversation lives only in this composition, so leaving the screen discards it, and
    // nothing here writes it to storage.
    val msgs = remember { mutableStateListOf<ChatMsg>() }
    var input by remember { mutableStateOf("") }
    // waiting guards against overlapping requests. It is set before a request starts and cleared
    // after it ends, and both send and the send button check it, so at most one reply is pending
    // at a time.
    var waiting by remember { mutableStateOf(false) }
    // Both flags are read once, when the screen enters composition, so a change made in Settings
    // applies only the next time this screen is composed.
    val hasKey = remember { Settings.hasKey(ctx) }
    val ready = remember { hasKey && Settings.aiEnabled(ctx) }

    // send is the single path for questions, used by the send button and by a seeded question. A
    // blank question, or one sent while a reply is pending, is dropped and the input is left
    // untouched.
    fun send(question: String) {
        if (question.isBlank() || waiting) return
        // Earlier turns go along as history; error bubbles are not part of the conversation.
        val history = msgs.filter { !it.error }.map { AiClient.Msg(it.role, it.text) }
        // The history is built before the new question is added, so the question reaches
        // AiClient.ask only as its own argument. For example, with msgs [user A, assistant B,
        // error C], sending D passes history [A, B] and question D, and msgs becomes [A, B, C, D].
        msgs.add(ChatMsg("user", question))
        input = ""
        waiting = true
        // The coroutine belongs to this composition's scope, so leaving the screen cancels a
        // pending request.
        scope.launch {
            try {
                msgs.add(ChatMsg("assistant", AiClient.ask(ctx, question, history)))
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the generic Exception branch below cannot catch it
                // and turn leaving the screen into a network-error bubble.
                throw e
            } catch (e: AiClient.AiException) {
                // AiClient's own failures are shown with their message as an error bubble. The
                // history filter leaves such bubbles out of later requests.
                msgs.add(ChatMsg("assistant", e.message ?: "", error = true))
            } catch (e: Exception) {
                // Any other failure is reported as a network error, with the exception's message
                // when it has one and a fixed phrase otherwise.
                msgs.add(ChatMsg("assistant", "Network error: ${e.message ?: "could not reach OpenRouter"}", error = true))
            }
            // This runs after every outcome except cancellation and re-enables the send button.
            waiting = false
        }
    }

    // A question seeded by another screen is taken once; without AI it waits in the input box.
    LaunchedEffect(Unit) {
        // Returning early on null means a screen opened without a seed starts with an empty
        // conversation.
        val seed = ChatSeed.pending ?: return@LaunchedEffect
        ChatSeed.pending = null
        if (ready) send(seed) else input = seed
    }

    Column(Modifier.fillMaxSize()) {
        Bar("Ask AI")
        // The notice picks its wording from hasKey. When a key is saved, the only other cause of
        // not being ready is the AI switch.
        if (!ready) {
            SoftCard(Modifier.padding(Space.lg)) {
                Text(
                    if (hasKey) "AI is switched off in Settings." else "Add your OpenRouter API key in Settings to ask the AI.",
                    color = Brand.ink, fontSize = 14.sp,
                )
                Spacer(Modifier.height(Space.sm))
                PrimaryButton("Open Settings", onClick = { push(Route.Settings) })
            }
        }
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(Space.lg),
            verticalArrangement = Arrangement.spacedBy(Space.sm),
        ) {
            // The hint shows only until the first message is added.
            if (msgs.isEmpty()) item {
                Text("Ask about a section, or describe your client's situation.", color = Palette.textMuted, fontSize = 14.sp)
            }
            items(msgs) { m -> ChatBubble(m) }
            // The waiting line comes after the bubbles, where the reply will appear.
            if (waiting) item { Text("Thinking…", color = Palette.textFaint, fontSize = 13.sp) }
        }
        Row(Modifier.fillMaxWidth().padding(Space.sm), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = input, onValueChange = { input = it }, modifier = Modifier.weight(1f),
                placeholder = { Text("Ask about Pakistani law…", color = Palette.textFaint) },
                shape = RoundedCornerShape(14.dp),
            )
            // The input is trimmed before sending. The button is disabled while AI is not ready or
            // a reply is pending, and send checks waiting itself because the seeded path does not
            // go through the button.
            IconButton(onClick = { send(input.trim()) }, enabled = ready && !waiting) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send", tint = Brand.ink)
            }
        }
    }
}

@Composable
private fun ChatBubble(m: ChatMsg) {
    val mine = m.role == "user"
    // The error case is tested first, so a failed reply gets error colours instead of the
    // assistant colours. User bubbles are dark with white text.
    val (bg, fg) = when {
        m.error -> Palette.errorSoft to Palette.error
        mine -> Brand.ink to Color.White
        else -> Palette.surface to Brand.ink
    }
    // User bubbles align to the end and all others to the start. The 320.dp width cap makes long
    // replies wrap instead of spanning the screen.
    Box(Modifier.fillMaxWidth(), contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
        Text(
            m.text, color = fg, fontSize = 14.sp, lineHeight = 20.sp,
            modifier = Modifier.widthIn(max = 320.dp).clip(RoundedCornerShape(14.dp)).background(bg).padding(Space.md),
        )
    }
}

// ============================================================================
// SCENARIO GUIDES
// ============================================================================
@Composable
fun ScenariosScreen(push: (Route) -> Unit, pop: () -> Unit) {
    val ctx = LocalContext.current
    // The scenario list is read once per composition of this screen, and each card opens the
    // detail screen by its scenario id.
    val list = remember { Corpus.scenarios(ctx) }
    Column(Modifier.fillMaxSize()) {
        Bar("Scenario guides", onBack = pop)
        LazyColumn(
            Modifier.fillMaxSize(), contentPadding = PaddingValues(Space.lg),
            verticalArrangement = Arrangement.spacedBy(Space.sm),
        ) {
            items(list) { sc ->
                SoftCard(Modifier.clickable { push(Route.ScenarioView(sc.id)) }) {
                    Pill(sc.category, Brand.accentSoft, Brand.ink)
                    Spacer(Modifier.height(Space.sm))
                    Text(sc.title, color = Brand.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    // The situation is cut to two lines here. The full text is on the detail
                    // screen.
                    Text(sc.situation, color = Palette.textMuted, fontSize = 13.sp, maxLines = 2)
                }
            }
        }
    }
}

@Composable
fun ScenarioScreen(id: String, push: (Route) -> Unit, pop: () -> Unit) {
    val ctx = LocalContext.current
    // The lookup runs again only when id changes. An unknown id gives null, which shows a generic
    // title and the not-found message.
    val sc = remember(id) { Corpus.scenarios(ctx).firstOrNull { it.id == id } }
    Column(Modifier.fillMaxSize()) {
        Bar(sc?.title ?: "Scenario", onBack = pop)
        if (sc == null) {
            Text("Scenario not found.", modifier = Modifier.padding(Space.lg), color = Palette.textMuted)
            // The early return leaves the Column after the bar, so nothing else is drawn for a
            // missing scenario.
            return@Column
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Space.lg)) {
            SectionLabel("Situation")
            Spacer(Modifier.height(Space.sm))
            SoftCard { Text(sc.situation, color = Brand.ink, fontSize = 14.sp, lineHeight = 20.sp) }
            Spacer(Modifier.height(Space.lg))
            SectionLabel("Applicable sections")
            // Each section card opens the section reader with that entry's law and section values.
            for (s in sc.sections) {
                Spacer(Modifier.height(Space.sm))
                SoftCard(Modifier.clickable { push(Route.SectionView(s.law, s.section)) }) {
                    Pill("${s.lawShort} ${s.section}", Brand.accentSoft, Brand.ink)
                    Spacer(Modifier.height(Space.xs))
                    Text(s.note, color = Palette.textMuted, fontSize = 13.sp)
                }
            }
            Spacer(Modifier.height(Space.lg))
            // The four facts always appear in this fixed order, each as a label over its value.
            for ((label, value) in listOf(
                "Forum" to sc.forum, "Cognizable" to sc.cognizable,
                "Bailable" to sc.bailable, "Limitation" to sc.limitation,
            )) {
                SectionLabel(label)
                Text(value, color = Brand.ink, fontSize = 14.sp, modifier = Modifier.padding(top = Space.xs, bottom = Space.md))
            }
            DisclaimerNote()
        }
    }
}

// ============================================================================
// BAR PREP (MCQs by subject)
// ============================================================================
@Composable
fun BarPrepScreen(push: (Route) -> Unit, pop: () -> Unit) {
    val ctx = LocalContext.current
    // groupBy keeps subjects in the order they first appear in the MCQ list, and keeps each
    // subject's questions in list order.
    val bySubject = remember { Corpus.mcqs(ctx).groupBy { it.subject } }
    // Chosen option per question, keyed by the question text.
    val chosen = remember { mutableStateMapOf<String, Int>() }
    Column(Modifier.fillMaxSize()) {
        Bar("LAW-GAT / Bar prep", onBack = pop)
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(Space.lg)) {
            bySubject.forEach { (subject, mcqs) ->
                item { SectionTitle(subject, Modifier.padding(top = Space.md, bottom = Space.sm)) }
                // Picks are keyed by question text, so two questions with identical text share one
                // entry, and answering one answers both.
                items(mcqs) { m ->
                    val pick = chosen[m.q]
                    SoftCard(Modifier.padding(bottom = Space.sm)) {
                        Text(m.q, color = Brand.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        m.options.forEachIndexed { i, opt ->
                            // Once answered, the right option shows green and a wrong pick red.
                            val color = when {
                                // For example, with answer 2 and pick 0, option 0 turns red,
                                // option 2 turns green and the rest stay plain. Before any pick,
                                // all options are plain.
                                pick == null -> Palette.canvas
                                i == m.answer -> Palette.successSoft
                                i == pick -> Palette.errorSoft
                                else -> Palette.canvas
                            }
                            // An option is clickable only while the question has no pick, so each
                            // question takes exactly one answer. Picks live only in this screen's
                            // memory.
                            Text(
                                opt, color = Brand.ink, fontSize = 14.sp,
                                modifier = Modifier.fillMaxWidth().padding(top = Space.sm).clip(RoundedCornerShape(10.dp))
                                    .background(color).clickable(enabled = pick == null) { chosen[m.q] = i }
                                    .padding(Space.md),
                            )
                        }
                        // The verdict, the explanation and the link to the section appear only
                        // after a pick.
                        if (pick != null) {
                            Spacer(Modifier.height(Space.sm))
                            val right = pick == m.answer
                            Text(if (right) "✓ Correct" else "✗ Wrong", color = if (right) Palette.success else Palette.error,
                                fontWeight = FontWeight.Bold)
                            Text(m.explain, color = Palette.textMuted, fontSize = 13.sp)
                            Spacer(Modifier.height(Space.sm))
                            // The label uppercases the law code. For example, law "abc" and
                            // section "12" give "Read ABC 12".
                            PrimaryButton("Read ${m.law.uppercase()} ${m.section}", onClick = BarPrepSectionAction(push, m))
                        }
                    }
                }
            }
        }
    }
}

// ============================================================================
// BOOKMARKS & NOTES
// ============================================================================
@Composable
fun BookmarksScreen(push: (Route) -> Unit, pop: () -> Unit) {
    val ctx = LocalContext.current
    // Bookmarks are read once when the screen composes, so a bookmark added or removed elsewhere
    // shows on the next visit.
    val items: List<Any> = remember { Store.bookmarks(ctx) }
    Column(Modifier.fillMaxSize()) {
        Bar("Bookmarks & notes", onBack = pop)
        if (items.isEmpty()) {
            Text("No bookmarks yet. Tap the bookmark icon on a section to keep it here.",
                modifier = Modifier.padding(Space.lg), color = Palette.textMuted)
            return@Column
        }
        val content = BookmarkItemContent(items, ctx, push)
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(Space.lg)) {
            // Rows are addressed by index into items. The key and content type for each index are
            // also taken from items.
            items(items.size, key = BookmarkItemKey({ it }, items), contentType = BookmarkItemContentType(BookmarkItemNoType, items)) { i ->
                with(content) { invoke(i) }
            }
        }
    }
}

// ============================================================================
// SETTINGS
// ============================================================================
@Composable
fun SettingsScreen(pop: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The field starts with the saved key. Edits stay local until Save key or Test key writes
    // them.
    var key by remember { mutableStateOf(Settings.getKey(ctx)) }
    var model by remember { mutableStateOf(Settings.getModel(ctx)) }
    var ai by remember { mutableStateOf(Settings.aiEnabled(ctx)) }
    // test holds the last test result, and null hides the result line.
    var test by remember { mutableStateOf<AiClient.KeyTest?>(null) }
    var testing by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        Bar("Settings", onBack = pop)
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Space.lg)) {
            SectionLabel("OpenRouter API key")
            Spacer(Modifier.height(Space.sm))
            OutlinedTextField(
                value = key, onValueChange = { key = it }, modifier = Modifier.fillMaxWidth(), singleLine = true,
                placeholder = { Text("sk-or-…", color = Palette.textFaint) },
                visualTransformation = PasswordVisualTransformation(),
            )
            Spacer(Modifier.height(Space.sm))
            Row {
                // Saving clears the old result, because that result described the key that was
                // saved before.
                PrimaryButton("Save key", onClick = { Settings.setKey(ctx, key); test = null }, modifier = Modifier.weight(1f))
                Spacer(Modifier.width(Space.sm))
                // Testing saves what is typed first, since the test reads the saved key.
                PrimaryButton("Test key", enabled = !testing, modifier = Modifier.weight(1f), onClick = {
                    Settings.setKey(ctx, key)
                    testing = true
                    scope.launch { test = AiClient.testKey(ctx); testing = false }
                })
            }
            // While a test runs, this line shows above any earlier result, which stays until the
            // new result replaces it.
            if (testing) Text("Testing…", color = Palette.textFaint, fontSize = 13.sp)
            test?.let {
                Text(it.message, color = if (it.ok) Palette.success else Palette.error, fontSize = 13.sp,
                    modifier = Modifier.padding(top = Space.sm))
            }
            Spacer(Modifier.height(Space.lg))
            SectionLabel("AI model")
            // Tapping a model row selects and saves it at once. The RadioButton has no click
            // handler, so the whole row is the tap target.
            for (m in Settings.MODELS) {
                Row(
                    Modifier.fillMaxWidth().selectable(model == m.id) { model = m.id; Settings.setModel(ctx, m.id) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = model == m.id, onClick = null)
                    Text(m.label, color = Brand.ink, fontSize = 14.sp)
                }
            }
            Spacer(Modifier.height(Space.lg))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Ask AI enabled", color = Brand.ink, fontSize = 15.sp, modifier = Modifier.weight(1f))
                // The switch saves as soon as it changes, while the key needs a button press.
                Switch(checked = ai, onCheckedChange = { ai = it; Settings.setAiEnabled(ctx, it) })
            }
        }
    }
}

// ============================================================================
// ABOUT
// ============================================================================
@Composable
fun AboutScreen(pop: () -> Unit) {
    val ctx = LocalContext.current
    // The package info is read once. A null versionName leaves the line as "Version" with nothing
    // after it.
    val version = remember { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: "" }
    Column(Modifier.fillMaxSize()) {
        Bar("About", onBack = pop)
        Column(Modifier.padding(Space.lg)) {
            SectionTitle(Brand.name)
            Text(Brand.tagline, color = Palette.textMuted, fontSize = 14.sp)
            Spacer(Modifier.height(Space.sm))
            Text("Version $version", color = Palette.textFaint, fontSize = 13.sp)
            Spacer(Modifier.height(Space.lg))
            DisclaimerNote()
        }
    }
}
