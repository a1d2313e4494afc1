/*
 * Shows a member symbol inherited from another type as a structure-view node, built from the
 * symbol, not from PSI in the open file. Label, location and icon are all derived from the symbol.
 * Only class symbols have children: their members of all declaration kinds are collected and each
 * is wrapped again in this class, so nested classes expand the same way. Navigation goes through a
 * symbol navigation item, and the node never reports a parent mark.
 */
package com.jetbrains.swift.lang.structure

import com.jetbrains.swift.presentation.calculateFullIcon
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.ResolveState
import com.intellij.util.ui.UIUtil
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension
import com.jetbrains.swift.codeinsight.resolve.processor.CollectingSymbolProcessor
import com.jetbrains.swift.lang.SwiftExpressionTrimRenderer
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.search.SwiftSymbolNavigationItem
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftDeinitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

import javax.swing.Icon

class SwiftStructureViewInheritedElement(override val symbol: SwiftMemberSymbol, override val project: Project) : SwiftStructureViewElementBase() {
  override val isInherited: Boolean = true
  override val navigatable: SwiftSymbolNavigationItem = SwiftSymbolNavigationItem(symbol, project)

  override fun getChildren(): Array<TreeElement> {
    // Non-class symbols are leaves.
    if (symbol !is SwiftClassSymbol) return emptyArray()

    // Members are resolved in a place made from the class symbol itself, and every collected
    // member becomes an inherited node.
    val context = SwiftPlace.of(symbol, project)
    val collector = CollectingSymbolProcessor<SwiftMemberSymbol>(null, context, SwiftDeclarationKind.ALL)
    symbol.processMembers(collector, ResolveState.initial())

    return collector.collectedSymbols.map { SwiftStructureViewInheritedElement(it, project) }.toTypedArray()
  }

  override fun getValue() = symbol

  override fun getPresentableText(): String {
    // Variables show "name: Type" and add " = " plus the rendered initializer when one exists.
    when (symbol) {
      is SwiftVariableSymbol -> {
        val builder = StringBuilder()
        builder.append(symbol.name)
        builder.append(": ")

        builder.append(symbol.swiftType.presentableText)

        symbol.getInitializer()?.let {
          builder.append(" = ")
          builder.append(SwiftExpressionTrimRenderer.render(it))
        }

        return builder.toString()
      }

      is SwiftCallableSymbol -> return symbol.presentableName
      is SwiftTypeAliasSymbol -> return symbol.name + " = " + symbol.targetType.presentableText
      is SwiftDeinitializerSymbol -> return "deinit {}"
    }

    // Other symbol kinds show just their name.
    return symbol.name
  }

  override fun getLocationString(): String {
    // Shows an arrow and the containing type's name after unwrapping an extension, or "" when
    // there is no containing type or unwrapping yields null.
    return symbol.containingTypeSymbol?.let {
      it.unwrapExtension()?.let {
        UIUtil.rightArrow() + it.name
      }
    } ?: ""
  }

  override fun getIcon(unused: Boolean): Icon? {
    return calculateFullIcon(symbol, null, project, Iconable.ICON_FLAG_VISIBILITY)
  }

  /**
   * Inherited nodes are never used as a parent mark.
   */
  override fun getParentMarkElement(): Nothing? = null
}
