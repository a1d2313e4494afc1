/*
 * Gives Swift literal expressions their type, token classification, references and
 * language-injection support. getElementType reads the literal token and treats `1.5` as a float.
 * getNominalType turns that token into a default type (Int, Double, String, Bool, or NIL for nil).
 * inferType keeps that default when the context accepts it. Otherwise it asks the recursive
 * generic inference to pick a type conforming to the matching literal protocol, trying each
 * candidate protocol in turn. The companion maps tokens to type names and type names to protocol
 * names, and decides when the nominal type must be kept as is.
 */
package com.jetbrains.swift.psi.impl.expression.literal

import com.intellij.lang.ASTNode
import com.intellij.psi.ContributedReferenceHost
import com.intellij.psi.ElementManipulators
import com.intellij.psi.LiteralTextEscaper
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceService
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.codeinsight.resolve.recursive.TooComplexInferenceException
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.impl.SwiftLiteralTextEscaper
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import java.util.regex.Pattern

abstract class SwiftLiteralExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftLiteralExpression, ContributedReferenceHost {

    /**
     * Returns null when the node has no literal token child; getNominalType and
     * getExpressibleByLiteralTypeName both rely on the token type returned here.
     */
    override fun getElementType(): IElementType? {
        val literal = node.findChildByType(SwiftTokenTypes.LITERALS) ?: return null
        val type = literal.elementType
        // A decimal literal followed by `.` and another decimal literal is a floating point literal
        if (type == SwiftParserTypes.DECIMAL_LITERAL) {
            val next = literal.treeNext
            if (next != null && next.elementType == SwiftParserTypes.DOT) {
                val next2 = next.treeNext
                if (next2 != null && next2.elementType == SwiftParserTypes.DECIMAL_LITERAL) {
                    return SwiftParserTypes.FLOATING_POINT_LITERAL_DEC
                }
            }
        }
        return type
    }

    /**
     * nil has no nominal type to accept, so it skips the direct check and goes straight to
     * protocol inference. If either step gives up with TooComplexInferenceException, the nominal
     * type is returned.
     */
    override fun inferType(): SwiftType {
        val nominalType = getNominalType()
        try {
            if (nominalType !== SwiftType.NIL && isNominalTypeExpected(this, nominalType)) return nominalType
            return doInferLiteralType(nominalType)
        } catch (e: TooComplexInferenceException) {
            return nominalType
        }
    }

    /**
     * Candidates are tried in list order and the first non-null result wins. If every candidate
     * fails, or the list is empty, the nominal type is returned.
     */
    private fun doInferLiteralType(nominalType: SwiftType): SwiftType {
        val expressibleByLiteralTypes = buildExpressibleByLiteralType()
        for (expressibleByLiteralType in expressibleByLiteralTypes) {
            val value = ExpectedTypeGenericVariableValue(expressibleByLiteralType, this)
            val result = symbolsManager.resolveContext.tryRecursiveGenericInference(this, value, CacheKind.Type, project) as SwiftType?
            if (result != null) {
                return result
            }
        }
        return nominalType
    }

    /**
     * For example, DECIMAL_LITERAL gives Int and `1.5` gives Double, while an expression with no
     * literal token gives UNKNOWN.
     */
    override fun getNominalType(): SwiftType {
        val elementType = getElementType()
        if (elementType == null) {
            return SwiftType.UNKNOWN
        }
        return if (elementType == SwiftParserTypes.NIL) {
            SwiftType.NIL
        }
        else createType(getTypeName(elementType))
    }

    /**
     * Any literal token added to the parser needs an entry in NAMES; an unmapped one is logged and
     * ends in AssertionError.
     */
    private fun getTypeName(elementType: IElementType): QualifiedName {
        val name = NAMES.get(elementType)
        if (name == null) {
            OCLog.LOG.error("element not mapped to type: " + elementType)
            throw AssertionError()
        }
        return name
    }

    private fun buildExpressibleByLiteralType(): List<SwiftClassType> = getExpressibleByLiteralTypeName().map { createType(it) }

    /**
     * For a STRING token, the first child is assumed to be a SwiftString. Pattern.matches must
     * match the whole content, so only content that is exactly one non-whitespace character, such
     * as `"a"`, also gets the unicode-scalar protocol; `"ab"` or `" "` get just the two others.
     * Other tokens go from token to type name to protocol, and listOfNotNull drops any type with
     * no protocol.
     */
    private fun getExpressibleByLiteralTypeName(): List<QualifiedName> {
        val elementType = getElementType() ?: return emptyList()
        if (elementType == SwiftParserTypes.NIL) {
            return listOf(SwiftCommonClassNames.swiftExpressibleByNilLiteral)
        }
        if (elementType == SwiftParserTypes.STRING) {
            val string = firstChild as SwiftString
            if (string.isInterpolation) {
                return listOf(SwiftCommonClassNames.swiftExpressibleByStringInterpolation)
            }
            return if (Pattern.matches("\\S", string.content)) {
                listOf(
                        SwiftCommonClassNames.swiftExpressibleByUnicodeScalarLiteral,
                        SwiftCommonClassNames.swiftExpressibleByExtendedGraphemeClusterLiteral,
                        SwiftCommonClassNames.swiftExpressibleByStringLiteral
                )
            }
            else listOf(
                    SwiftCommonClassNames.swiftExpressibleByExtendedGraphemeClusterLiteral,
                    SwiftCommonClassNames.swiftExpressibleByStringLiteral
            )
        }
        return listOfNotNull(EXPRESSIBLE_BY_NAMES[getTypeName(elementType)])
    }

    /**
     * The type is created in this element's own context, so the names resolve where the literal
     * stands.
     */
    private fun createType(qname: QualifiedName): SwiftClassType {
        return SwiftTypeFactory.getInstance().createClassType(qname, SwiftContext.of(this))
    }

    /**
     * Only references from contributors registered with PsiReferenceService are returned.
     */
    override fun getReferences(): Array<PsiReference> {
        return PsiReferenceService.getService().getContributedReferences(this)
    }

    /**
     * The literal can host injected language text only when getString() returns non-null.
     */
    override fun isValidHost(): Boolean {
        return getString() != null
    }

    /**
     * Edits are passed to the element manipulator registered for this element class, and the
     * result is cast back to an injection host.
     */
    override fun updateText(text: String): PsiLanguageInjectionHost {
        return ElementManipulators.handleContentChange(this, text) as PsiLanguageInjectionHost
    }

    override fun createLiteralTextEscaper(): LiteralTextEscaper<out PsiLanguageInjectionHost> {
        return SwiftLiteralTextEscaper(this)
    }

    companion object {
        /**
         * Returns true without running inference when the expression is in a nominal position.
         * Otherwise a non-null result from NominalTypeValue's inference means the nominal type
         * fits; TooComplexInferenceException propagates to the caller.
         */
        @Throws(TooComplexInferenceException::class)
        fun isNominalTypeExpected(expression: SwiftExpression, nominalType: SwiftType): Boolean {
            if (isInNominalTypePosition(expression)) {
                return true
            }
            return expression.symbolsManager.resolveContext.tryRecursiveGenericInference(expression, NominalTypeValue(expression, nominalType), CacheKind.Type, expression.project) != null
        }

        /**
         * True when the literal is the qualifier of a member reference, the callee of a call, or
         * the base of a subscript, so its own nominal type is used.
         */
        private fun isInNominalTypePosition(expression: SwiftExpression): Boolean {
            val parent = expression.parent
            return parent is SwiftReferenceExpression && parent.qualifier === expression ||
                    parent is SwiftCallExpression && parent.invokedExpression === expression ||
                    parent is SwiftSubscriptExpression && parent.invokedExpression === expression
        }

        /**
         * Both float token forms map to Double; FILE, FILE_PATH, FILE_ID and FUNCTION map to
         * String, and LINE and COLUMN map to Int.
         */
        private val NAMES: Map<IElementType, QualifiedName> = mapOf(
                SwiftParserTypes.FLOATING_POINT_LITERAL_DEC to SwiftCommonClassNames.swiftDouble,
                SwiftParserTypes.FLOATING_POINT_LITERAL_HEX to SwiftCommonClassNames.swiftDouble,
                SwiftParserTypes.BINARY_LITERAL to SwiftCommonClassNames.swiftInt,
                SwiftParserTypes.OCTAL_LITERAL to SwiftCommonClassNames.swiftInt,
                SwiftParserTypes.DECIMAL_LITERAL to SwiftCommonClassNames.swiftInt,
                SwiftParserTypes.HEXADECIMAL_LITERAL to SwiftCommonClassNames.swiftInt,
                SwiftParserTypes.STRING to SwiftCommonClassNames.swiftString,
                SwiftParserTypes.TRUE to SwiftCommonClassNames.swiftBool,
                SwiftParserTypes.FALSE to SwiftCommonClassNames.swiftBool,
                SwiftParserTypes.FILE to SwiftCommonClassNames.swiftString,
                SwiftParserTypes.FILE_PATH to SwiftCommonClassNames.swiftString,
                SwiftParserTypes.FILE_ID to SwiftCommonClassNames.swiftString,
                SwiftParserTypes.LINE to SwiftCommonClassNames.swiftInt,
                SwiftParserTypes.COLUMN to SwiftCommonClassNames.swiftInt,
                SwiftParserTypes.FUNCTION to SwiftCommonClassNames.swiftString)

        /**
         * Keyed by type name, not token, so every Int-typed token (binary, octal, decimal,
         * hexadecimal, LINE, COLUMN) gets the integer-literal protocol, and FILE or FUNCTION get
         * the string-literal protocol.
         */
        private val EXPRESSIBLE_BY_NAMES: Map<QualifiedName, QualifiedName> = mapOf(
                SwiftCommonClassNames.swiftString to SwiftCommonClassNames.swiftExpressibleByStringLiteral,
                SwiftCommonClassNames.swiftInt to SwiftCommonClassNames.swiftExpressibleByIntegerLiteral,
                SwiftCommonClassNames.swiftDouble to SwiftCommonClassNames.swiftExpressibleByFloatLiteral,
                SwiftCommonClassNames.swiftBool to SwiftCommonClassNames.swiftExpressibleByBooleanLiteral)
    }
}
