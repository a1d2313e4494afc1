/*
 * Orders completion items in tests by XOR-ing each lookup string's hash with a shared seed. A seed
 * of 0 gives plain hash order, shuffle picks a random order, and reverse inverts the current one.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.CompletionWeigher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.application.ApplicationManager
import org.jetbrains.annotations.TestOnly
import kotlin.random.Random

object SwiftRandomizeWeigher : CompletionWeigher() {

    /**
     * Volatile, so a seed set by test code is seen by weigh calls on other threads.
     */
    @Volatile
    private var seed: Int = 0

    override fun weigh(element: LookupElement, location: CompletionLocation): Comparable<Int> {
        // Fails only when JVM assertions are enabled.
        assert(ApplicationManager.getApplication().isUnitTestMode)
        return element.lookupString.hashCode() xor seed
    }

    @JvmStatic
    @TestOnly
    fun disable() {
        seed = 0
    }

    @JvmStatic
    @TestOnly
    fun shuffle() {
        seed = Random.nextInt()
    }

    @JvmStatic
    @TestOnly
    fun reverse() {
        // Flips every bit, so each weight becomes its bitwise complement, which reverses signed
        // order; for example, hashes 3 and 5 with seed 0 become -4 and -6 with seed -1.
        seed = seed xor -1
    }

}
