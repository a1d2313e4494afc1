/*
 * Builds the hidden backing-storage symbol for a wrapped property. It reuses the property's
 * modifiers and prefixes its name with an underscore, forces private access, and marks it nonobjc.
 * Its type is not stored: the nested TypeInfo works it out from the property whenever getType is
 * called.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftPropertySymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftSymbolAttributes
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo
import com.jetbrains.swift.symbols.impl.variable.SwiftPropertySymbolImpl
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.setDeclaredAccessModifiers
import com.jetbrains.swift.codeinsight.resolve.inferStorageType

// Synthesized private `_name` storage of a property that has a property wrapper.
class SwiftWrappedPropertyStorageSymbol(private val property: SwiftPropertySymbol) : SwiftPropertySymbolImpl(
  SymbolProps(property, "_${property.name}", property.swiftAttributes.let {
    /**
     * Clones the specifiers so that forcing private access below does not alter the wrapped
     * property's own attributes.
     */
    val specifiers = it.declarationSpecifiers.clone()
    val privateFlag = EnumSet.of(SwiftDeclarationSpecifiers.PRIVATE)
    setDeclaredAccessModifiers(specifiers, privateFlag)
    /**
     * NONOBJC is the only attribute entry passed, so the property's other attribute entries are
     * not copied to the storage.
     */
    SwiftAttributesInfoImpl.create(listOf(SwiftSymbolAttributes.NONOBJC), specifiers)
  }),
  property.modifiers,
  emptyMap(),
  TypeInfo(property)
) {
  // The storage is always writable, even when the wrapped property itself is read-only.
  override fun isReadOnly(): Boolean {
    return false
  }

  override fun isSynthetic(): Boolean {
    return true
  }

  // A synthetic member, yet it navigates to the wrapped property rather than to the containing type.
  override fun locateNavigationElement(project: Project): PsiElement? = property.locateNavigationElement(project)

  // With no declared type, expression or initializer, the type comes only from getType, which
  // delegates to inferStorageType on the wrapped property; every method here ignores its symbol
  // argument.
  private class TypeInfo(private val property: SwiftPropertySymbol) : SwiftVariableTypeInfo {
    override fun hasDeclaredType(): Boolean {
      return false
    }

    override fun getExpression(symbol: SwiftSymbol): SwiftExpression? {
      return null
    }

    override fun getDeclaredType(symbol: SwiftSymbol): SwiftType? {
      return null
    }

    override fun hasInitializer(): Boolean {
      return false
    }

    override fun getType(symbol: SwiftSymbol): SwiftType {
      return property.inferStorageType(property.project)
    }
  }
}
