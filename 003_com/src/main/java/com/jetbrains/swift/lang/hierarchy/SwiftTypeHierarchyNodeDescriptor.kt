/*
 * Shows a Swift type as a node in the polyglot type hierarchy tree. update lets the base
 * descriptor refresh first, then rebuilds the node label from the type's symbol. The label is the
 * presentable type name, coloured when myColor is set, followed by the module name in package-name
 * attributes. The method reports whether the base class, the label or the icon changed.
 */
package com.jetbrains.swift.lang.hierarchy

import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.util.CompositeAppearance
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.hierarchy.polyglot.PolyglotHierarchyNodeDescriptor
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.awt.Font

class SwiftTypeHierarchyNodeDescriptor(project: Project,
                                       parentDescriptor: PolyglotHierarchyNodeDescriptor?,
                                       element: PsiElement,
                                       isBase: Boolean)
  : PolyglotHierarchyNodeDescriptor(project, parentDescriptor, element, isBase) {

  override fun update(): Boolean {
    // The old text and icon are captured before super.update so the later comparison can detect
    // changes made in either step.
    val oldText = myHighlightedText
    val oldIcon = icon

    var changes = super.update()

    // Nodes whose element is no longer a Swift type declaration, or has no symbol, end here with
    // invalidElement's result.
    val type = psiElement as? SwiftTypeDeclaration ?: return invalidElement()

    val symbol = type.swiftSymbol ?: return invalidElement()

    installIcon(icon, changes)

    myHighlightedText = buildText(symbol)
    // myName mirrors the plain label text.
    myName = myHighlightedText.text

    changes = changes || myHighlightedText != oldText || oldIcon != icon

    return changes
  }

  private fun buildText(symbol: SwiftTypeSymbol): CompositeAppearance {
    val result = CompositeAppearance()

    val typeName = symbol.presentableText
    val moduleName = SwiftModuleUtil.getModuleName(symbol.containingFile, myProject)

    // With no colour set, null attributes leave the type name in default styling.
    val typeNameAttributes = if (myColor != null) TextAttributes(myColor, null, null, null, Font.PLAIN) else null
    result.ending.addText(typeName, typeNameAttributes)

    // A null or empty module name adds no suffix. Otherwise a type Shape in module Geometry
    // renders as "Shape (Geometry)".
    if (StringUtil.isNotEmpty(moduleName?.toString())) {
      result.ending.addText(" ($moduleName)", PolyglotHierarchyNodeDescriptor.getPackageNameAttributes())
    }

    return result
  }
}
