/*
 * Records the highest used stack level, capped one below its own level, and stays -1 until fired.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

internal class Dependency(private val currentStackLevel: Int) {
    fun fireLevelUsed(usedLevel: Int) {
        // With currentStackLevel 3, firing 5 records 2, and a later firing with 1 keeps 2.
        dependencyLevel = Math.max(dependencyLevel, Math.min(usedLevel, currentStackLevel - 1))
    }

    var dependencyLevel: Int = -1
        private set
}
