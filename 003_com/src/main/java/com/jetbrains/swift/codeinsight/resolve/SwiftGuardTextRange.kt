/*
 * A text range covering localScope, paired with a separate excludeScope range.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.util.TextRange

class SwiftGuardTextRange(localScope: TextRange, val excludeScope: TextRange) : TextRange(localScope.startOffset, localScope.endOffset) {

}
