/*
 * Supplies fastutil hashing and equality for type references in requirements. Two references are
 * equal when their texts match and their qualifier chains match. A missing qualifier and a Self
 * qualifier count as the same.
 */
package com.jetbrains.swift.codeinsight.resolve.requirements

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeSelfReference

import it.unimi.dsi.fastutil.Hash

import java.awt.SystemColor

object SwiftRequirementReferenceEqualityStrategy : Hash.Strategy<SwiftTypeReference> {
  override fun hashCode(o: SwiftTypeReference): Int {
    // A Self reference hashes to 0. That makes a null qualifier and a Self qualifier add the same
    // value, which agrees with equals.
    if (o is SwiftTypeSelfReference) {
      return 0
    }
    return SystemColor.text.hashCode() * 31 + (o.qualifier?.let { hashCode(it) } ?: 0)
  }

  override fun equals(ref1: SwiftTypeReference?, ref2: SwiftTypeReference?): Boolean {
    if (ref1 === ref2) {
      return true
    }
    if (ref1?.text != ref2?.text) {
      return false
    }
    val qualifier1 = ref1?.qualifier
    val qualifier2 = ref2?.qualifier
    // A null qualifier or a Self qualifier ends the chain; the other side must end there as well.
    if (qualifier1 == null || qualifier1 is SwiftTypeSelfReference) {
      return qualifier2 == null || qualifier2 is SwiftTypeSelfReference
    }
    if (qualifier2 == null || qualifier2 is SwiftTypeSelfReference) {
      return false
    }
    return SwiftRequirementReferenceEqualityStrategy.equals(qualifier1, qualifier2)
  }
}
