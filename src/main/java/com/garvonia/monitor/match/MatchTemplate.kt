/*
 * Describes one notification pattern and tests a notification against it. The package must match
 * exactly, then the title and then the content must pass. An empty list imposes no condition.
 */
package com.garvonia.monitor.match

data class MatchTemplate(
    val id: String,
    val channel: String,
    val pkg: String,
    val titleEquals: List<String> = emptyList(),
    val titleContains: List<String> = emptyList(),
    val contentContainsAny: List<String> = emptyList(),
    val moneyFrom: String = "content",
) {
    fun matches(packageName: String, title: String, content: String): Boolean {
        if (packageName != pkg) return false
        // With both title lists set, either an exact match or a substring match is enough; e.g.
        // titleEquals ["Paid"] with titleContains ["received"] accepts both "Paid" and "Money
        // received".
        if (titleEquals.isNotEmpty() && titleContains.isNotEmpty()) {
            val eq = titleEquals.any { title == it }
            val tc = titleContains.any { title.contains(it) }
            if (!eq && !tc) return false
        } else if (titleEquals.isNotEmpty()) {
            if (titleEquals.none { title == it }) return false
        } else if (titleContains.isNotEmpty()) {
            if (titleContains.none { title.contains(it) }) return false
        }
        // Content needs any one of the keywords. moneyFrom plays no part in matching.
        if (contentContainsAny.isNotEmpty() && contentContainsAny.none { content.contains(it) }) {
            return false
        }
        return true
    }

    /**
     * Applies the same title rule as matches, without the package and content checks.
     */
    fun titleMatches(title: String): Boolean = when {
        titleEquals.isNotEmpty() && titleContains.isNotEmpty() ->
            titleEquals.any { title == it } || titleContains.any { title.contains(it) }
        titleEquals.isNotEmpty() -> titleEquals.any { title == it }
        titleContains.isNotEmpty() -> titleContains.any { title.contains(it) }
        else -> true
    }
}
