package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.inferProjectedType
import com.jetbrains.swift.codeinsight.resolve.SwiftScope
import com.jetbrains.swift.codeinsight.resolve.isProjectedReadOnly
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo
import com.jetbrains.swift.symbols.impl.variable.SwiftPropertySymbolImpl

/**
 * The projected value `$name` of a variable with a property wrapper: typed by the wrapper's `projectedValue`,
 * navigating to the variable. Equal to another for the same variable.
 */
class SwiftWrappedPropertyProjectedSymbol(val property: SwiftVariableSymbol) : SwiftPropertySymbolImpl(
  // the wrapper attribute stays the property's: the projection itself is not wrapped (no `$$name`)
  SymbolProps(property, "\$${property.name}", property.swiftAttributes.filterAttributes { it.isBuiltIn }),
  SwiftModifierInfo.GET_SET,
  TypeInfo(property)
) {
  override fun isReadOnly(): Boolean = property.isProjectedReadOnly(property.project) ?: true

  override fun isSynthetic(): Boolean = true

  override fun locateDefinition(project: Project): PsiElement? = property.locateDefinition(project)

  override fun locateNavigationElement(project: Project): PsiElement? = property.locateNavigationElement(project)

  /** The variable's scope: a local variable's projection is visible where the variable is. */
  override fun getSwiftScope(): SwiftScope? = property.swiftScope

  override fun equals(other: Any?): Boolean = other is SwiftWrappedPropertyProjectedSymbol && other.property == property

  override fun hashCode(): Int = 31 * property.hashCode() + 1

  private class TypeInfo(private val property: SwiftVariableSymbol) : SwiftVariableTypeInfo {
    override fun getType(symbol: SwiftSymbol): SwiftType = property.inferProjectedType(property.project, property.containingFile)

    override fun getDeclaredType(symbol: SwiftSymbol): SwiftType? = null

    override fun getExpression(symbol: SwiftSymbol): SwiftExpression? = null

    override fun hasInitializer(): Boolean = false

    override fun hasDeclaredType(): Boolean = false
  }
}
