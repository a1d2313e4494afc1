/*
 * Turns one selected element into source text, or null for none.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.util.NlsSafe

/**
 * Common base for generators
 * */
interface SwiftGenerateAbstractGenerator<Element> {
  @NlsSafe
  fun generateElement(candidate: Element): String?
}
