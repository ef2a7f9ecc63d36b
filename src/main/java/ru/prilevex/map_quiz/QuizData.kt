package ru.prilevex.map_quiz

// best score needed before a menu cell or a setting opens
val timings: Map<String, Int> = mapOf("nac" to 20, "npr" to 40)

// defaults of the bool settings that differ from the callers' default
val flags: Map<String, Boolean> = mapOf("vrm" to false, "glb" to false)

// defaults of the int settings: every region, and four answers, which each region holds
val settingsStrings: Map<String, Int> = mapOf("obl" to 63, "kol" to 4)

// another Wikidata entity to try when one has no article in the language asked for
val codeToValue: Map<Int, Int> = mapOf()

fun String.parseFieldAt(i: Int) = parseIntRange(this, i, 3)

fun parseIntRange(s: String, start: Int, len: Int) = s.substring(start, start + len).toInt()

fun loadCountries(main: Main) = main.items.addAll(main.resources.getStringArray(R.array.tru).map { Country.parse(it) })
