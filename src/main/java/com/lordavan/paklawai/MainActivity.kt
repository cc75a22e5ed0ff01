/*
 * Hosts the app's Compose UI and runs its in-memory navigation. MainActivity sets AppRoot as its
 * content, and AppRoot renders RootApp inside UpdateGate. RootApp keeps a back stack of Route
 * values that starts at Home and renders whichever route is last. Choosing a tab resets the stack
 * to that tab alone, while other routes are pushed on top and popped by back. HomeScreen and
 * MoreScreen build their entry lists from ActionRow cards, and Bar is the top bar shared by the
 * screens.
 */
package com.lordavan.paklawai

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Everything below runs as Compose content, so the navigation state lives in RootApp's
        // composition rather than in activity fields.
        setContent {
            AppRoot()
        }
    }
}

/** The update check runs first; the app itself shows inside it unless an update is mandatory. */
@Composable
fun AppRoot() {
    UpdateGate { RootApp() }
}

/**
 * Duplicates are not filtered, so pushing the same route twice leaves two entries, and each one
 * needs its own back press.
 */
internal fun push(stack: SnapshotStateList<Route>, r: Route) { stack.add(r) }
/**
 * The size check keeps at least one entry, so stack.last() in RootApp never fails. For example,
 * [Home, Scenarios] becomes [Home], while [Home] stays unchanged.
 */
internal fun pop(stack: SnapshotStateList<Route>) { if (stack.size > 1) stack.removeAt(stack.lastIndex) }
/**
 * Clearing before adding leaves exactly one entry, so the back handler turns off and any earlier
 * history is dropped. For example, [Home, BarPrep] becomes [Chat] when Chat is selected.
 */
private fun selectTabRoute(stack: SnapshotStateList<Route>, r: Route) {
    stack.clear()
    stack.add(r)
}

@Composable
fun RootApp() {
    // mutableStateListOf makes every add, remove or clear trigger recomposition, and remember
    // keeps the same list across recompositions.
    val stack = remember { mutableStateListOf<Route>(Route.Home) }
    val current = stack.last()

    // Hardware back: pop a level instead of exiting the app.
    BackHandler(enabled = stack.size > 1) { pop(stack) }

    // These five routes match the five BottomBar tabs, so the bar appears only on tab screens and
    // is hidden once anything is pushed.
    val isTab = current is Route.Home || current is Route.Browse || current is Route.Search ||
        current is Route.Chat || current is Route.More

    // The when block is exhaustive over the sealed Route, so a new Route subclass needs a branch
    // here. Only the current route is composed, and screens below it in the stack leave
    // composition along with any state they remembered.
    Scaffold(
        containerColor = Palette.canvas,
        bottomBar = {
            if (isTab) BottomBar(current, onSelect = { selectTabRoute(stack, it) })
        },
    ) { pad ->
        Box(Modifier.padding(pad)) {
            // Tab screens get only push, while pushed screens also get pop for their top-bar
            // back button, which matches the hardware back.
            when (current) {
                // Tabs
                is Route.Home -> HomeScreen({ push(stack, it) }, selectTab = { selectTabRoute(stack, it) })
                is Route.Browse -> BrowseScreen({ push(stack, it) })
                is Route.Search -> SearchScreen({ push(stack, it) })
                is Route.Chat -> ChatScreen({ push(stack, it) })
                is Route.More -> MoreScreen({ push(stack, it) })
                // Stack
                is Route.CategoryView -> CategoryScreen(current.name, { push(stack, it) }, { pop(stack) })
                is Route.StatuteView -> StatuteScreen(current.id, { push(stack, it) }, { pop(stack) })
                is Route.SectionView -> SectionScreen(
                    current.statuteId, current.number,
                    { push(stack, it) }, { pop(stack) },
                )
                is Route.Scenarios -> ScenariosScreen({ push(stack, it) }, { pop(stack) })
                is Route.ScenarioView -> ScenarioScreen(current.id, { push(stack, it) }, { pop(stack) })
                is Route.BarPrep -> BarPrepScreen({ push(stack, it) }, { pop(stack) })
                is Route.Bookmarks -> BookmarksScreen({ push(stack, it) }, { pop(stack) })
                is Route.Settings -> SettingsScreen { pop(stack) }
                is Route.About -> AboutScreen { pop(stack) }
            }
        }
    }
}

/**
 * Each tap calls onSelect, which RootApp wires to selectTabRoute. Tapping the tab that is already
 * current therefore still resets the stack to that single route.
 */
@Composable
private fun BottomBar(current: Route, onSelect: (Route) -> Unit) {
    class Tab(val route: Route, val icon: ImageVector, val label: String)

    val tabs = listOf(
        Tab(Route.Home, Icons.Filled.Home, "Home"),
        Tab(Route.Browse, Icons.AutoMirrored.Filled.MenuBook, "Laws"),
        Tab(Route.Search, Icons.Filled.Search, "Search"),
        Tab(Route.Chat, Icons.AutoMirrored.Filled.Chat, "Ask AI"),
        Tab(Route.More, Icons.Filled.Apps, "More"),
    )
    NavigationBar(containerColor = Palette.surface, tonalElevation = 0.dp) {
        for (t in tabs) {
            // The tab routes are objects, so comparing classes gives the same result as comparing
            // the routes themselves.
            val selected = current::class == t.route::class
            NavigationBarItem(
                selected = selected,
                onClick = { onSelect(t.route) },
                icon = { Icon(t.icon, contentDescription = null) },
                label = { Text(t.label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = Brand.ink,
                    selectedTextColor = Brand.ink,
                    indicatorColor = Brand.accentSoft,
                    unselectedIconColor = Palette.textFaint,
                    unselectedTextColor = Palette.textFaint,
                ),
            )
        }
    }
}

/**
 * The caption counts come from Corpus.index. For example, statutes with 10, 20 and 5 sections give
 * "3 core statutes · 35 sections".
 */
@Composable
fun HomeScreen(push: (Route) -> Unit, selectTab: (Route) -> Unit) {
    val ctx = LocalContext.current
    // Because only the last route is composed, pushing Scenarios over Home and coming back
    // re-enters HomeScreen. That re-entry runs Corpus.index again, since remember has no wider
    // scope.
    val stats = remember { Corpus.index(ctx) }
    // This is summed from stats once per entry into the composition, so it stays in step with the
    // stats list above.
    val totalSections = remember { stats.sumOf { it.sectionCount } }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        GradientHero(
            title = "Pakistan law,\nsearchable & explained",
            caption = "${stats.size} core statutes · $totalSections sections · works offline",
            chips = listOf("Pakistan only", "AI-assisted", "Bare Acts"),
        )
        Column(Modifier.padding(Space.lg)) {
            // Feature search card (looks like a search bar; opens the Search tab)
            SoftCard(Modifier.clickable { selectTab(Route.Search) }) {
                Text("Search the law", color = Brand.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(Space.sm))
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                        .background(Palette.canvas).padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Search, null, tint = Palette.textFaint, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(Space.sm))
                    Text("Search a topic, keyword, or section number…", color = Palette.textFaint, fontSize = 13.sp)
                }
            }
            Spacer(Modifier.height(Space.lg))

            SectionLabel("What do you want to do?")
            Spacer(Modifier.height(Space.md))
            // The first two entries switch tabs and replace the stack. The other three push on top
            // of Home, so back returns here.
            val actions = listOf(
                Quad("Ask the AI", "Describe your client's situation", Icons.AutoMirrored.Filled.Chat) { selectTab(Route.Chat) },
                Quad("Browse laws", "Category → statute → section", Icons.AutoMirrored.Filled.MenuBook) { selectTab(Route.Browse) },
                Quad("Scenario guides", "Which sections apply, & where", Icons.Filled.Gavel) { push(Route.Scenarios) },
                Quad("LAW-GAT prep", "Practice MCQs by subject", Icons.Filled.School) { push(Route.BarPrep) },
                Quad("Bookmarks & notes", "Your saved sections", Icons.Filled.BookmarkBorder) { push(Route.Bookmarks) },
            )
            // Each Quad's fields are passed to ActionRow, and its onClick becomes the card's click
            // handler.
            for (a in actions) {
                ActionRow(a.title, a.sub, a.icon, a.onClick)
                Spacer(Modifier.height(Space.sm))
            }

            Spacer(Modifier.height(Space.sm))
            DisclaimerNote()
            Spacer(Modifier.height(Space.xxl))
        }
    }
}

/**
 * The whole card is the click target, and the icon, title and chevron inside it have no separate
 * handlers.
 */
@Composable
fun ActionRow(title: String, sub: String, icon: ImageVector, onClick: () -> Unit) {
    SoftCard(Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(Brand.accentSoft),
                contentAlignment = Alignment.Center,
            ) { Icon(icon, null, tint = Brand.ink) }
            Spacer(Modifier.width(Space.md))
            // The weighted column takes the width left after the icon box and spacer, which keeps
            // the chevron at the right edge even with long titles.
            Column(Modifier.weight(1f)) {
                Text(title, color = Brand.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text(sub, color = Palette.textMuted, fontSize = 13.sp)
            }
            Icon(Icons.Filled.ChevronRight, null, tint = Palette.textFaint)
        }
    }
}

/**
 * It is shown at the foot of HomeScreen's list, and the function takes no parameters, so its
 * wording is the same wherever it is called.
 */
@Composable
fun DisclaimerNote() {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Brand.accentSoft).padding(Space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Info, null, tint = Brand.ink, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(Space.sm))
        Text(
            "General legal information for Pakistan — not legal advice. Verify against the latest official text.",
            color = Brand.ink, fontSize = 12.sp, lineHeight = 16.sp,
        )
    }
}

// Shared top bar.
@Composable
fun Bar(title: String, onBack: (() -> Unit)? = null, action: (@Composable () -> Unit)? = null) {
    // A back arrow appears only when onBack is given. MoreScreen passes none because it is a tab,
    // while pushed screens pass the pop callback so the arrow matches the hardware back.
    TopAppBar(
        title = { Text(title, color = Brand.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold) },
        navigationIcon = { if (onBack != null) IconButton(onClick = onBack) { BackIcon() } },
        actions = { action?.invoke() },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Palette.surface),
    )
}

/**
 * Every entry pushes, so each screen opened here shows its own top bar with a back arrow and hides
 * the bottom bar until it is popped.
 */
@Composable
fun MoreScreen(push: (Route) -> Unit) {
    Column(Modifier.fillMaxSize()) {
        Bar("More")
        // Bar sits outside the scrolling column, so the top bar stays fixed while the list scrolls
        // beneath it.
        Column(Modifier.padding(Space.lg).verticalScroll(rememberScrollState())) {
            ActionRow("Scenario guides", "Common situations → sections & forum", Icons.Filled.Gavel) { push(Route.Scenarios) }
            Spacer(Modifier.height(Space.sm))
            ActionRow("LAW-GAT / Bar prep", "Practice MCQs by subject", Icons.Filled.School) { push(Route.BarPrep) }
            Spacer(Modifier.height(Space.sm))
            ActionRow("Bookmarks & notes", "Your saved sections", Icons.Filled.BookmarkBorder) { push(Route.Bookmarks) }
            Spacer(Modifier.height(Space.sm))
            // Settings and About are reached through this list, and neither appears among
            // HomeScreen's actions.
            ActionRow("Settings", "API key, AI model", Icons.Filled.Settings) { push(Route.Settings) }
            Spacer(Modifier.height(Space.sm))
            ActionRow("About", "About this app", Icons.Filled.Info) { push(Route.About) }
        }
    }
}
