/*
 * Builds structure-view tree nodes from Swift PSI elements by choosing a node class from each
 * element's parser type. addChildren appends zero or more nodes to a list the caller owns.
 * addCodeBlockChildren first filters a code block's children down to declaration kinds. For #if
 * directives, addDirectives finds the branch to use and feeds its statements back into
 * addChildren. A shared Ref holds the latest mark comment seen; each node built later in the same
 * walk is given that value, so children must be visited in source order.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.TokenSet
import com.jetbrains.cidr.lang.hierarchy.structureVIew.OCMark
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration
import com.jetbrains.swift.psi.SwiftDirectiveCondition
import com.jetbrains.swift.psi.SwiftElseDirective
import com.jetbrains.swift.psi.SwiftElseIfDirective
import com.jetbrains.swift.psi.SwiftEnumCase
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftIfDirective
import com.jetbrains.swift.psi.SwiftOperatorDeclaration
import com.jetbrains.swift.psi.SwiftPrecedenceGroupDeclaration
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.symbols.SwiftBuildingService

object SwiftStructureViewElementFactory {

  /**
   * Each branch casts the element to the PSI class for its parser type, so the element's type and
   * class must agree. Elements whose type matches no branch add nothing.
   */
  fun addChildren(element: PsiElement, result: MutableList<TreeElement>, parentMarkElement: Ref<PsiElement?>) {
    val elementType = SwiftPsiUtil.getElementType(element)
    if (elementType == SwiftParserTypes.DEINITIALIZER_DECLARATION) {
      result.add(SwiftStructureViewDeinitElement(element as SwiftDeinitializerDeclaration, parentMarkElement.get()))
    }
    else if (elementType == SwiftParserTypes.FUNCTION_DECLARATION ||
             elementType == SwiftParserTypes.INITIALIZER_DECLARATION ||
             elementType == SwiftParserTypes.SUBSCRIPT_DECLARATION) {
      result.add(SwiftStructureViewFunctionElement(element as SwiftCallableDeclaration<*>, parentMarkElement.get()))
    }
    else if (elementType == SwiftParserTypes.EXTENSION_DECLARATION) {
      result.add(SwiftStructureViewExtensionElement(element as SwiftExtensionDeclaration, parentMarkElement.get()))
    }
    else if (elementType == SwiftParserTypes.OPERATOR_DECLARATION) {
      result.add(SwiftStructureViewOperatorElement(element as SwiftOperatorDeclaration, parentMarkElement.get()))
    }
    else if (elementType == SwiftParserTypes.PRECEDENCE_GROUP_DECLARATION) {
      result.add(SwiftStructureViewPrecedenceGroupElement(element as SwiftPrecedenceGroupDeclaration, parentMarkElement.get()))
    }
    else if (elementType == SwiftParserTypes.PROTOCOL_DECLARATION ||
             elementType == SwiftParserTypes.ENUM_DECLARATION ||
             elementType == SwiftParserTypes.STRUCT_DECLARATION ||
             elementType == SwiftParserTypes.ACTOR_DECLARATION ||
             elementType == SwiftParserTypes.CLASS_DECLARATION) {
      result.add(SwiftStructureViewTypeElement(element as SwiftTypeDeclaration, parentMarkElement.get()))
    }
    else if (elementType == SwiftParserTypes.VARIABLE_DECLARATION) {
      // One declaration can introduce several variables, so `var a, b` yields two sibling nodes
      // with the same mark parent.
      val variables = (element as SwiftVariableDeclaration).variables
      for (variable in variables) {
        result.add(SwiftStructureViewVariableElement(variable, parentMarkElement.get()))
      }
    }
    else if (elementType == SwiftParserTypes.ENUM_CASE_CLAUSE) {
      // An enum case clause such as `case a, b` adds one node per child whose type is in
      // ENUM_CASES. Any other children of the clause are skipped.
      for (childElement in element.children) {
        if (SwiftTokenTypes.ENUM_CASES.contains(SwiftPsiUtil.getElementType(childElement))) {
          result.add(SwiftStructureViewEnumCaseElement(childElement as SwiftEnumCase, parentMarkElement.get()))
        }
      }
    }
    else if (elementType == SwiftParserTypes.TYPE_ALIAS_DECLARATION) {
      result.add(SwiftStructureViewTypeAliasElement(element as SwiftTypeAliasDeclaration, parentMarkElement.get()))
    }
    else if (elementType == SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION) {
      result.add(SwiftStructureViewAssociatedTypeElement(element as SwiftAssociatedTypeDeclaration, parentMarkElement.get()))
    }
    else if (elementType == SwiftParserTypes.IF_DIRECTIVE) {
      // Smart cast, so the directive's condition, statements and else branches can be read without
      // further casts.
      element as SwiftIfDirective
      val directiveCondition = element.directiveCondition
      val statements: List<SwiftStatement> = element.statements
      val elseDirective = element.elseDirective
      val elseIfDirective = element.elseIfDirective
      addDirectives(result, parentMarkElement, directiveCondition, statements, elseDirective, elseIfDirective)
    }
    else if (SwiftTokenTypes.COMMENTS.contains(elementType)) {
      // A comment counts only if OCMark recognises it as a mark; other comments add nothing. The
      // Ref is updated even when the mark has no text, so later nodes get this comment as their
      // parent mark, though no mark node is added for it.
      val mark = OCMark.createFromElement(element)
      if (mark != null) {
        parentMarkElement.set(element)
        mark.text?.let { markText ->
          result.add(SwiftStructureViewMarkElement(element, markText))
        }
      }
    }
  }

  // Only the branch of an #if directive whose condition holds contributes children.
  private fun addDirectives(
    result: MutableList<TreeElement>,
    parentMarkElement: Ref<PsiElement?>,
    condition: SwiftDirectiveCondition?,
    statements: List<SwiftStatement>,
    elseDirective: SwiftElseDirective?,
    elseIfDirective: SwiftElseIfDirective?
  ) {
    // A null condition means an unconditional branch (an #else reached below), so its statements
    // are always added. Otherwise the building service decides whether the branch is active.
    if (condition == null || SwiftBuildingService.getInstance().checkDirectiveCondition(condition)) {
      for (statement in statements) {
        addChildren(statement, result, parentMarkElement)
      }
    }
    else {
      // When the condition fails, a non-null else directive wins over an else-if. The else
      // statements are passed with a null condition so they are added as they are. An else-if is
      // handled by recursion with its own condition and branches. If neither exists, the directive
      // adds nothing.
      when {
        elseDirective != null -> {
          val elseStatements = elseDirective.statements
          addDirectives(result, parentMarkElement, null, elseStatements, null, null)
        }
        elseIfDirective != null -> {
          val nestedDirectiveCondition = elseIfDirective.directiveCondition
          val nestedStatements = elseIfDirective.statements
          val nestedElseDirective = elseIfDirective.elseDirective
          val nestedElseIfDirective = elseIfDirective.elseIfDirective
          addDirectives(result, parentMarkElement, nestedDirectiveCondition, nestedStatements, nestedElseDirective, nestedElseIfDirective)
        }
      }
    }
  }

  /**
   * Declaration kinds kept inside a code block. Variables, enum cases, type aliases, associated
   * types, operators, directives and comments are not in the set, so in a code block they create
   * no nodes and cannot update the mark Ref.
   */
  private val CODE_BLOCK_ITEMS = TokenSet.create(
    SwiftParserTypes.PROTOCOL_DECLARATION,
    SwiftParserTypes.ENUM_DECLARATION,
    SwiftParserTypes.STRUCT_DECLARATION,
    SwiftParserTypes.ACTOR_DECLARATION,
    SwiftParserTypes.CLASS_DECLARATION,

    SwiftParserTypes.EXTENSION_DECLARATION,

    SwiftParserTypes.FUNCTION_DECLARATION,
    SwiftParserTypes.INITIALIZER_DECLARATION,
    SwiftParserTypes.SUBSCRIPT_DECLARATION,
    SwiftParserTypes.DEINITIALIZER_DECLARATION,
    SwiftParserTypes.PRECEDENCE_GROUP_DECLARATION,
  )

  /**
   * Only direct children of the block are checked. Nested declarations are reached later, through
   * the nodes created here.
   */
  fun addCodeBlockChildren(codeBlock: SwiftCodeBlock, result: MutableList<TreeElement>, parentMarkElement: Ref<PsiElement?>) {
    for (child in codeBlock.children) {
      if (CODE_BLOCK_ITEMS.contains(SwiftPsiUtil.getElementType(child))) {
        addChildren(child, result, parentMarkElement)
      }
    }
  }
}
