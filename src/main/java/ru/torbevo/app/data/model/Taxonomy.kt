/*
 * Fixed lookup tables map category, reward-kind and mood keys to Russian display labels or emoji,
 * with fallback emoji for unknown keys.
 */
package ru.torbevo.app.data.model

object Taxonomy {
    /**
     * LinkedHashMap keeps insertion order, so iteration yields categories as listed, ending with
     * "other", the TaskWrite default.
     */
    val taskCategories: LinkedHashMap<String, String> = linkedMapOf(
        "study" to "Учёба",
        "home" to "Дом",
        "sport" to "Спорт",
        "read" to "Чтение",
        "art" to "Творчество",
        "life" to "Самостоятельность",
        "other" to "Другое",
    )

    val rewardKinds: LinkedHashMap<String, String> = linkedMapOf(
        "experience" to "Впечатление",
        "privilege" to "Привилегия",
        "thing" to "Вещь",
        "screen" to "Экранное время",
        "cash" to "Деньги",
    )

    /**
     * Moods map to emoji here, while moodLabels below uses the same five keys for text labels.
     */
    val moods: LinkedHashMap<String, String> = linkedMapOf(
        "great" to "🤩",
        "good" to "🙂",
        "ok" to "😌",
        "hard" to "😣",
        "sad" to "😢",
    )

    val moodLabels: Map<String, String> = mapOf(
        "great" to "Отличный день",
        "good" to "Хороший",
        "ok" to "Обычный",
        "hard" to "Тяжёлый",
        "sad" to "Грустный",
    )

    val childColors: List<String> = listOf("#5B8DEF", "#EE9F2E", "#2E8B62", "#E8664C", "#7C5CFC", "#3E6FA3")

    /**
     * Unknown categories, including "other", fall to the else branch and get the star.
     */
    fun taskEmoji(category: String): String = when (category) {
        "study" -> "📚"
        "home" -> "🏠"
        "sport" -> "⚽"
        "read" -> "📖"
        "art" -> "🎨"
        "life" -> "🌱"
        else -> "⭐"
    }

    /**
     * Unmatched kinds get the gift emoji.
     */
    fun rewardEmoji(kind: String): String = when (kind) {
        "experience" -> "\uD83C\uDF9F\uFE0F"
        "privilege" -> "🔑"
        "thing" -> "📦"
        "screen" -> "📱"
        "cash" -> "💰"
        else -> "🎁"
    }
}
