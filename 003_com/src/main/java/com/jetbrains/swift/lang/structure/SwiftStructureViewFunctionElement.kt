/*
 * Builds the structure-view node for a Swift function, initializer or subscript declaration, with
 * its one-line label and its child nodes. The label is a signature: an optional prefix, the name,
 * a parameter list built by appendParameters and appendParameter, and an optional result type.
 * Children come from the declaration's bodies, which processChildren hands to
 * SwiftStructureViewElementFactory. The element type picks the bodies: a function or initializer
 * code block, or a subscript's implicit getter block and then each modifier clause block, in that
 * order. The same parentMarkElement reference is passed through every call, so one node's bodies
 * share it.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.util.Query
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftMemberSymbol

class SwiftStructureViewFunctionElement(element: SwiftCallableDeclaration<*>,
                                        parentMarkElement: PsiElement?) : SwiftStructureViewMemberElement<SwiftCallableDeclaration<*>>(element, parentMarkElement) {
  /**
   * Returns null when the underlying element is no longer available, and otherwise a label built
   * in one StringBuilder by the branch matching the declaration's PSI class.
   */
  override fun getPresentableText(): String? {
    val element = value
    if (element == null) {
      return null
    }

    val sb = StringBuilder()
    if (element is SwiftFunctionDeclaration) {
      sb.append(element.name ?: "<unnamed>")
      appendParameters(sb, element)
      // The result type is shown only when the declaration writes a result clause, and is then
      // taken from the resolved symbol's declared type; if no symbol resolves, the arrow part is
      // left out.
      if (element.functionResult != null) {
        val symbol = element.swiftSymbol
        if (symbol != null) {
          val resultType = symbol.swiftDeclaredType.image
          appendResultType(sb, resultType)
        }
      }
    }
    else if (element is SwiftInitializerDeclaration) {
      val attributes = element.attributes
      // Convenience is checked before required, so an initializer with both shows "convenience
      // required init(...)".
      if (attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE)) {
        sb.append(SwiftDeclarationSpecifiers.CONVENIENCE.text).append(" ")
      }
      if (attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.REQUIRED)) {
        sb.append(SwiftDeclarationSpecifiers.REQUIRED.text).append(" ")
      }
      sb.append("init")
      // Appends the initializer's failable marker from SwiftPresentationUtil between "init" and
      // the parameter list.
      sb.append(SwiftPresentationUtil.getInitFailable(element))
      appendParameters(sb, element)
    }
    else if (element is SwiftSubscriptDeclaration) {
      sb.append("subscript")
      appendParameters(sb, element)

      if (element.functionResult != null) {
        val symbol = element.swiftSymbol
        if (symbol != null) {
          val resultType = symbol.swiftDeclaredType.image

          appendResultType(sb, resultType)
        }
      }
    }
    else {
      // An unsupported declaration is logged and still gets a label, the empty string from the
      // unused builder.
      OCLog.LOG.error("Unsupported callable declaration " + element)
    }
    return sb.toString()
  }

  private fun appendResultType(sb: StringBuilder, resultType: SwiftType) {
    sb.append(" -> ")
    sb.append(resultType.presentableText)
  }

  /**
   * Super declarations for a callable are looked up as super methods, whichever of the three kinds
   * it is.
   */
  override fun getSuperDeclarationQuery(element: SwiftCallableDeclaration<*>): Query<out SwiftMemberSymbol> {
    return SwiftHierarchySearch.getSuperMethods(element)
  }

  override fun canHaveChildren(): Boolean {
    return true
  }

  /**
   * The branch is chosen by elementType, not by the PSI class, and a function or initializer with
   * no code block adds no children.
   */
  override fun buildChildren(element: SwiftCallableDeclaration<*>, result: MutableList<TreeElement>, parentMarkElement: Ref<PsiElement?>) {
    val elementType = elementType
    if (elementType == SwiftParserTypes.FUNCTION_DECLARATION) {
      val codeBlock = (element as SwiftFunctionDeclaration).codeBlock ?: return
      processChildren(codeBlock, result, parentMarkElement)
    }
    else if (elementType == SwiftParserTypes.INITIALIZER_DECLARATION) {
      val codeBlock = (element as SwiftInitializerDeclaration).codeBlock ?: return
      processChildren(codeBlock, result, parentMarkElement)
    }
    else {
      // Any element type other than function or initializer reaches this branch and is cast to a
      // subscript declaration.
      val codeBlock = (element as SwiftSubscriptDeclaration)
      val implicitGetterClause = codeBlock.implicitGetterClause
      if (implicitGetterClause != null) {
        val getterBlock = implicitGetterClause.codeBlock
        if (getterBlock != null) {
          processChildren(getterBlock, result, parentMarkElement)
        }
      }

      val modifierBlock = codeBlock.modifierBlock
      if (modifierBlock != null) {
        // Modifier clauses are walked in list order, and each clause without a code block is
        // skipped.
        modifierBlock.modifierClauseList?.forEach { modifierClause ->
          val modifierCodeBlock = modifierClause.codeBlock
          if (modifierCodeBlock != null) {
            processChildren(modifierCodeBlock, result, parentMarkElement)
          }
        }
      }
    }
  }

  /**
   * For example, parameters "from: Int" with an annotation and an unnamed, unannotated one give
   * "(from: Int, _)", and a function move returning Int then reads "move(from: Int, _) -> Int"; no
   * parameter clause gives "()".
   */
  private fun appendParameters(sb: StringBuilder, callable: SwiftCallableDeclaration<*>) {
    sb.append('(')
    val parameters = callable.parameterClause?.parameterList ?: emptyList()
    val lastParameter = parameters.lastOrNull()
    for (parameter in parameters) {
      appendParameter(sb, parameter)

      // The identity check puts ", " after every parameter but the last.
      if (parameter !== lastParameter) {
        sb.append(", ")
      }
    }
    sb.append(')')
  }

  private fun appendParameter(sb: StringBuilder, parameter: SwiftParameter) {
    val externalName = (parameter.externalNameIdentifier as? SwiftIdentifierPattern)?.name
    // Type text is used only when the parameter has a written type annotation and its symbol
    // resolves; otherwise the name, "...", or "_" is shown.
    val externalType = if (parameter.typeAnnotation != null) parameter.swiftSymbol?.swiftType?.presentableText else null
    if (externalName != null) {
      if (externalType != null) {
        sb.append(externalName)
        sb.append(": ")
        sb.append(externalType)
      }
      else {
        sb.append(externalName)
        // The ellipsis follows the name only when no type text is available.
        if (parameter.isEllipsis) {
          sb.append("...")
        }
      }
    }
    else if (externalType != null) {
      sb.append(externalType)
    }
    else if (parameter.isEllipsis) {
      sb.append("...")
    }
    else {
      sb.append("_")
    }
  }

  /**
   * Appends the code block's child nodes to result.
   */
  private fun processChildren(codeBlock: SwiftCodeBlock,
                              result: MutableList<TreeElement>,
                              parentMarkElement: Ref<PsiElement?>) {
    SwiftStructureViewElementFactory.addCodeBlockChildren(codeBlock, result, parentMarkElement)
  }
}
