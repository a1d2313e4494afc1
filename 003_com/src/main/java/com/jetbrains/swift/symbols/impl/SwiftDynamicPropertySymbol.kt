/*
 * Builds a synthetic property of the given name from a subscript symbol. The file, offset,
 * declared access modifiers, context and modifiers come from the subscript, and the property's
 * type is rebuilt from the text of the subscript's declared type. The optional propertySymbol is
 * only stored and exposed. Navigation resolves to the subscript's definition, and isSynthetic is
 * always true.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.variable.SwiftPropertySymbolImpl
import com.jetbrains.swift.symbols.impl.variable.SwiftSyntheticVariableTypeInfo
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getDeclaredAccessModifiers

/**
 * Represents property synthesized for [@dynamicMemberLookup] type.
 */
class SwiftDynamicPropertySymbol(
  name: String, val subscriptSymbol: SwiftSubscriptSymbol, val propertySymbol: SwiftVariableSymbol?
) :
  SwiftPropertySymbolImpl(
    SymbolProps(
      subscriptSymbol.projectFile, name, subscriptSymbol.offset,
      SwiftAttributesInfo.create(getDeclaredAccessModifiers(subscriptSymbol)),
      subscriptSymbol.context
    ),
    subscriptSymbol.modifiers, SwiftSyntheticVariableTypeInfo(subscriptSymbol.swiftDeclaredType.image)
  ) {

  override fun locateDefinition(project: Project): PsiElement? = subscriptSymbol.locateDefinition(project)

  override fun isSynthetic(): Boolean = true
}
