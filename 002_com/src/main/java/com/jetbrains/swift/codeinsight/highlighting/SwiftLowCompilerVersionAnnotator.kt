/*
 * Flags Swift constructs that the compiler version set for an element's context does not support,
 * and reports each one as an error annotation. The annotator passes each Swift element to a new
 * visitor. Each visit override decides whether its element uses a version-gated construct. If so,
 * it passes the element, a feature description and a minimum major/minor version to
 * handleLowCompilerVersion, which looks up that element's version and annotates when it is lower.
 * Requirement clauses and condition clauses compare against 3.0 themselves and report placement
 * errors instead of the generic unsupported-feature message.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftArgumentName
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration
import com.jetbrains.swift.psi.SwiftAvailabilityCondition
import com.jetbrains.swift.psi.SwiftConditionClause
import com.jetbrains.swift.psi.SwiftDirectiveLangVersion
import com.jetbrains.swift.psi.SwiftExpressionCondition
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftGenericParameterClause
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftKeyPathExpression
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftRequirementClause
import com.jetbrains.swift.psi.SwiftSelectorExpression
import com.jetbrains.swift.psi.SwiftTupleTypeItem
import com.jetbrains.swift.psi.SwiftVisitor
import org.jetbrains.annotations.PropertyKey

class SwiftLowCompilerVersionAnnotator : Annotator {
    override fun annotate(element: PsiElement, holder: AnnotationHolder) {
        // Elements of other languages are skipped. A new visitor is built for each element, so the
        // global version is read again on every call.
        if (element.language == SwiftLanguage.INSTANCE) {
            element.accept(HighlightingVisitor(holder))
        }
    }

    private class HighlightingVisitor(private val myHolder: AnnotationHolder) : SwiftVisitor() {
        /**
         * Read once from the global settings when the visitor is built. No check uses it; each
         * check asks for the version of its element.
         */
        private val myVersion = SwiftCompilerSettings.getSwiftVersion()

        override fun visitAssociatedTypeDeclaration(o: SwiftAssociatedTypeDeclaration) {
            // Only declarations with an ASSOCIATEDTYPE child node are checked, with a minimum of
            // 2.2.
            val associatedTypeNode = o.node.findChildByType(SwiftParserTypes.ASSOCIATEDTYPE)
            if (associatedTypeNode != null) {
                handleLowCompilerVersion(o,
                                         SwiftBundle.message("associatedtype.declarations"),
                                         2,
                                         2)
            }
        }

        override fun visitSelectorExpression(o: SwiftSelectorExpression) {
            handleLowCompilerVersion(o, SwiftBundle.message("selector.expressions"),
                                     2, 2)
        }

        override fun visitKeyPathExpression(o: SwiftKeyPathExpression) {
            handleLowCompilerVersion(o, SwiftBundle.message("selector.key.path"),
                                     3, 0)
        }

        /**
         * Two independent checks run here. An expression with argument labels and a keyword name
         * gets two annotations: one on the whole expression and one on its name element.
         */
        override fun visitReferenceExpression(o: SwiftReferenceExpression) {
            if (o.argumentLabelList.isNotEmpty()) {
                handleLowCompilerVersion(o, SwiftBundle.message("function.references.with.arg.labels"),
                                         2, 2)
            }

            val nameElement = o.nameElement
            if (nameElement != null) {
                val type = nameElement.node.elementType
                // Keywords used as member names need 3.0, and the error is placed on the name
                // element rather than on the whole reference.
                if (SwiftTokenTypes.KEYWORDS_ALLOWED_AS_MEMBER_NAMES.contains(type)) {
                    handleLowCompilerVersion(nameElement, SwiftBundle.message("keyword.as.member.names"), 3, 0)
                }
            }
        }

        override fun visitImplicitMemberExpression(o: SwiftImplicitMemberExpression) {
            val nameElement = o.nameElement ?: return
            // A missing name ends the check. Any name token other than a plain identifier counts
            // as a keyword used as a member name.
            if (nameElement.node.elementType != SwiftParserTypes.IDENTIFIER) {
                handleLowCompilerVersion(nameElement, SwiftBundle.message("keyword.as.member.names"), 3, 0)
            }
        }

        override fun visitDirectiveLangVersion(o: SwiftDirectiveLangVersion) {
            handleLowCompilerVersion(o, SwiftBundle.message("lang.version.directive.conditions"),
                                     2, 2)
        }

        override fun visitLiteralExpression(o: SwiftLiteralExpression) {
            val literalText = o.text
            // Both conditions must hold: a MAGIC_LITERALS child and text beginning with "#". The
            // literal's own text is inserted into the feature description.
            if (o.node.findChildByType(SwiftTokenTypes.MAGIC_LITERALS) != null && literalText.startsWith("#")) {
                handleLowCompilerVersion(o, SwiftBundle.message("feature.literal", literalText), 2, 2)
            }
        }

        override fun visitArgumentName(o: SwiftArgumentName) {
            checkNamedElement(o.nameElement)
        }

        override fun visitTupleTypeItem(o: SwiftTupleTypeItem) {
            checkNamedElement(o.nameIdentifier)
        }

        override fun visitIdentifierPattern(o: SwiftIdentifierPattern) {
            checkNamedElement(o.nameIdentifier)
        }

        override fun visitRequirementClause(o: SwiftRequirementClause) {
            val currentVersion = SwiftCompilerSettings.getSwiftVersion(SwiftContext.of(o))

            // where clause in extension
            val parent = o.parent
            // A where clause attached directly to an extension is never reported, whatever the
            // version.
            if (parent is SwiftExtensionDeclaration)
                return

            // Outside a generic parameter clause, a requirement clause is reported only when the
            // version is below 3.0.
            if (parent !is SwiftGenericParameterClause && currentVersion.lessThan(3, 0))
                myHolder.createErrorAnnotation(o, SwiftBundle.message("where.clause.should.be.placed.inside"))
        }

        /**
         * An expression condition may come first, or second when it directly follows an
         * availability condition. Below 3.0, any other expression condition is reported. Example:
         * for [availability, expression, expression], index 1 passes because the previous
         * condition was an availability condition, and index 2 is reported.
         */
        override fun visitConditionClause(o: SwiftConditionClause) {
            var i = 0
            var lastIsAvailability = false
            for (condition in o.conditionList) {
                if (condition is SwiftExpressionCondition) {
                    if (i != 0 && (i != 1 || !lastIsAvailability)) {
                        if (SwiftCompilerSettings.getSwiftVersion(SwiftContext.of(o)).lessThan(3, 0)) {
                            myHolder.createErrorAnnotation(condition,
                                                           "expression conditions should be placed under where clause")
                        }
                    }
                }
                // This is set after each condition is checked, so when the next condition is
                // examined it describes the one before it.
                lastIsAvailability = condition is SwiftAvailabilityCondition
                i++
            }
        }

        /**
         * A null element is ignored. A name token that is not a plain identifier is treated as a
         * keyword used as an argument name, which needs 2.2.
         */
        private fun checkNamedElement(element: PsiElement?) {
            if (element != null && element.node.elementType != SwiftParserTypes.IDENTIFIER) {
                handleLowCompilerVersion(element, SwiftBundle.message("keyword.as.arg.names"),
                                         2, 2)
            }
        }

        private fun handleLowCompilerVersion(element: PsiElement,
                                             @PropertyKey(resourceBundle = "com.jetbrains.swift.SwiftBundle") feature: String,
                                             major: Int,
                                             minor: Int) {
            // The version is taken from the element's own context, so elements in different
            // contexts can be judged against different versions.
            val currentVersion = SwiftCompilerSettings.getSwiftVersion(SwiftContext.of(element))
            // If lessThan reports the current version below major.minor, the error message names
            // the feature and the current major and minor numbers.
            if (currentVersion.lessThan(major, minor)) {
                myHolder.createErrorAnnotation(element, SwiftBundle.message("feature.are.not.supported.at.version",
                                                                            feature,
                                                                            currentVersion.major,
                                                                            currentVersion.minor))
            }
        }
    }
}
