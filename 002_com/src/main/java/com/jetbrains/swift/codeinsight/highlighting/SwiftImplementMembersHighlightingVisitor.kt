/*
 * Reports an error on a non-protocol type declaration whose inheritance clause leaves members
 * unimplemented, with a quick fix that receives the missing count. The override/implement context
 * is built for the declaration and must be evaluated before its missing count is read. The message
 * combines the symbol's name with the inherited types that resolve to protocols.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.lang.annotation.Annotation
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftImplementMembersAction
import com.jetbrains.swift.lang.generate.handlers.SwiftOverrideImplementContext
import com.jetbrains.swift.lang.generate.handlers.SwiftOverrideImplementHandler
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.psi.SwiftVisitor
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftType

class SwiftImplementMembersHighlightingVisitor(
  private val holder: AnnotationHolder
) : SwiftVisitor() {

  override fun visitTypeInheritanceClause(typeInheritanceClause: SwiftTypeInheritanceClause) {

    // Only clauses whose direct parent is a type declaration are checked.
    val typeDeclaration: SwiftTypeDeclaration = typeInheritanceClause.parent as? SwiftTypeDeclaration ?: return

    // Protocols themselves are never flagged.
    if (typeDeclaration.declarationKind == SwiftDeclarationKind.protocolDeclaration) return

    val context: SwiftOverrideImplementContext = SwiftOverrideImplementHandler.createContext(
      typeDeclaration,
      false,
      true
    ) ?: return
    context.evaluate()

    val missingCandidateCount = context.missingCandidateCount

    if (missingCandidateCount <= 0) return

    // The error is anchored on the IDENTIFIER child, else on the REFERENCE_TYPE_ELEMENT child;
    // with neither, nothing is reported.
    val identifierNode = typeDeclaration.node.findChildByType(SwiftParserTypes.IDENTIFIER)
                         ?: typeDeclaration.node.findChildByType(SwiftParserTypes.REFERENCE_TYPE_ELEMENT)
                         ?: return

    val protocolTypes: List<SwiftType> = typeInheritanceClause.getProtocolTypes()

    val typePresentableText: String = protocolTypes.joinToString(separator = ", ") {
      it.presentableText
    }

    // For example, with two protocols P and Q the message gets the plural descriptive text and "P,
    // Q"; with one it stays singular.
    val typeText: String = if (protocolTypes.size > 1) {
      StringUtil.pluralize(SwiftDeclarationKind.protocolDeclaration.descriptiveText)
    }
    else {
      SwiftDeclarationKind.protocolDeclaration.descriptiveText
    }

    val symbolText: String = context.symbol.presentableName

    val errorAnnotation: Annotation = holder.createErrorAnnotation(
      identifierNode,
      SwiftBundle.message("intention.implement.members.error", symbolText, typeText, typePresentableText)
    )
    errorAnnotation.registerFix(SwiftImplementMembersAction(missingCandidateCount))
  }
}

/**
 * Types that don't resolve to a symbol are dropped along with non-protocol types.
 */
private fun SwiftTypeInheritanceClause.getProtocolTypes(): List<SwiftType> =
  types.filter {
    SwiftTypeUtil.resolveClassTypeSymbol(it)?.declarationKind == SwiftDeclarationKind.protocolDeclaration
  }
