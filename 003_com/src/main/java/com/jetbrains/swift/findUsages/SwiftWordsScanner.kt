/*
 * Entry point for Swift word indexing, which creates a fresh operator-merging processor for each
 * call.
 */
package com.jetbrains.swift.findUsages

import com.intellij.lang.cacheBuilder.VersionedWordsScanner
import com.intellij.lang.cacheBuilder.WordOccurrence
import com.intellij.util.Processor

class SwiftWordsScanner : VersionedWordsScanner() {

  /**
   * Changing what gets scanned needs a new number here so existing word indexes are rebuilt.
   */
  override fun getVersion(): Int = 4

  override fun processWords(fileText: CharSequence, processor: Processor<in WordOccurrence>) {
    SwiftWordsAndOperatorsScannerProcessor(processor).process(fileText)
  }
}
