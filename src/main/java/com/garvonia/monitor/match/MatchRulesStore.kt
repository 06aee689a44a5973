/*
 * Caches the latest match rules in private SharedPreferences and exposes them as a StateFlow
 * snapshot. The snapshot is loaded once at construction. save and clearToBuiltin each write
 * preferences first and then replace the snapshot, so collectors see every change. Rules for which
 * needsV4Reset returns true are never kept; the built-in rules are used instead.
 */
package com.garvonia.monitor.match

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class MatchRulesStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Initialised by loadSnapshot, which reads prefs, so prefs must stay declared above this line
     * because property initialisers run in order.
     */
    private val _snapshot = MutableStateFlow(loadSnapshot())
    val snapshot: StateFlow<MatchRulesSnapshot> = _snapshot.asStateFlow()

    fun current(): AppMatchRules = _snapshot.value.rules

    /**
     * The snapshot carries rules, but only rawJson is persisted, and a restart rebuilds rules by
     * parsing it, so the two should describe the same rules.
     */
    fun save(rules: AppMatchRules, rawJson: String) {
        if (AppMatchRules.needsV4Reset(rawJson, rules)) {
            clearToBuiltin()
            return
        }
        prefs.edit()
            .putString(KEY_JSON, rawJson)
            .putInt(KEY_VERSION, rules.version)
            .putString(KEY_UPDATED_AT, rules.updatedAt)
            .apply()
        _snapshot.value = MatchRulesSnapshot(
            rules = rules,
            fromCloud = true,
            rawJson = rawJson,
        )
    }

    /**
     * Reads the in-memory snapshot, so with built-in rules it reports the version of DEFAULT.
     */
    fun cachedVersion(): Int = current().version

    fun clearToBuiltin() {
        prefs.edit().clear().apply()
        _snapshot.value = MatchRulesSnapshot(
            rules = AppMatchRules.DEFAULT,
            fromCloud = false,
        )
    }

    private fun loadSnapshot(): MatchRulesSnapshot {
        // A missing key and a blank value both end up empty here.
        val raw = prefs.getString(KEY_JSON, null)?.trim().orEmpty()
        if (raw.isEmpty()) {
            return MatchRulesSnapshot(AppMatchRules.DEFAULT, fromCloud = false)
        }
        // Unparseable cached JSON gives null here
        val parsed = runCatching { AppMatchRules.fromJson(raw) }
            .getOrNull()
        // An unparseable or flagged cache is wiped as well as skipped, so later starts also begin
        // from the built-in rules.
        if (parsed == null || AppMatchRules.needsV4Reset(raw, parsed)) {
            prefs.edit().clear().apply()
            return MatchRulesSnapshot(AppMatchRules.DEFAULT, fromCloud = false)
        }
        return MatchRulesSnapshot(
            rules = parsed,
            fromCloud = true,
            rawJson = raw,
        )
    }

    companion object {
        private const val PREFS = "garvonia_match_rules"
        private const val KEY_JSON = "json"
        private const val KEY_VERSION = "version"
        private const val KEY_UPDATED_AT = "updated_at"
    }
}
