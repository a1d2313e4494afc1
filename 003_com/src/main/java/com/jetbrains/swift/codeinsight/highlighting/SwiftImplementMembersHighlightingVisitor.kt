/*
 * Flags a non-protocol type declaration whose inheritance clause leaves protocol requirements
 * unimplemented, and attaches a quick fix that implements them. The visitor reacts only to
 * inheritance clauses and climbs to the declaration that owns the clause. It asks
 * SwiftImplementMembersActionHandler how many members are missing. When that count is positive, it
 * appends one highlight on the type's name to the holder the caller supplied.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftImplementMembersAction
import com.jetbrains.swift.lang.generate.handlers.SwiftImplementMembersActionHandler
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.psi.SwiftVisitor
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftType

class SwiftImplementMembersHighlightingVisitor(private val holder: MutableList<in HighlightInfo>) : SwiftVisitor() {
    override fun visitTypeInheritanceClause(typeInheritanceClause: SwiftTypeInheritanceClause) {
        // Clauses that are not owned directly by a type declaration are skipped.
        val typeDeclaration = (typeInheritanceClause.parent as? SwiftTypeDeclaration) ?: return
        if (typeDeclaration.declarationKind === SwiftDeclarationKind.protocolDeclaration) {
            return
        }

        val missingMembersNumber = SwiftImplementMembersActionHandler.getNumberOfMissingMembers(typeDeclaration)
        if (missingMembersNumber > 0) {
            // The highlight range falls back from the name IDENTIFIER to a REFERENCE_TYPE_ELEMENT
            // child; with neither present, nothing is reported.
            val nameIdentifier = typeDeclaration.node.findChildByType(SwiftParserTypes.IDENTIFIER)
                ?: typeDeclaration.node.findChildByType(SwiftParserTypes.REFERENCE_TYPE_ELEMENT) ?: return
            val protocols = getProtocolTypes(typeInheritanceClause)
            val protocolsPresentableText = protocols.joinToString(", ") { it.presentableText }
            // With two conforming types, say A and B, the message uses the pluralized descriptive
            // text and lists them as "A, B".
            val protocolDescriptiveTextPluralized = if (protocols.size > 1) {
                StringUtil.pluralize(SwiftDeclarationKind.protocolDeclaration.descriptiveText)
            } else {
                SwiftDeclarationKind.protocolDeclaration.descriptiveText
            }
            // Severity is ERROR in internal mode and INFORMATION otherwise; because of the !! on
            // swiftSymbol, a declaration without a symbol throws here.
            val highlightBuilder = HighlightInfo
                .newHighlightInfo(if (ApplicationManager.getApplication().isInternal) HighlightInfoType.ERROR else HighlightInfoType.INFORMATION)
                .range(nameIdentifier)
                .description(
                    SwiftBundle.message(
                        "intention.implement.members.error",
                        typeDeclaration.swiftSymbol!!.presentableName,
                        protocolDescriptiveTextPluralized,
                        protocolsPresentableText
                    )
                )
            highlightBuilder
                .registerFix(SwiftImplementMembersAction(missingMembersNumber), null, null, null, null)
                .create()
                ?.let {
                    holder.add(it)
                }
        }
    }
}

/**
 * Keeps the clause types whose resolved class symbol is a protocol declaration; types that do not
 * resolve are dropped.
 */
private fun getProtocolTypes(typeInheritanceClause: SwiftTypeInheritanceClause): List<SwiftType> =
  typeInheritanceClause.types.filter {
    SwiftTypeUtil.resolveClassTypeSymbol(it)?.declarationKind == SwiftDeclarationKind.protocolDeclaration
  }
