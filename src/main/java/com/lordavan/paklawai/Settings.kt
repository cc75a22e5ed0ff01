/*
 * Keeps the API key, the chosen model id and the AI on/off flag in an encrypted SharedPreferences
 * file, which prefs reopens on every getter and setter call. Setters write with apply, so the
 * change is visible to later reads at once while the disk write happens in the background.
 * getModel checks the stored id against MODELS and rewrites any unlisted id to DEFAULT_MODEL, so
 * its result is always an id from that list.
 */
package com.lordavan.paklawai

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Encrypted settings in AndroidX Security EncryptedSharedPreferences (AES-256 keys and values).
 * Holds the OpenRouter key, the chosen model and the AI switch.
 */
object Settings {

    /**
     * File and key names are the lookup handles for stored data, so renaming any of them leaves
     * earlier saved values unreachable.
     */
    private const val PREFS_NAME = "paklawai_secure"
    private const val KEY_API = "openrouter_key"
    private const val KEY_MODEL = "model"
    private const val KEY_AI = "ai_enabled"

    // Default to a free model.
    const val DEFAULT_MODEL = "qwen/qwen3-next-80b-a3b-instruct:free"

    // Curated model picks offered in settings.
    val MODELS = listOf(
        ModelOption(DEFAULT_MODEL, "Qwen3 80B (free) — recommended"),
        ModelOption("openai/gpt-oss-120b:free", "GPT-OSS 120B (free)"),
        ModelOption("nvidia/nemotron-3-super-120b-a12b:free", "Nemotron 3 120B (free) — reasoning"),
        ModelOption("google/gemma-4-31b-it:free", "Gemma 4 (free)"),
        ModelOption("meta-llama/llama-3.3-70b-instruct:free", "Llama 3.3 70B (free)"),
        ModelOption("qwen/qwen3-coder:free", "Qwen3 Coder (free) — long documents"),
        ModelOption("deepseek/deepseek-v3.2-exp", "DeepSeek V3.2 (paid) — best value"),
        ModelOption("deepseek/deepseek-chat-v3-0324", "DeepSeek V3 0324 (paid)"),
        ModelOption("openai/gpt-4o-mini", "GPT-4o mini (paid)")
    )

    /**
     * The id is what gets stored under KEY_MODEL and matched in getModel; the label is display
     * text only.
     */
    data class ModelOption(val id: String, val label: String)

    /**
     * Key names are encrypted with deterministic AES256_SIV so the same name always maps to the
     * same stored entry, while values use AES256_GCM.
     */
    private fun prefs(ctx: Context): SharedPreferences {
        val master = MasterKey.Builder(ctx).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        return EncryptedSharedPreferences.create(
            ctx, PREFS_NAME, master,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * A missing entry yields an empty string, never null.
     */
    fun getKey(ctx: Context): String = prefs(ctx).getString(KEY_API, "") ?: ""
    /**
     * Surrounding whitespace, such as a trailing newline from a paste, is trimmed before saving.
     */
    fun setKey(ctx: Context, value: String) = prefs(ctx).edit().putString(KEY_API, value.trim()).apply()
    fun hasKey(ctx: Context): Boolean = getKey(ctx).isNotBlank()

    fun getModel(ctx: Context): String {
        // Example: a saved "foo/bar" matches no MODELS id, so DEFAULT_MODEL is written back and
        // returned.
        val saved = prefs(ctx).getString(KEY_MODEL, DEFAULT_MODEL) ?: DEFAULT_MODEL
        // Any saved model that is not in the curated list gets reset to the default.
        if (MODELS.none { it.id == saved }) { setModel(ctx, DEFAULT_MODEL); return DEFAULT_MODEL }
        return saved
    }
    /**
     * No check is made here, so an unlisted id is stored but replaced on the next getModel.
     */
    fun setModel(ctx: Context, value: String) = prefs(ctx).edit().putString(KEY_MODEL, value).apply()

    /**
     * The AI flag counts as on until it is explicitly set.
     */
    fun aiEnabled(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_AI, true)
    fun setAiEnabled(ctx: Context, value: Boolean) = prefs(ctx).edit().putBoolean(KEY_AI, value).apply()
}
