/*
 * Turns Swift variable declarations, optional bindings, case and catch patterns and accessor
 * clauses into variable and parameter symbols, and hands each symbol to process. A VariableScope
 * fixes the attributes, declaration kind and constness for one declaration. Its inner Variable
 * adds the modifier info and scope offsets. The recursive pattern walkers pass a
 * SwiftVariableTypeInfo down through tuple, optional, value-binding, as and enum-case patterns,
 * wrapping it at each level. The topLevelVarsWithOmittedType list is shared by all pattern
 * initializers of one scope, so they must be handled in source order for "var a, b: Int" to give a
 * the type declared for b.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes.*
import com.jetbrains.swift.lexer.SwiftTokenTypes.IMPLICIT_PARAMETERS
import com.jetbrains.swift.lexer.SwiftTokenTypes.PATTERNS
import com.jetbrains.swift.lexer.SwiftTokenTypes.TYPE_ELEMENTS
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo
import com.jetbrains.swift.symbols.impl.SymbolProps
import com.jetbrains.swift.symbols.impl.parameter.SwiftInlineParameterSymbol
import com.jetbrains.swift.symbols.impl.variable.DefaultInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.EnumCaseParamsTypeInfo
import com.jetbrains.swift.symbols.impl.variable.LazyTypeAnnotationAndInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.OptionalTypeInfo
import com.jetbrains.swift.symbols.impl.variable.SingleItemTupleInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.SwiftGlobalVariableSymbolImpl
import com.jetbrains.swift.symbols.impl.variable.SwiftLocalVariableSymbolImpl
import com.jetbrains.swift.symbols.impl.variable.SwiftPropertySymbolImpl
import com.jetbrains.swift.symbols.impl.variable.SwiftVariableSymbolImpl
import com.jetbrains.swift.symbols.impl.variable.TupleInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo
import com.jetbrains.swift.symbols.impl.variable.WeakTypeInfo

class VariableScope<T> internal constructor(
        builder: SwiftSymbolBuilderState<T>,
        private val attributes: SwiftAttributesInfo,
        private val kind: SwiftDeclarationKind,
        private val isConstant: Boolean) : SwiftSymbolBuilderBase<T>(builder) {

    companion object {
        /**
         * Entry point for a whole VARIABLE_DECLARATION node. Constness comes from whether the node
         * has a LET child, so a var declaration builds non-constant symbols.
         */
        fun <T, R> SwiftSymbolBuilderBase<T>.withVariableScope(varDecl: T, declarationKind: SwiftDeclarationKind, block: VariableScope<T>.() -> R): R {
            varDecl.assertType(VARIABLE_DECLARATION)
            val attributes = collectAttributes(varDecl)
            val isConstant = varDecl.getChildByType(LET) != null
            return VariableScope(this, attributes, declarationKind, isConstant).block()
        }

        /**
         * Variant for callers that already know the attributes and constness and have no
         * VARIABLE_DECLARATION node to read them from.
         */
        fun <T, R> SwiftSymbolBuilderBase<T>.withVariableScope(attributes: SwiftAttributesInfo, declarationKind: SwiftDeclarationKind, isConstant: Boolean, block: VariableScope<T>.() -> R): R {
            return VariableScope(this, attributes, declarationKind, isConstant).block()
        }
    }

    // Variables declared without a type that take it from a later declared type in the same declaration
    private val topLevelVarsWithOmittedType = mutableListOf<SwiftVariableSymbolImpl>()

    /**
     * Handles one PATTERN_INITIALIZER. It builds type info from the INITIALIZER child, lets the
     * caller wrap it, and walks the pattern with a Variable whose scope start is -1.
     */
    private fun T.processPatternInitializer(typeInfoPatcher: (SwiftVariableTypeInfo?) -> SwiftVariableTypeInfo?) {
        val patternInitializer = this
        patternInitializer.assertType(PATTERN_INITIALIZER)

        val initializer = getChildByType(INITIALIZER)

        // The third flag is true only when the node two levels up is a PROTOCOL_DECLARATION.
        val modifierInfo = patternInitializer.getModifierInfo(!isConstant, isConstant,
                patternInitializer.getParentType(2) == PROTOCOL_DECLARATION)
        // Validity begins at the end offset of the whole pattern initializer, which lies after its
        // initializer expression.
        val validScopeStart = patternInitializer.endOffset()

        val initializerInfo = createVariableTypeInfoFromInitializer(initializer)
        val patched = typeInfoPatcher(initializerInfo)

        // Lazy annotation handling is chosen from the unpatched initializer info. It applies only
        // when there is a real initializer, not when the info is null or the
        // DefaultInitializerInfo singleton.
        Variable(modifierInfo, validScopeStart, -1).run {
            patternInitializer.processDeclarationPattern(patched,
                    initializerInfo != null && initializerInfo != DefaultInitializerInfo.INSTANCE)
        }
    }

    /**
     * Lets callers outside pattern initializers supply their own modifier info and both offsets.
     */
    fun <R> withVariable(modifierInfo: SwiftModifierInfo, validScopeStart: Int, scopeStart: Int,
                         block: Variable.() -> R): R {
        return Variable(modifierInfo, validScopeStart, scopeStart).block()
    }

    @JvmName("processVariableDeclarationOf") fun processVariableDeclaration(varDecl: T) = varDecl.processVariableDeclaration()

    fun T.processVariableDeclaration() {
        val varDecl = this
        varDecl.assertType(VARIABLE_DECLARATION)

        // With the weak attribute, every non-null type info is wrapped in WeakTypeInfo. Null stays
        // null, so an omitted type can still be filled in later.
        val typeInfoPatcher = if (attributes.contains(SwiftDeclarationSpecifiers.WEAK)) {
            { initializerInfo: SwiftVariableTypeInfo? -> initializerInfo?.let { WeakTypeInfo(it) } }
        } else {
            { initializerInfo: SwiftVariableTypeInfo? -> initializerInfo }
        }

        // Pattern initializers are visited in order, and the shared omitted-type list depends on
        // it. For example, in "var a, b, c: Int", a and b wait until c supplies the type.
        varDecl.getChildrenSequence()
                .filter(PATTERN_INITIALIZER)
                .forEach { it.processPatternInitializer(typeInfoPatcher) }
    }

    /**
     * For optional bindings, the initializer's type info is always wrapped in OptionalTypeInfo,
     * even when it is null, and the weak patcher is not applied. A condition without a
     * PATTERN_INITIALIZER yields no symbol.
     */
    fun T.processOptionalBindingVariable() {
        val condition = this
        condition.assertType(OPTIONAL_BINDING_VARIABLE)

        val pInit = getChildByType(PATTERN_INITIALIZER) ?: return

        pInit.processPatternInitializer { OptionalTypeInfo(it) }
    }

    /**
     * Carries the modifier info, the offset where validity starts and the scope start for every
     * symbol created from one pattern.
     */
    inner class Variable(private val myModifierInfo: SwiftModifierInfo,
                         private val myValidScopeStart: Int,
                         private val myScopeStart: Int) {

        @JvmName("processDeclarationPatternOf") fun processDeclarationPattern(patternOrContainer: T, typeInfo: SwiftVariableTypeInfo?, generateLazyTypeInfo: Boolean) =
                patternOrContainer.processDeclarationPattern(typeInfo, generateLazyTypeInfo)

        @JvmName("processModifierClauseParameterOf") fun processModifierClauseParameter(clause: T, memberContext: SwiftModifierOwnerSymbol?) =
                clause.processModifierClauseParameter(memberContext)

        /**
         * Dispatches on the first matching child: an identifier pattern, else a type-annotated
         * pattern, else a tuple pattern, each of which ends the call. Only if none of these exists
         * are the value-binding, optional, as and enum-case children tried, and any number of them
         * may be present.
         */
        fun T.processDeclarationPattern(typeInfo: SwiftVariableTypeInfo?, generateLazyTypeInfo: Boolean) {
            val patternOrContainer = this
            patternOrContainer.assertType(
                    PATTERN_INITIALIZER, CASE_ITEM, CASE_CONDITION, CATCH_ITEM,
                    FOR_IN_STATEMENT, TYPE_ANNOTATED_PATTERN, VALUE_BINDING_PATTERN, AS_PATTERN)

            run {
                val typedPattern = patternOrContainer.getChildByType(IDENTIFIER_PATTERN)
                if (typedPattern != null) {
                    typedPattern.processIdentifierPattern(patternOrContainer, typeInfo)
                    return
                }
            }

            run {
                val typedPattern = patternOrContainer.getChildByType(TYPE_ANNOTATED_PATTERN)
                if (typedPattern != null) {
                    typedPattern.processTypeAnnotatedPattern(typeInfo, generateLazyTypeInfo)
                    return
                }
            }

            // Reached only for composite patterns. Clearing here stops variables pending from an
            // earlier pattern initializer from taking a type declared inside a tuple or other
            // nested pattern.
            topLevelVarsWithOmittedType.clear()

            run {
                val typedPattern = patternOrContainer.getChildByType(TUPLE_PATTERN)
                if (typedPattern != null) {
                    typedPattern.processTuplePattern(typeInfo)
                    return
                }
            }

            patternOrContainer.getChildByType(VALUE_BINDING_PATTERN)?.processValueBindingPattern(typeInfo)
            patternOrContainer.getChildByType(OPTIONAL_PATTERN)?.processOptionalPattern(typeInfo)
            patternOrContainer.getChildByType(AS_PATTERN)?.processAsPattern()
            patternOrContainer.getChildByType(ENUM_CASE_PATTERN)?.processEnumCasePattern()
        }

        /**
         * Opens a fresh VariableScope whose constness follows the let keyword. Bindings inside get
         * LET or EMPTY modifiers and an empty omitted-type list of their own, while the scope
         * offsets are kept.
         */
        private fun T.processValueBindingPattern(typeInfo: SwiftVariableTypeInfo?) {
            val pattern = this
            pattern.assertType(VALUE_BINDING_PATTERN)

            val let = pattern.getChildByType(LET) != null

            val modifierInfo = if (let) SwiftModifierInfo.LET else SwiftModifierInfo.EMPTY

            VariableScope(this@VariableScope, attributes, kind, let).apply {
                Variable(modifierInfo, myValidScopeStart, myScopeStart).apply {
                    // Re-enters with the value-binding node itself as the container, which
                    // processDeclarationPattern accepts, to reach its inner pattern.
                    pattern.processDeclarationPattern(typeInfo, generateLazyTypeInfo = false)
                }
            }
        }

        /**
         * With a real initializer, the annotation is left unparsed and recorded lazily. Otherwise
         * it is parsed now and attached as the declared type. Either way, the inner pattern is
         * then walked with the result.
         */
        private fun T.processTypeAnnotatedPattern(typeInfo: SwiftVariableTypeInfo?, generateLazyTypeInfo: Boolean) {
            val pattern = this
            pattern.assertType(TYPE_ANNOTATED_PATTERN)

            val patched = if (generateLazyTypeInfo) {
                val typeInfoContainer = pattern.getChildByType(TYPE_ANNOTATION)
                        ?.getChildByType(TYPE_ELEMENTS)
                buildLazyTypeInfoMaybe(typeInfoContainer, typeInfo)
            } else {
                val parsedType = SwiftTypeBuilder(this@VariableScope)
                        .buildTypeFromTypeAnnotationContainer(pattern)

                TypeAnnotationInfo.attachDeclaredType(typeInfo, parsedType)
            }

            pattern.processDeclarationPattern(patched, generateLazyTypeInfo = false)
        }

        /**
         * Without a type element, the declared type becomes UNKNOWN. Otherwise only the project
         * file and the element's offset are kept, together with the initializer info.
         */
        private fun buildLazyTypeInfoMaybe(element: T?, initializerTypeInfo: SwiftVariableTypeInfo?) : SwiftVariableTypeInfo {
            if (element == null) {
                return TypeAnnotationInfo.attachDeclaredType(initializerTypeInfo, SwiftType.UNKNOWN)
            }

            element.assertType(TYPE_ELEMENTS)

            return LazyTypeAnnotationAndInitializerInfo(
                    initializerTypeInfo, projectFile, element.offset())
        }

        /**
         * Creates the symbol, then updates the pending list. An initializer clears the list. A
         * bare identifier directly under a pattern initializer with no type info joins it. A
         * declared type without an initializer is copied to all pending symbols, and then the list
         * is cleared. For "var a, b: Int", a is added first, then b, reached through its
         * type-annotated pattern, gives a its Int info.
         */
        private fun T.processIdentifierPattern(container: T, typeInfo: SwiftVariableTypeInfo?) {
            val idPattern = this
            idPattern.assertType(IDENTIFIER_PATTERN)

            container.assertType(
                    PATTERN_INITIALIZER, CASE_ITEM, FOR_IN_STATEMENT,
                    TYPE_ANNOTATED_PATTERN, VALUE_BINDING_PATTERN, TUPLE_PATTERN_ITEM,
                    CATCH_ITEM, OPTIONAL_PATTERN, AS_PATTERN)

            val symbol = idPattern.processVariable(typeInfo)

            if (typeInfo != null && typeInfo.hasInitializer()) {
                topLevelVarsWithOmittedType.clear()
            } else if (container.type() == PATTERN_INITIALIZER && typeInfo == null) {
                topLevelVarsWithOmittedType.add(symbol)
            } else if (typeInfo != null && typeInfo.hasDeclaredType()) {
                // Holds because any info with an initializer was taken by the first branch.
                assert(!typeInfo.hasInitializer())
                topLevelVarsWithOmittedType.forEach { it.typeInfo = typeInfo }
                topLevelVarsWithOmittedType.clear()
            }
        }

        /**
         * The incoming type info is ignored, and element types come from the enum case's PSI,
         * which exists only when nodes are ASTNodes. Without a tuple pattern, no symbols are made.
         */
        private fun T.processEnumCasePattern() {
            val pattern = this
            pattern.assertType(ENUM_CASE_PATTERN)

            val tuplePattern = pattern.getChildByType(TUPLE_PATTERN) ?: return
            val enumPattern = (pattern as? ASTNode)?.getPsi(SwiftEnumCasePattern::class.java)
            val enumCaseTypeInfo = enumPattern?.let { EnumCaseParamsTypeInfo(it) }

            tuplePattern.processTuplePattern(enumCaseTypeInfo)
        }

        /**
         * Items without a PATTERNS child are skipped but still count toward size and index, so
         * positions stay aligned with the tuple's elements. Each item gets a view of the whole
         * info. For "let (a, b) = pair", a gets index 0 of 2 and b gets index 1 of 2; a one-item
         * tuple uses SingleItemTupleInitializerInfo instead.
         */
        private fun T.processTuplePattern(typeInfo: SwiftVariableTypeInfo?) {
            val pattern = this
            pattern.assertType(TUPLE_PATTERN)

            val patterns = pattern.getChildrenByType(TUPLE_PATTERN_ITEM)
            val size = patterns.size
            val isSingleItem = size == 1
            patterns.forEachIndexed { i, patternItem ->
                patternItem.getChildByType(PATTERNS)?.let {
                    val patternItemTypeInfo = if (typeInfo == null)
                        null
                    else if (isSingleItem)
                        SingleItemTupleInitializerInfo(typeInfo)
                    else
                        TupleInitializerInfo(typeInfo, i, size)
                    // Passing the tuple item as the container keeps these identifiers off the
                    // omitted-type list.
                    it.processNestedPattern(patternItem, patternItemTypeInfo)
                }
            }
        }

        /**
         * The cast target type, if there is one, is recorded lazily with no initializer info,
         * replacing any type info from outside. The as-pattern node then serves as the container
         * for its inner pattern.
         */
        private fun T.processAsPattern() {
            val pattern = this
            pattern.assertType(AS_PATTERN)

            val tsElement = getChildByType(TYPE_ELEMENTS)
            val typeInfo = buildLazyTypeInfoMaybe(tsElement, null)

            pattern.processDeclarationPattern(typeInfo, generateLazyTypeInfo = false)
        }

        /**
         * Dispatches on the node's own type; any other type is silently ignored.
         */
        private fun T.processNestedPattern(container: T, typeInfo: SwiftVariableTypeInfo?) {
            val element = this

            when (element.type()) {
                IDENTIFIER_PATTERN -> element.processIdentifierPattern(container, typeInfo)
                TUPLE_PATTERN -> element.processTuplePattern(typeInfo)
                TYPE_ANNOTATED_PATTERN -> element.processTypeAnnotatedPattern(typeInfo, false)
                VALUE_BINDING_PATTERN -> element.processValueBindingPattern(typeInfo)
                OPTIONAL_PATTERN -> element.processOptionalPattern(typeInfo)
                ENUM_CASE_PATTERN -> element.processEnumCasePattern()
                AS_PATTERN -> element.processAsPattern()
            }
        }

        /**
         * The inner pattern gets the outer info wrapped in OptionalTypeInfo, with the optional
         * pattern as its container.
         */
        private fun T.processOptionalPattern(typeInfo: SwiftVariableTypeInfo?) {
            val pattern = this
            pattern.assertType(OPTIONAL_PATTERN)

            val subPattern = pattern.getChildByType(PATTERNS) ?: return
            val decoratorTypeInfo = OptionalTypeInfo(typeInfo)
            subPattern.processNestedPattern(pattern, decoratorTypeInfo)
        }

        /**
         * Builds the symbol matching the scope's kind and registers it through process. The symbol
         * is returned so that a later declared type can be written into its typeInfo.
         */
        private fun T.processVariable(typeInfo: SwiftVariableTypeInfo?,
                                      name: String = unescapedNodeText()): SwiftVariableSymbolImpl {
            val symbolProps = props(attributes, this, name)
            val symbol = when (kind) {
                // Only local variables get a scope. It is narrowed by withStartOffsetAtLeast with
                // this node's offset and then with myScopeStart; a null scope gives null.
                SwiftDeclarationKind.localVariable ->
                    SwiftLocalVariableSymbolImpl(symbolProps, typeInfo, myModifierInfo,
                            scope?.withStartOffsetAtLeast(offset())?.withStartOffsetAtLeast(myScopeStart),
                            myValidScopeStart)
                SwiftDeclarationKind.globalVariable ->
                    SwiftGlobalVariableSymbolImpl(symbolProps, typeInfo, myModifierInfo)
                SwiftDeclarationKind.property ->
                    SwiftPropertySymbolImpl(symbolProps, myModifierInfo, typeInfo)
                else -> throw AssertionError(kind)
            }
            process(symbol)
            return symbol
        }

        /**
         * Makes the parameter of a set, willSet or didSet clause. Its type comes from the member
         * context, falling back to SOFT type info when there is no context.
         */
        fun T.processModifierClauseParameter(memberContext: SwiftModifierOwnerSymbol?) {
            val clause = this
            clause.assertType(SETTER_CLAUSE, WILL_SET_CLAUSE, DID_SET_CLAUSE)
            val contextAwareTypeInfo = memberContext?.getModifierValueTypeInfo() ?: TypeAnnotationInfo(SwiftType.SOFT)

            // An explicit identifier is used as the name. Otherwise, implicit parameters get
            // newValue for set and willSet and oldValue for didSet. With neither, no symbol is
            // made.
            val symbolProps = clause.getChildByType(IDENTIFIER_PATTERN)?.let { props(attributes, it) }
                    ?: clause.getChildByType(IMPLICIT_PARAMETERS)?.let { implicitParams ->
                        val paramName = when (clause.type()) {
                            SETTER_CLAUSE -> "newValue"
                            WILL_SET_CLAUSE -> "newValue"
                            DID_SET_CLAUSE -> "oldValue"
                            else -> return@let null
                        }
                        props(attributes, implicitParams, paramName)
                    }
                    ?: return

            createAndProcessParameterForModifierClause(symbolProps, contextAwareTypeInfo)
        }

        private fun createAndProcessParameterForModifierClause(symbolProps: SymbolProps, typeInfo: SwiftVariableTypeInfo) {
            // Requires a non-null scope; a null one throws here.
            process(SwiftInlineParameterSymbol(symbolProps, typeInfo, scope!!))
        }
    }
}
