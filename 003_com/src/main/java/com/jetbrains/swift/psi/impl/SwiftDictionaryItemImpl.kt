/*
 * Dictionary literal entry. The first expression is the key, and the value is the second one only
 * when exactly two expressions exist. getPairType builds a (key, value) tuple type and uses
 * SwiftType.UNKNOWN when the value is missing.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftDictionaryItem
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory

abstract class SwiftDictionaryItemImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftDictionaryItem {

  override fun getKey(): SwiftExpression {
    // Index 0 throws on an empty expression list.
    return expressionList[0]
  }

  override fun getValue(): SwiftExpression? {
    return expressionList.takeIf { it.size == 2 }?.get(1)
  }

  override fun getPairType(): SwiftType {
    val keyType = key.type
    val valueType = value?.type ?: SwiftType.UNKNOWN
    return SwiftTypeFactory.getInstance().createTupleType(keyType, valueType)
  }
}
