/*
 * Helpers for the widest word by paint width and for zero-padded cell codes, e.g. 7 → "c007".
 */
package ru.prilevex.map_quiz

import android.text.TextPaint

fun List<String>.longestWord(paint: TextPaint): String =
    maxByOrNull { paint.measureText(it) } ?: last()

fun Int.cellCode(): String = "c" + toString().padStart(3, '0')
