/*
 * Declares the builder contract for Swift PSI nodes: each method returns a typed Swift PSI element
 * made from source text or from values already in hand, such as SwiftType, SwiftExpression or
 * SwiftDeclarationSpecifiers. Callers reach the implementation through getInstance, which looks it
 * up as a project service, so each project has one factory for all its callers. Many operations
 * come twice, once from text and once from a typed value. Some results feed other builders:
 * createModifierBlock and createImplicitGetterClause produce pieces that two
 * createVariableDeclaration overloads accept. Every method returns a non-null element except
 * createCodeBlockBody.
 */
package com.jetbrains.swift.psi

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.psi.impl.SwiftCodeFragment
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import org.jetbrains.annotations.NonNls

/**
 * Implementations are found through ServiceManager by this interface's class, so the service must
 * be registered under SwiftPsiElementFactory for getInstance to resolve it.
 */
interface SwiftPsiElementFactory {
    /**
     * Text-based form; the overload further down takes an already built SwiftTypeElement instead
     * of its text, with the same nullable context.
     */
    fun createTypeInheritanceClause(@NonNls typeElementText: String, context: PsiElement?): SwiftTypeInheritanceClause
    fun createDeclarationSpecifier(specifier: SwiftDeclarationSpecifiers): SwiftDeclarationSpecifier
    fun createVariableDeclaration(isLet: Boolean): SwiftVariableDeclaration
    /**
     * Same as the single-argument overload but with attributes, which may be null.
     */
    fun createVariableDeclaration(isLet: Boolean, attributes: SwiftAttributes?): SwiftVariableDeclaration
    fun createVariable(@NonNls name: String): SwiftVariable
    fun createGenericParameterClause(names: List<String>, context: PsiElement?): SwiftGenericParameterClause
    fun createStatement(@NonNls text: String): SwiftStatement
    /**
     * The overload above takes no context element; this one accepts a nullable one.
     */
    fun createStatement(@NonNls text: String, context: PsiElement?): SwiftStatement
    /**
     * Returns SwiftComplexOperatorExpression, the same type as createBinaryExpression and
     * createCastExpression, so all three results can be handled through one type.
     */
    fun createAssignment(reference: SwiftExpression, expression: SwiftExpression, context: PsiElement?): SwiftComplexOperatorExpression
    fun createIfStatement(context: PsiElement?): SwiftIfStatement
    fun createIfStatement(condition: SwiftCondition, context: PsiElement?): SwiftIfStatement
    fun createElseClause(context: PsiElement?): SwiftElseClause
    fun createConditionClause(context: PsiElement?): SwiftConditionClause
    fun createExpressionCondition(expression: SwiftExpression): SwiftExpressionCondition
    fun createGuardStatement(context: PsiElement?): SwiftGuardStatement
    fun createOperatorDeclaration(@NonNls name: String): SwiftOperatorDeclaration
    fun createOperator(@NonNls name: String): SwiftBinaryOperator
    fun createOperatorSign(@NonNls name: String): SwiftOperatorSign
    fun createExpression(@NonNls text: String, context: PsiElement?): SwiftExpression
    fun createLiteralExpression(@NonNls text: String, context: PsiElement?): SwiftLiteralExpression
    fun createString(@NonNls text: String, isMultiline: Boolean, escapeLevel: Int, context: PsiElement?): SwiftString
    fun createTypeElement(@NonNls text: String, context: PsiElement?): SwiftTypeElement
    fun createParameterTypeElement(@NonNls text: String, context: PsiElement?): SwiftTypeElement
    /**
     * formatToCodestyle is an explicit flag here, as in both code-fragment builders below, so the
     * caller chooses it per call.
     */
    fun createReferenceExpressionFromText(@NonNls name: String, context: PsiElement?, formatToCodestyle: Boolean): SwiftReferenceExpression
    /**
     * Argument labels come as SwiftFunctionDomainType.ParameterItem values rather than plain
     * strings.
     */
    fun createReferenceExpression(@NonNls name: String, argumentLabels: List<SwiftFunctionDomainType.ParameterItem>, context: PsiElement?): SwiftReferenceExpression
    fun createEmptyExpression(context: PsiElement?): SwiftEmptyExpression
    fun createEmptyPattern(context: PsiElement?): SwiftEmptyPattern
    /**
     * Takes no context; the overload further down takes the same kind and expression plus a
     * nullable context.
     */
    fun createTryExpression(kind: SwiftTryKind, expression: SwiftExpression): SwiftExpression
    fun createTryOperator(kind: SwiftTryKind): SwiftTryOperator
    fun createArrayDictionaryExpression(context: PsiElement?): SwiftArrayDictionaryExpression
    fun createDictionaryItem(keyExpression: SwiftExpression, valueExpression: SwiftExpression?): SwiftDictionaryItem
    fun createParenthesizedExpression(expression: SwiftExpression): SwiftParenthesizedExpression
    fun createComplexOperatorExpression(context: PsiElement?): SwiftComplexOperatorExpression
    /**
     * Built from two existing non-null elements instead of from text or a context.
     */
    fun createComplexOperatorExpression(firstChild: PsiElement, lastChild: PsiElement): SwiftComplexOperatorExpression
    fun createBinaryExpression(left: SwiftExpression, @NonNls operator: String, right: SwiftExpression, context: PsiElement?): SwiftComplexOperatorExpression
    /**
     * Both code-fragment builders return SwiftCodeFragment and take the same physical and
     * formatToCodestyle flags; typeCodeFragment below is the counterpart for type text.
     */
    fun expressionOrStatementsCodeFragment(@NonNls text: String, context: PsiElement?, physical: Boolean, formatToCodestyle: Boolean): SwiftCodeFragment
    fun typeCodeFragment(@NonNls text: String, context: PsiElement?, physical: Boolean, formatToCodestyle: Boolean): SwiftCodeFragment
    fun createThrowsClause(throwKind: SwiftCallableSymbol.ThrowKind): SwiftThrowsClause
    fun createFunction(@NonNls text: String): SwiftFunctionDeclaration
    fun createFunction(@NonNls text: String, context: PsiElement?): SwiftFunctionDeclaration
    fun createInitializerDeclaration(@NonNls text: String, context: PsiElement?): SwiftInitializerDeclaration
    fun createParameter(@NonNls name: String, typeElementText: String?): SwiftParameter
    fun createFunctionResult(@NonNls typeSpec: String): SwiftFunctionResult
    /**
     * Unlike most builders here, context is non-null for this void-return form, while the
     * expression form below takes no context at all.
     */
    fun createReturnVoidStatement(context: PsiElement): SwiftReturnStatement
    fun createReturnStatement(expression: SwiftExpression): SwiftReturnStatement
    fun createAvailabilityArgument(@NonNls text: String): SwiftAvailabilityArgument
    fun createAttributes(@NonNls text: String): SwiftAttributes
    fun createParameterClause(@NonNls text: String, context: PsiElement?): SwiftParameterClause
    fun createInitializer(@NonNls text: String): SwiftInitializer
    fun createComment(@NonNls text: String): PsiComment
    fun createEnumCaseClause(@NonNls text: String, context: PsiElement?): SwiftEnumCaseClause
    fun createCodeBlock(context: PsiElement?): SwiftCodeBlock
    fun createNameIdentifier(@NonNls text: String, context: PsiElement?): PsiElement
    fun createTrailingClosure(@NonNls label: String?, context: PsiElement?): SwiftTrailingClosureArgument
    fun createCallExpression(invokedExpression: SwiftExpression): SwiftCallExpression

    fun createArgument(@NonNls label: String?, context: PsiElement?): SwiftArgument
    fun createArgumentList(context: PsiElement?): SwiftArgumentList

    companion object {
        @JvmStatic fun getInstance(project: Project): SwiftPsiElementFactory {
            return ServiceManager.getService(project, SwiftPsiElementFactory::class.java)
        }

        /**
         * Reads the element's project and delegates, so it returns the same instance as
         * getInstance(context.project).
         */
        @JvmStatic fun getInstance(context: PsiElement): SwiftPsiElementFactory {
            return getInstance(context.project)
        }
    }
    fun createTypeInheritanceClause(typeElement: SwiftTypeElement, context: PsiElement?): SwiftTypeInheritanceClause
    /**
     * Unlike the isLet-only overloads, this one and the next two take a name and require a
     * non-null context; here both type and rhs may be null.
     */
    fun createVariableDeclaration(isLet: Boolean, name: String, type: SwiftType?, rhs: SwiftExpression?, context: PsiElement): SwiftVariableDeclaration
    /**
     * Accepts a SwiftModifierBlock of the kind createModifierBlock builds from text; type is
     * non-null here.
     */
    fun createVariableDeclaration(name: String, type: SwiftType, modifierBlock: SwiftModifierBlock, context: PsiElement): SwiftVariableDeclaration
    /**
     * Accepts a SwiftImplicitGetterClause of the kind createImplicitGetterClause returns; type is
     * again non-null.
     */
    fun createVariableDeclaration(name: String, type: SwiftType, implicitGetterClause: SwiftImplicitGetterClause, context: PsiElement): SwiftVariableDeclaration
    fun createBreakStatement(label: String?, context: PsiElement?): SwiftBreakStatement
    fun createWhileStatement(condition: SwiftCondition, context: PsiElement?): SwiftWhileStatement
    fun createDoCatchStatement(withCatch: Boolean, context: PsiElement?): SwiftDoCatchStatement
    fun createLabeledStatement(statement: SwiftStatement, label: String, context: PsiElement?): SwiftLabeledStatement
    fun createOptionalBindingVariable(name: String, expression: SwiftExpression): SwiftOptionalBindingVariable
    /**
     * Neither this nor createNilExpression takes any argument.
     */
    fun createVoidExpression(): SwiftExpression
    fun createNilExpression(): SwiftLiteralExpression
    /**
     * Typed counterpart of createTypeElement(text, context); here the context is required.
     */
    fun createTypeElement(type: SwiftType, context: PsiElement): SwiftTypeElement
    fun createTypeReferenceExpression(type: SwiftType, context: PsiElement): SwiftReferenceExpression
    fun createAwaitExpression(expression: SwiftExpression, context: PsiElement?): SwiftExpression
    /**
     * Same inputs as the context-free createTryExpression above plus a nullable context;
     * createAwaitExpression has the same shape.
     */
    fun createTryExpression(kind: SwiftTryKind, expression: SwiftExpression, context: PsiElement?): SwiftExpression
    fun createCastExpression(left: SwiftExpression, right: SwiftType, context: PsiElement): SwiftComplexOperatorExpression
    fun createAsyncThrowsClause(asyncThrowsKind: SwiftAsyncThrowsKind): SwiftAsyncThrowsClause
    /**
     * Takes a name and an optional result SwiftType rather than full declaration text, and
     * requires a context.
     */
    fun createFunction(name: String, returnType: SwiftType?, context: PsiElement): SwiftFunctionDeclaration
    fun createClosureExpression(type: SwiftFunctionType, context: PsiElement): SwiftClosureExpression
    fun createInitializerDeclaration(context: PsiElement?): SwiftInitializerDeclaration
    fun createFunctionResult(type: SwiftType, context: PsiElement): SwiftFunctionResult
    fun createInitializer(expression: SwiftExpression): SwiftInitializer
    /**
     * The only builder in this interface with a nullable result, so callers must check for null
     * before using the code block.
     */
    fun createCodeBlockBody(body: String, context: PsiElement?): SwiftCodeBlock?
    fun createCommentIdentifier(text: String): PsiElement
    /**
     * externalParameterNames and disambiguationSuffix are both nullable, so a caller may pass just
     * the name.
     */
    fun createDoccIdentifier(@NonNls name: String, externalParameterNames: Sequence<String>?, disambiguationSuffix: String?): SwiftDoccSymbolIdentifier
    /**
     * The text, padding, element type and list item delimiter are all required and none may be
     * null.
     */
    fun createDocCommentParameterItem(text: String, padding: String, commentType: IElementType, listItemDelimiter: String): PsiElement
    fun createTypeDeclaration(name: String, kind: SwiftDeclarationKind, context: PsiElement?): SwiftTypeDeclaration
    /**
     * Same as the overload above plus the SwiftDeclarationSpecifiers to apply to the new type.
     */
    fun createTypeDeclaration(declarationSpecifiers: SwiftDeclarationSpecifiers, name: String, kind: SwiftDeclarationKind, context: PsiElement?): SwiftTypeDeclaration
    /**
     * The where clause may be null; the signature does not rule out empty conformance or member
     * lists.
     */
    fun createExtensionDeclaration(name: String, whereClause: SwiftRequirementClause?, protocolConformances: List<SwiftReferenceTypeElement>, members: List<PsiElement>, context: PsiElement?): SwiftExtensionDeclaration
    /**
     * Takes three built expressions and no context, unlike createQualifiedExpression below, which
     * takes two strings and a nullable context and returns the broader SwiftPsiElement type.
     */
    fun createTernary(condition: SwiftExpression, whenTrue: SwiftExpression, whenFalse: SwiftExpression): SwiftExpression
    fun createQualifiedExpression(qualifier: String, rightPart: String, context: PsiElement?): SwiftPsiElement
    fun createModifierBlock(text: String): SwiftModifierBlock
    fun createImplicitGetterClause(): SwiftImplicitGetterClause
}
