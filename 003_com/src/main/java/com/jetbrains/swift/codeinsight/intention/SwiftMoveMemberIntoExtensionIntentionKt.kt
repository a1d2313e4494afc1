/*
 * Carries out the move. It filters the requested members, builds an extension of their enclosing
 * type that holds them, deletes the originals, and inserts the extension after the outermost
 * containing type. It also decides when a selected nested type stands in for its parent.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftVirtualDocComment
import com.jetbrains.swift.symbols.SwiftMemberSymbol

private val helpId = "refactoring.extractMembersToExtension"

internal fun performRefactor(target: List<SwiftMemberDeclaration>, project: Project) {
    val members = allExtractableMembers(target, project).withDocComments()
    // The enclosing type comes from the first requested member, even if the filter dropped that
    // member.
    val enclosingType: SwiftTypeDeclaration = target.first().containingClass!!
    // Usages are qualified before the extension is built from members, so the moved code carries
    // the qualified references.
    enclosingType.addQualifiersToUsagesOfStaticMembersIn(members)
    val extension: SwiftTypeDeclaration = createExtensionDeclaration(enclosingType, members, project)
    members.forEach { it.delete() }
    // The last entry of containingTypeSequence is the outermost type, so members of Outer.Inner
    // land right after Outer.
    val anchor = enclosingType.containingTypeSequence.last() as SwiftTypeDeclaration
    anchor.parent.addAfter(extension, anchor)
}

internal fun createExtensionDeclaration(
    typeDeclaration: SwiftTypeDeclaration,
    members: List<PsiElement>,
    project: Project
): SwiftTypeDeclaration {
    val factory = SwiftPsiElementFactory.getInstance(project)
    return factory.createExtensionDeclaration(
        name = typeDeclaration.swiftSymbol
            ?.getQualifiedNameWithoutModule(project)
            ?.let { SwiftNameUtil.escapeQualifiedTypeName(it.toString()) }
            ?.toString()
            .orEmpty(),
        whereClause = (typeDeclaration as? SwiftExtensionDeclaration)?.requirementClause,
        protocolConformances = listOf(),
        members = members.flatMap { (it as? SwiftVirtualDocComment)?.comments ?: listOf(it) },
        context = typeDeclaration.containingFile
    )
}

/**
 * With a caret on nested Inner inside non-extension Outer, Outer is returned so that Inner itself
 * becomes a movable member; otherwise this type is kept.
 */
internal fun SwiftTypeDeclaration.takeParentIfSelectedNestedType(carets: List<Caret>): SwiftTypeDeclaration? {
    (parent as? SwiftTypeDeclaration)
        ?.takeIf { it !is SwiftExtensionDeclaration }
        ?.let {
            if (carets.any { caret -> caret.isOn(this) }) return it
        }
    return this
}

private fun allExtractableMembers(
    members: List<SwiftMemberDeclaration>,
    project: Project
): List<SwiftMemberDeclaration> {
    return members.filter { it.isExtractable() }
        .filter {
            val member: SwiftMemberSymbol? = when (it) {
                is SwiftCallableDeclaration<*> -> it.swiftSymbol
                is SwiftVariableDeclaration -> it.getSymbolIfSingleVarOrNull()
                is SwiftTypeAliasDeclaration -> it.swiftSymbol
                is SwiftTypeDeclaration -> it.swiftSymbol
                else -> null
            }
            // A member is kept only if it has a symbol (a variable declaration only when it
            // declares a single variable). It must also either stay overridable after extraction
            // or have no overrides.
            member != null && (member.canStillBeOverridenAfterExtraction(project) || !member.hasAnyOverridesIn(project))
        }
}
