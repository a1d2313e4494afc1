/*
 * Describes one Swift attribute: its interned name, an optional argument description and an
 * optional minimum compiler version.
 */
package com.jetbrains.swift.codeinsight.attributes

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Version
import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner

class SwiftAttributeDescription(
  @NlsSafe name: String,
  val arguments: SwiftAttributeArgumentDescription? = null,
  val minCompilerVersion: Version? = null,
) {
  val name: String = OCNamesInterner.intern(name)
}
