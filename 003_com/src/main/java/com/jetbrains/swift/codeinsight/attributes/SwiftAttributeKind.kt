/*
 * Guesses, from a PSI element, which kind of Swift construct an attribute at that spot would
 * attach to. findKindForPlace takes one of two routes. When the place sits inside an attribute, it
 * inspects the tree around the first attribute of that run. Otherwise it looks at the element that
 * follows the place or its expression parent. In both routes a recognised declaration wins; then
 * enclosing switch cases, parameters, inheritance clauses and type elements are tried, with
 * parse-error leaves examined so incomplete code still gets a kind.
 */
package com.jetbrains.swift.codeinsight.attributes

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftActorDeclaration
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftFunctionTypeElement
import com.jetbrains.swift.psi.SwiftImportDeclaration
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftProtocolDeclaration
import com.jetbrains.swift.psi.SwiftStructDeclaration
import com.jetbrains.swift.psi.SwiftSwitchCase
import com.jetbrains.swift.psi.SwiftTupleTypeItem
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftTypeAnnotation
import com.jetbrains.swift.psi.SwiftTypeAssignment
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

/**
 * A guess on the kind of declaration to which an attribute would apply.
 */
enum class SwiftAttributeKind {
    SWITCH,
    TYPE,
    PARAMETER,
    PARAMETER_TYPE, // type annotation of a parameter
    SUPER_TYPE,
    CLASS_DECL,
    STRUCT_DECL,
    ENUM_DECL,
    PROTOCOL_DECL,
    ACTOR_DECL,
    FUNCTION_DECL, // global function
    METHOD_DECL, // member function
    PROPERTY_DECL, // global or member variable or property
    IMPORT,
    /**
     * Fallback returned when none of the tree rules in findKindForPlace match.
     */
    OTHER;

    companion object {
        @JvmStatic
        fun findKindForPlace(place: PsiElement): SwiftAttributeKind {
            // Maps a declaration element to its kind, or null for anything else; functions split
            // into FUNCTION_DECL or METHOD_DECL on whether SwiftPsiUtil reports them as top level.
            fun kindForElement(element: PsiElement?): SwiftAttributeKind? = when (element) {
                is SwiftClassDeclaration -> CLASS_DECL
                is SwiftStructDeclaration -> STRUCT_DECL
                is SwiftEnumDeclaration -> ENUM_DECL
                is SwiftProtocolDeclaration -> PROTOCOL_DECL
                is SwiftActorDeclaration -> ACTOR_DECL
                is SwiftFunctionDeclaration ->
                    if (SwiftPsiUtil.isTopLevel(element)) FUNCTION_DECL else METHOD_DECL
                is SwiftImportDeclaration -> IMPORT
                is SwiftVariableDeclaration -> PROPERTY_DECL
                else -> null
            }

            // walks back over the preceding attributes to the first one of the list
            fun firstAttribute(attribute: SwiftAttribute): SwiftAttribute =
                generateSequence(attribute) { PsiTreeUtil.skipWhitespacesAndCommentsBackward(it) as? SwiftAttribute }.last()

            // True only when the grandparent is an attributes holder whose list contains this very
            // attribute, so the attribute belongs to that holder rather than merely sitting
            // beneath it.
            fun appliesToPsiAncestor(attribute: SwiftAttribute): Boolean =
                (attribute.parent?.parent as? SwiftAttributesHolder)?.let { it.attributes.attributeList.contains(attribute) } == true

            // Inside an attribute the attribute's surroundings decide. Otherwise the element after
            // the place (for a type declaration parent) or after its expression parent is tested
            // as a declaration, and other parents skip that test.
            return when (val parent = place.parent) {
                is SwiftAttribute -> {
                    // Only the first attribute's neighbourhood is inspected, so every attribute in
                    // a run such as @a @b gets the same kind.
                    val attribute = firstAttribute(parent)
                    // A declaration holder wins; the non-null assertion below repeats this call,
                    // which has just returned non-null.
                    if (appliesToPsiAncestor(attribute) && kindForElement(attribute.parent?.parent) != null) {
                        kindForElement(attribute.parent?.parent)!!
                    } else {
                        val tree = attribute.parent?.parent
                        when {
                            tree is SwiftSwitchCase -> SWITCH
                            tree is SwiftParameter -> PARAMETER
                            tree?.parent is SwiftTypeInheritanceClause -> SUPER_TYPE
                            // A function type element three levels above the grandparent means the
                            // attribute sits on a parameter of a function type.
                            tree?.parent?.parent?.parent is SwiftFunctionTypeElement -> PARAMETER_TYPE
                            else -> {
                                // No enclosing construct matched, so the leaf just before the
                                // attribute is used instead; in unfinished code this may be an
                                // error element.
                                val prev = SwiftPsiUtil.getPrevNonWhitespaceOrCommentLeaf(attribute)
                                // An error leaf is classified by its parent, or else by the parent
                                // of the leaf before it: a type assignment gives TYPE and an
                                // inheritance clause gives SUPER_TYPE.
                                val errorKind = if (prev is PsiErrorElement) when (prev.parent) {
                                    is SwiftParameter -> PARAMETER_TYPE
                                    is SwiftTypeAnnotatedPattern, is SwiftVariable -> TYPE
                                    else -> when (SwiftPsiUtil.getPrevNonWhitespaceOrCommentLeaf(prev)?.parent) {
                                        is SwiftTypeAssignment -> TYPE
                                        is SwiftTypeInheritanceClause -> SUPER_TYPE
                                        else -> null
                                    }
                                } else null
                                // Without an error kind, a leaf whose parent is a type annotation
                                // gives TYPE, narrowed to PARAMETER_TYPE when that annotation
                                // belongs to a parameter.
                                errorKind ?: when {
                                    prev?.parent is SwiftTypeAnnotation -> when (prev?.parent?.parent) {
                                        is SwiftParameter -> PARAMETER_TYPE
                                        else -> TYPE
                                    }
                                    else -> OTHER
                                }
                            }
                        }
                    }
                }
                else -> when (val kind = kindForElement(
                    when (parent) {
                        is SwiftTypeDeclaration -> PsiTreeUtil.skipWhitespacesAndCommentsForward(place.nextSibling)
                        is SwiftExpression -> PsiTreeUtil.skipWhitespacesAndCommentsForward((parent as SwiftExpression).nextSibling)
                        else -> null
                    }
                )) {
                    // No declaration was found, so the grandparent and then the parent decide,
                    // following the same order as the attribute branch.
                    null -> when (parent?.parent) {
                        is SwiftSwitchCase -> SWITCH
                        is SwiftParameter -> PARAMETER
                        is SwiftTypeInheritanceClause -> SUPER_TYPE
                        else -> when (parent) {
                            is SwiftTypeElement -> when (parent.parent) {
                                is SwiftTupleTypeItem -> {
                                    // In a tuple type item, an error leaf right after the type,
                                    // followed by a leaf whose grandparent is a function type
                                    // element, marks a parameter type in code that does not parse
                                    // yet.
                                    val err = SwiftPsiUtil.getNextLeaf(parent) as? PsiErrorElement
                                    when (err?.let { SwiftPsiUtil.getNextNonWhitespaceOrCommentLeaf(it) }?.parent?.parent) {
                                        is SwiftFunctionTypeElement ->
                                            PARAMETER_TYPE
                                        else -> when (parent.parent?.parent) {
                                            is SwiftParameter -> PARAMETER_TYPE
                                            else -> TYPE
                                        }
                                    }
                                }
                                else -> when (parent.parent?.parent) {
                                    is SwiftParameter -> PARAMETER_TYPE
                                    else -> TYPE
                                }
                            }
                            else -> OTHER
                        }
                    }
                    else -> kind
                }
            }
        }
    }
}
