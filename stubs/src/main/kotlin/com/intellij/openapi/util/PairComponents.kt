// Stand-in for the IDE platform: destructuring of the platform's Pair in Kotlin (`val (a, b) = pair`).
@file:JvmName("PairKt")

package com.intellij.openapi.util

operator fun <A> Pair<A, *>.component1(): A = first

operator fun <B> Pair<*, B>.component2(): B = second
