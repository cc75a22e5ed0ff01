/*
 * Loads the statute index, full statutes, scenarios and MCQs from JSON files under the assets
 * content folder, parsing each on first request and caching it for later calls. Statutes are
 * cached per id in a concurrent map, and the other lists sit in volatile fields, so two threads
 * racing on first use may both parse and the last write wins. Search first builds a flat list of
 * every section by loading each statute named in the index, then scores every section against the
 * query. aiContext runs that search and packs the top sections into a length-limited text block.
 */
package com.lordavan.paklawai

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Reads the bundled legal corpus from assets/content/.
 *
 * Statute objects are parsed lazily, one statute at a time, and cached.
 * search() deep-scans every statute's text so any section is findable.
 */
object Corpus {

    /**
     * Keyed by statute id and never evicted, so once the search index is built every statute stays
     * in memory.
     */
    private val statuteCache = ConcurrentHashMap<String, Statute>()

    @Volatile private var indexCache: List<StatuteMeta>? = null
    /**
     * Holds every section's full text, so the first search reads and parses every statute file.
     */
    @Volatile private var refIndex: List<SectionRef>? = null   // deep search index
    @Volatile private var scenarioCache: List<Scenario>? = null
    @Volatile private var mcqCache: List<Mcq>? = null

    private fun read(ctx: Context, file: String): String =
        ctx.assets.open("content/$file").bufferedReader().use { it.readText() }

    // ---- index ----
    fun index(ctx: Context): List<StatuteMeta> {
        indexCache?.let { return it }
        val arr = JSONArray(read(ctx, "index.json"))
        val out = ArrayList<StatuteMeta>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            out.add(StatuteMeta(
                o.getString("id"), o.getString("title"), o.getString("short"),
                o.getInt("year"), o.getString("category"), o.getString("unit"),
                o.getInt("sectionCount"), o.getInt("chapterCount")))
        }
        // The cached list is the title-sorted one, so categories() groups keep alphabetical order.
        out.sortBy { it.title }
        indexCache = out
        return out
    }

    /**
     * toSortedMap orders categories by natural String order.
     */
    fun categories(ctx: Context): Map<String, List<StatuteMeta>> =
        index(ctx).groupBy { it.category }.toSortedMap()

    /**
     * Linear scan of the cached index; returns null for an unknown id.
     */
    fun meta(ctx: Context, id: String): StatuteMeta? = index(ctx).firstOrNull { it.id == id }

    // ---- full statute (lazy, cached) ----
    fun statute(ctx: Context, id: String): Statute {
        statuteCache[id]?.let { return it }
        val o = JSONObject(read(ctx, "$id.json"))
        val carr = o.getJSONArray("chapters")
        val chapters = ArrayList<Chapter>(carr.length())
        for (i in 0 until carr.length()) {
            val c = carr.getJSONObject(i)
            val sarr = c.getJSONArray("sections")
            val secs = ArrayList<Section>(sarr.length())
            for (j in 0 until sarr.length()) {
                val s = sarr.getJSONObject(j)
                // Only the number is required; heading and text use optString, so their absence
                // does not throw.
                secs.add(Section(s.getString("number"), s.optString("heading"), s.optString("text")))
            }
            chapters.add(Chapter(c.optString("no"), c.optString("title"), secs))
        }
        val st = Statute(
            o.getString("id"), o.getString("title"), o.getString("short"), o.getInt("year"),
            o.getString("category"), o.getString("unit"), o.optString("source"), chapters)
        // Two concurrent first calls for the same id may both parse, and the map keeps the later
        // write.
        statuteCache[id] = st
        return st
    }

    /**
     * Returns the first section, in chapter order, whose number matches exactly, hyphens and case
     * included; null if none.
     */
    fun section(ctx: Context, statuteId: String, number: String): Pair<Statute, Section>? {
        val s = statute(ctx, statuteId)
        for (ch in s.chapters) for (sec in ch.sections)
            if (sec.number == number) return s to sec
        return null
    }

    // ---- deep search across every section of every statute ----
    /** Flat index of all sections (built once, cached). */
    private fun ensureRefIndex(ctx: Context): List<SectionRef> {
        refIndex?.let { return it }
        // Only an initial capacity; the list grows past it as needed.
        val refs = ArrayList<SectionRef>(4000)
        for (meta in index(ctx)) {
            val st = statute(ctx, meta.id)
            for (ch in st.chapters) for (sec in ch.sections) {
                // Short title and unit come from the index entry, not the statute file.
                refs.add(SectionRef(meta.id, meta.shortTitle, meta.unit, sec.number, sec.heading, sec.text))
            }
        }
        refIndex = refs
        return refs
    }

    /**
     * Full-text ranked search over the whole corpus.
     * - Detects a "section 383" / "s.383" numeric query and ranks that exact
     *   section (any statute) top.
     * - Also ranks by token hits: heading matches score high, body matches low.
     * - statuteFilter restricts to one law/ordinance id.
     */
    fun search(ctx: Context, queryRaw: String, statuteFilter: String? = null, limit: Int = 60): List<SearchHit> {
        val refs = ensureRefIndex(ctx)
        val q = queryRaw.trim().lowercase(Locale.ROOT)
        if (q.isEmpty()) return emptyList()

        // numeric section query: "383", "s.383", "section 383", "article 199"
        val numMatch = Regex("""(?:section|article|sec|art)?\.?\s*([0-9]{1,3}\s*-?\s*[a-z]?\b)""").find(q)
            ?.groupValues?.get(1)?.replace(" ", "")?.replace("-", "")?.uppercase(Locale.ROOT)

        // numMatch takes the first run of one to three digits with an optional letter, then strips
        // spaces and hyphens and uppercases it, e.g. "section 302-a" gives "302A". Tokens are
        // whitespace-split words longer than one character.
        val tokens = q.split(Regex("\\s+")).filter { it.length > 1 }
        val hits = ArrayList<SearchHit>()
        for (r in refs) {
            if (statuteFilter != null && r.statuteId != statuteFilter) continue
            var score = 0

            val headL = r.heading.lowercase(Locale.ROOT)
            val textL = r.text.lowercase(Locale.ROOT)
            // Normalized the same way as the query, so a corpus number "302-A" equals "302A".
            val numNorm = r.number.replace("-", "").uppercase(Locale.ROOT)

            // For query "criminal breach", a section headed "criminal breach of trust" that has
            // both words in its text scores 2×(25+4)+60 = 118. An exact number match adds 1000,
            // well above what a few tokens earn.
            if (numMatch != null && numNorm == numMatch) score += 1000
            for (t in tokens) {
                if (headL.contains(t)) score += 25
                if (textL.contains(t)) score += 4
                if (headL == t) score += 40
            }
            // Whole-phrase bonus applies only to multi-word queries.
            if (tokens.size > 1 && headL.contains(q)) score += 60

            // Zero-score sections are dropped, and a snippet is built for every hit before the
            // list is cut to the limit.
            if (score > 0) hits.add(SearchHit(r, score, makeSnippet(r.text, tokens)))
        }
        // The sort is stable, so tied hits keep index order: statute title, then section order.
        hits.sortByDescending { it.score }
        return hits.take(limit)
    }

    private fun makeSnippet(text: String, tokens: List<String>): String {
        // Uses the first token in list order that occurs, not the earliest position. For 1000-char
        // text with that token at 300, the slice runs from 250 to 450, with ellipses on both
        // sides.
        if (text.length <= 160) return text
        val lower = text.lowercase(Locale.ROOT)
        var best = -1
        for (t in tokens) { val i = lower.indexOf(t); if (i >= 0) { best = i; break } }
        // No token found, e.g. a hit only by section number, so the text is cut to its first 160
        // characters.
        if (best < 0) return text.take(160) + "\u2026"
        val start = (best - 50).coerceAtLeast(0)
        val end = (start + 200).coerceAtMost(text.length)
        return (if (start > 0) "\u2026" else "") + text.substring(start, end).trim() + (if (end < text.length) "\u2026" else "")
    }

    // ---- scenarios / MCQ ----
    fun scenarios(ctx: Context): List<Scenario> {
        scenarioCache?.let { return it }
        val arr = JSONArray(read(ctx, "scenarios.json"))
        val out = ArrayList<Scenario>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val sarr = o.getJSONArray("sections")
            val secs = ArrayList<ScenarioSec>(sarr.length())
            for (j in 0 until sarr.length()) {
                val s = sarr.getJSONObject(j)
                secs.add(ScenarioSec(s.getString("law"), s.getString("lawShort"),
                    s.getString("section"), s.getString("note")))
            }
            // Every scenario field is read with getString, so one missing key throws and nothing
            // is cached.
            out.add(Scenario(
                o.getString("id"), o.getString("title"), o.getString("category"),
                o.getString("situation"), secs,
                o.getString("forum"), o.getString("cognizable"),
                o.getString("bailable"), o.getString("limitation")))
        }
        scenarioCache = out
        return out
    }

    /**
     * Parsed once; options keep their file order.
     */
    fun mcqs(ctx: Context): List<Mcq> {
        mcqCache?.let { return it }
        val arr = JSONArray(read(ctx, "barprep.json"))
        val out = ArrayList<Mcq>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val opts = o.getJSONArray("options")
            val list = ArrayList<String>(opts.length())
            for (j in 0 until opts.length()) list.add(opts.getString(j))
            out.add(Mcq(o.getString("subject"), o.getString("q"), list,
                o.getInt("answer"), o.getString("explain"), o.getString("law"), o.getString("section")))
        }
        mcqCache = out
        return out
    }

    /**
     * Builds a compact context string for the AI: the top matching sections
     * (law + number + heading + full text) within a char budget.
     */
    fun aiContext(ctx: Context, query: String, maxSections: Int = 8, maxChars: Int = 5000): String {
        // At most maxSections hits, already ranked by score.
        val hits = search(ctx, query, null, maxSections)
        val sb = StringBuilder()
        for (h in hits) {
            val block = "[${h.ref.statuteShort} ${h.ref.unit} ${h.ref.number}] ${h.ref.heading}\n${h.ref.text}\n\n"
            // Stops at the first block that would overflow, even if a later, shorter block would
            // fit. With maxChars 5000, a 4000-char first block and a 1500-char second block yield
            // only the first, and a single block longer than maxChars yields an empty string.
            if (sb.length + block.length > maxChars) break
            sb.append(block)
        }
        // Trimming drops the trailing blank line after the last block.
        return sb.toString().trim()
    }
}
