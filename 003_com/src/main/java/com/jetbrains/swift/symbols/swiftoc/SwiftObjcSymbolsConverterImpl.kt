/*
 * Turns the Objective-C and C symbols of one file's symbol table into Swift symbols: classes,
 * protocols, categories, enums, structs, typedefs, functions, globals, simple macros and imports.
 * processSymbols and processTable pass every OC symbol through the processor from
 * createConvertingProcessor. That processor converts the symbol through cache() against the
 * project-wide SwiftObjcSymbolMapping, emits side products (foreign macro symbols, module imports,
 * extensions) and then emits the top-level result. ConvertingContext does the per-symbol work and
 * is re-derived with a containing type and member map when it descends into members.
 * WrapperRegistry and myPendingFunctionsAsSetters keep state across symbols, so symbol order
 * matters: a wrapper typedef must come before the globals of its type, and a setter may arrive
 * before its getter.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.ProcessingContext
import com.intellij.util.Processor
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.MostlySingularMultiMap
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.parser.OCElementTypes
import com.jetbrains.cidr.lang.parser.OCTokenTypes
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.psi.OCExpression
import com.jetbrains.cidr.lang.psi.OCLiteralExpression
import com.jetbrains.cidr.lang.psi.OCUnaryExpression
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName.Companion.asQualifiedName
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCIncludeSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCMacroSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCUndefMacroSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCGenericParameterSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCModuleImportSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer
import com.jetbrains.cidr.lang.types.OCBlockPointerType
import com.jetbrains.cidr.lang.types.OCFunctionType
import com.jetbrains.cidr.lang.types.OCNullability
import com.jetbrains.cidr.lang.types.OCObjectType
import com.jetbrains.cidr.lang.types.OCStructType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.OCVoidType
import com.jetbrains.cidr.lang.util.OCElementFactory
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftObjcSymbolMapping
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftCachingTypeFactory
import com.jetbrains.swift.psi.impl.types.SwiftDictionaryTypeImpl
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftImportSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftObjcSymbolsConverter
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftGenericParameterSymbolImpl
import com.jetbrains.swift.symbols.impl.SwiftImportSymbolImpl
import com.jetbrains.swift.symbols.impl.SwiftInitializerSymbolImpl
import com.jetbrains.swift.symbols.impl.SymbolProps
import com.jetbrains.swift.symbols.impl.parameter.SwiftRawValueParameterSymbol
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftExtensionSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftSyntheticExtensionSymbol
import com.jetbrains.swift.symbols.impl.variable.SwiftPropertySymbolImpl
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo
import com.jetbrains.swift.symbols.ocswift.OCSwiftSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcNameConverter.Result
import com.jetbrains.swift.symbols.swiftoc.naming.DefaultArgumentKind
import com.jetbrains.swift.symbols.swiftoc.naming.SwiftObjcAsyncInfo
import com.jetbrains.swift.symbols.swiftoc.naming.SwiftObjcErrorImportInfo

import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap

/**
 * All cross-symbol state lives on the instance: the wrapper registry, pending setters and used
 * frameworks. Later symbols can only attach to wrappers, extensions and pending setters recorded
 * earlier by the same converter. Converted symbols themselves are cached per project in myMapping,
 * not per instance. The class is open, and findSwiftSymbolAndAddImport is its override hook.
 */
open class SwiftObjcSymbolsConverterImpl constructor(
    protected val myProject: Project,
    protected val myFile: PsiFile,
    protected val myConfiguration: OCResolveConfiguration?
) : SwiftObjcSymbolsConverter {
    /**
     * The LinkedHashSet keeps the first-seen order and drops duplicates, so processImports emits
     * each framework once and in a stable order. This class only reads it; it is protected so
     * subclasses can record frameworks.
     */
    protected val myUsedFrameworks: LinkedHashSet<QualifiedName> = LinkedHashSet()

    /**
     * Project-level map from an OC symbol to its Swift counterpart, used by cache(). A symbol
     * already converted by any converter in the project is returned from here without being
     * converted again.
     */
    private val myMapping: SwiftObjcSymbolMapping = SwiftObjcSymbolMapping.getInstance(myProject)
    /**
     * Supplies the Swift name of each OC symbol together with its import-as-member data. That data
     * is the context type name, the getter, setter, initializer and static flags, the argument
     * labels and selfIndex. Every conversion path below branches on it.
     */
    val myNameConverter: SwiftObjcNameConverter = SwiftObjcNameConverter.create(myFile)
    private val myModuleMapManager: ModuleMapManager = ModuleMapManager.getInstance(myProject)
    private val swiftSymbolsManager: SwiftSymbolsManager = SwiftSymbolsManager.getInstance(myProject)
    /**
     * Shared by every ConvertingContext this converter creates, so wrappers and synthetic
     * extensions registered while converting one symbol are visible when converting later ones.
     */
    private val myWrapperRegistry = WrapperRegistry()
    /**
     * Both the Swift context and the caching type factory are bound to this file's virtual file,
     * and every synthesized type and SymbolProps below uses them.
     */
    private val mySwiftContext: SwiftContext = SwiftContext.of(myFile.virtualFile, myProject)
    private val myTypeFactory: SwiftCachingTypeFactory = SwiftCachingTypeFactory(myFile.virtualFile, myProject)
    // Key: type name, Value: names of properties whose setter was seen before the getter
    private val myPendingFunctionsAsSetters = MultiMap<QualifiedName, String>()

    /**
     * Looks up the file's symbol table for the given inclusion context. If there is none, it
     * reports success (true) without emitting anything, not even the framework imports. The whole
     * walk runs inside swiftSymbolsManager.doWithoutSwiftResolve.
     */
    override fun processSymbols(
        context: OCInclusionContext,
        processor: Processor<in SwiftSymbol>
    ): Boolean {
        return swiftSymbolsManager.doWithoutSwiftResolve {
            val table = FileSymbolTable.forFile(myFile, context)
            if (table == null) return@doWithoutSwiftResolve true

            // Because of the &&, imports are emitted only when the symbol walk ran to completion;
            // if the caller's processor stopped it by returning false, processImports is skipped
            // and false is returned.
            table.processSymbols(
                createConvertingProcessor(processor),
                null, FileSymbolTable.ProcessingState(context, true), null, null, null
            ) && processImports(processor)
        }
    }

    /**
     * Same as processSymbols, but the caller supplies the table and the table's default
     * processSymbols overload is used instead of an explicit inclusion-context processing state.
     */
    override fun processTable(table: FileSymbolTable, processor: Processor<in SwiftSymbol>): Boolean {
        return swiftSymbolsManager.doWithoutSwiftResolve {
            table.processSymbols(createConvertingProcessor(processor)) && processImports(processor)
        }
    }

    /**
     * Keeps three independent name-to-Record maps, one per Kind, plus a set of every type symbol
     * already seen. The same qualified name can therefore have a Wrapper record and an Extension
     * record at the same time, which createWrapperExtensionIfNecessary relies on.
     */
    private class WrapperRegistry {
        /**
         * Wrapper is a type built from a swift_wrapper typedef. Extension is the synthetic
         * extension of such a wrapper that receives extern globals. ImportAsMember is the
         * synthetic extension named by a name-conversion context.
         */
        enum class Kind {
            Wrapper,
            Extension,
            ImportAsMember
        }

        /**
         * Pairs a type symbol with the member map it was built with. Holding the same map instance
         * lets later code add members (enum cases, option properties, imported functions) to a
         * type that has already been created and emitted.
         */
        data class Record(
            val containingClass: SwiftTypeSymbol,
            val members: MostlySingularMultiMap<String, SwiftMemberSymbol>
        )

        private val myRegistry = hashMapOf<QualifiedName, Record>()
        private val myExtensionRegistry = hashMapOf<QualifiedName, Record>()
        private val myImportAsMemberRegistry = hashMapOf<QualifiedName, Record>()

        /**
         * Filled both by add(name, …) and by add(symbol). It lets
         * processContainingExtensionIfNeeded emit each extension at most once.
         */
        private val myCachedSymbols = hashSetOf<SwiftTypeSymbol>()

        /**
         * Replaces any record already stored under the same name for the chosen kind. It also
         * marks the symbol as seen, so a later add(symbol) call for it returns false.
         */
        fun add(
            name: QualifiedName,
            wrapperSymbol: SwiftTypeSymbol,
            members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
            wrapperKind: Kind = Kind.Wrapper
        ): Record {
            myCachedSymbols.add(wrapperSymbol)
            val result = Record(wrapperSymbol, members)
            val registry = map(wrapperKind)
            registry[name] = result
            return result
        }

        /**
         * Returns null when nothing is registered under this name for the given kind; lookups in
         * one kind never see records of another.
         */
        fun get(
            name: QualifiedName,
            wrapperKind: Kind = Kind.Wrapper
        ): Record? {
            val registry = map(wrapperKind)
            return registry[name]
        }

        private fun map(kind: Kind) = when (kind) {
            Kind.Wrapper -> myRegistry
            Kind.Extension -> myExtensionRegistry
            Kind.ImportAsMember -> myImportAsMemberRegistry
        }

        /**
         * HashSet semantics: true only the first time a symbol is added, which the caller uses as
         * an "emit now" signal.
         */
        fun add(symbol: SwiftTypeSymbol): Boolean {
            return myCachedSymbols.add(symbol)
        }
    }

    /**
     * Converts a single symbol on demand. The ConvertingContext gets a processor that accepts and
     * ignores everything, so side products such as synthetic extensions created during this
     * conversion reach no consumer. A null symbol yields null, and the result goes through the
     * shared cache.
     */
    override fun convertTopLevelSymbol(symbol: OCSymbol?): SwiftSymbol? {
        if (symbol == null) return null

        return cache(symbol) {
            // MSVC extensions are turned off for this resolve context. The context used in
            // createConvertingProcessor is left as forPsi returns it.
            val context = OCResolveContext.forPsi(myFile).apply {
                isMsvcExtensionsCapable = false
            }
            ConvertingContext(
                Processor { true }
                , myFile.virtualFile, context
            ).convertTopLevel(it)
        }
    }

    /**
     * For each OC symbol it skips symbols that already come from Swift and converts the rest
     * through cache(). It then emits, in this order: a foreign symbol for macros, a module import
     * for includes, the containing extension if it is new, and finally the converted symbol. Only
     * the result of that last process call can stop the walk; the return values of the
     * side-product calls are ignored.
     */
    internal fun createConvertingProcessor(swiftGlobalSymbolsProcessor: Processor<in SwiftSymbol>): Processor<OCSymbol> {
        val contextFile = myFile.virtualFile
        return Processor { symbol ->
            if (symbol is OCSwiftSymbol) return@Processor true

            val swiftSymbol = cache(symbol) {
                ConvertingContext(
                    swiftGlobalSymbolsProcessor,
                    contextFile,
                    OCResolveContext.forPsi(myFile)
                ).convertTopLevel(symbol)
            }

            // These three run even when the conversion returned null, so a function-like macro
            // that converts to nothing still yields its foreign symbol.
            preserveMacro(symbol, swiftGlobalSymbolsProcessor)
            processPossibleModuleImport(symbol, swiftGlobalSymbolsProcessor)
            processContainingExtensionIfNeeded(swiftSymbol, swiftGlobalSymbolsProcessor)

            // A member with a containing type is reachable through that type's member map, so it
            // is not emitted on its own. For example, a function imported as a member of context X
            // sits only inside X's synthetic extension. Members without a container and all
            // non-member symbols are emitted directly.
            if (swiftSymbol != null &&
                (swiftSymbol !is SwiftMemberSymbol || swiftSymbol.containingTypeSymbol == null)
            ) {
                return@Processor swiftGlobalSymbolsProcessor.process(swiftSymbol)
            }
            return@Processor true
        }
    }

    /**
     * Every macro and undef symbol is emitted as a foreign symbol, whether or not
     * convertSimpleMacro also produced a typed constant. A simple `#define N 5` therefore yields
     * both a SwiftObjcMacroSymbol and a foreign symbol.
     */
    private fun preserveMacro(
        symbol: OCSymbol,
        swiftGlobalSymbolsProcessor: Processor<in SwiftSymbol>
    ) {
        if (symbol is OCMacroSymbol || symbol is OCUndefMacroSymbol) {
            swiftGlobalSymbolsProcessor.process(SwiftObjcForeignSymbol(myProject, symbol))
        }
    }

    /**
     * Works only when a resolve configuration is present. An include whose target file belongs to
     * a module-map module yields an import of that module. Unresolved targets, or headers outside
     * any module, yield nothing. The import is emitted each time such an include is seen, with no
     * deduplication here.
     */
    private fun processPossibleModuleImport(symbol: OCSymbol, swiftGlobalSymbolsProcessor: Processor<in SwiftSymbol>) {
        if (symbol is OCIncludeSymbol && myConfiguration != null) {
            val target = symbol.getTargetFile()

            if (target == null) return

            val module = myModuleMapManager.findModule(target, myConfiguration)

            if (module == null) return

            swiftGlobalSymbolsProcessor.process(createImport(module.moduleName))
        }
    }

    /**
     * Only containers of type SwiftExtensionSymbolImpl are considered. Extensions registered
     * through WrapperRegistry.add(name, …) are already in the seen-set, so they are not emitted a
     * second time from here.
     */
    private fun processContainingExtensionIfNeeded(
        swiftSymbol: SwiftSymbol?,
        swiftGlobalSymbolsProcessor: Processor<in SwiftSymbol>
    ) {
        if (swiftSymbol is SwiftMemberSymbol) {
            val containingTypeSymbol = swiftSymbol.containingTypeSymbol

            if (containingTypeSymbol is SwiftExtensionSymbolImpl) {
                // process each extension only once
                if (myWrapperRegistry.add(containingTypeSymbol)) {
                    swiftGlobalSymbolsProcessor.process(containingTypeSymbol)
                }
            }
        }
    }

    /**
     * Infers a Swift type for an object-like macro by parsing its body as a single expression.
     * Only string literals and plain or signed numeric literals are recognized; any other body
     * gives no type.
     */
    class OCMacroTypeParser {
        companion object {
            /**
             * Applies the predicate to the element's first child. For a unary expression such as
             * `-5`, that child is the minus token.
             */
            private class FirstChildElementPattern(val accepts: (PsiElement) -> Boolean) :
                PatternCondition<PsiElement>("FirstChildElementPattern") {
                override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean =
                    accepts(t.firstChild)
            }

            /**
             * Applies the predicate to the element's last child. For a literal this is its token,
             * and for `-5` it is the literal `5`.
             */
            private class LastChildElementPattern(val accepts: (PsiElement) -> Boolean) :
                PatternCondition<PsiElement>("LastChildElementPattern") {
                override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean =
                    accepts(t.lastChild)
            }

            /**
             * Results are cached per project, keyed by the trimmed macro body, and dropped when
             * the out-of-block modification tracker changes. Failed parses are stored as
             * SwiftType.UNKNOWN, because ConcurrentHashMap cannot hold null. As a result, a body
             * that failed once is not re-parsed until the cache is invalidated.
             */
            private fun getSwiftMacroType(
                symbol: OCMacroSymbol,
                typeConverter: SwiftObjcTypeConverter,
                resolveContext: OCResolveContext
            ): SwiftType? {
                val project = resolveContext.getProject()
                val cache =
                    CachedValuesManager.getManager(project).getCachedValue(project) {
                        CachedValueProvider.Result(ConcurrentHashMap<String, SwiftType>(), FileSymbolTablesCache.getInstance(project).getOutOfBlockModificationTracker())
                    }

                // Trimming makes `  42 ` and `42` share one cache entry.
                val macroDefinition = symbol.getSubstitution().trim()
                val result = cache.getOrPut(macroDefinition) {
                    val fragment =
                        OCElementFactory.expressionCodeFragment(macroDefinition, project, null, false, false)
                    // An empty body has no first node and is cached as UNKNOWN.
                    val firstNode = fragment.node.firstChildNode
                        ?: return@getOrPut SwiftType.UNKNOWN

                    // The body must parse to exactly one top-level node, and that node must be an
                    // expression. Anything with a following sibling node, or that is not an
                    // expression, is UNKNOWN.
                    if (!OCElementTypes.EXPRESSIONS.contains(firstNode.elementType) || firstNode.treeNext != null) SwiftType.UNKNOWN
                    else {
                        when (val expression = firstNode.psi as? OCExpression) {
                            null -> SwiftType.UNKNOWN

                            else -> {
                                when {
                                    // String literals map to Swift String. Numeric literals map to
                                    // whatever the C type they resolve to converts to, and every
                                    // other expression is UNKNOWN.
                                    OCMacroTypeParser.STRING_EXPRESSION.accepts(expression) ->
                                        typeConverter.createReferenceType(SwiftCommonClassNames.swiftString)

                                    StandardPatterns.or(
                                        FLOAT_EXPRESSION,
                                        INT_EXPRESSION,
                                        SIGNED_FLOAT_EXPRESSION,
                                        SIGNED_INTEGER_EXPRESSION
                                    ).accepts(expression) ->
                                        typeConverter.convertType(expression.getResolvedType(resolveContext))

                                    else -> SwiftType.UNKNOWN
                                }
                            }
                        }
                    }
                }

                // The UNKNOWN sentinel is turned back into null for callers.
                return if (result == SwiftType.UNKNOWN) null else result
            }

            /**
             * Function-like macros are rejected first, so `#define MAX(a, b) …` gives null without
             * touching the cache. For a simple macro whose body is a string literal, the result
             * pairs Swift String with the body. The value is the untrimmed substitution text.
             */
            fun getMacroTypeAndValue(
                symbol: OCMacroSymbol,
                typeConverter: SwiftObjcTypeConverter,
                resolveContext: OCResolveContext
            ): Pair<SwiftType, String>? {
                if (symbol.isVararg() || symbol.hasParameterList()) return null

                val swiftMacroType = getSwiftMacroType(symbol, typeConverter, resolveContext) ?: return null
                return swiftMacroType to symbol.getSubstitution()
            }

            /**
             * Matches tokens such as `3`, `-2.5`, `1.` and `6.02e23`. An exponent is accepted only
             * after a dot, so `1e5` does not match, and a suffixed token such as `3f` does not
             * match either. Plain integers match too, so `3` satisfies both FLOAT_EXPRESSION and
             * INT_EXPRESSION.
             */
            private val REAL_PATTERN = LastChildElementPattern {
                PlatformPatterns.psiElement().withText(
                    StandardPatterns.string().matches("[\\+-]?[0-9]+(\\.([0-9]+)?([eE][\\+-]?[0-9]+)?)?")
                ).accepts(it)
            }
            /**
             * Matches decimal tokens such as `42`, tokens that begin with 0 such as `0` or `017`,
             * and tokens that begin with `0x`. A token with a fractional part such as `1.5` does
             * not match and is left to REAL_PATTERN.
             */
            private val INT_PATTERN = LastChildElementPattern {
                PlatformPatterns.psiElement().withText(
                    StandardPatterns.string().matches(
                        "[\\+-]?(0x[0-9a-fA-Z]([0-9a-fA-Z]*(." + "[0-9a-fA-Z]+([pP][0-9]+)?)?)?)|([1-9][0-9]*)|(0[0-9]*)" // NOLINT
                    )
                ).accepts(it)
            }
            private val LITERAL_EXPRESSION = PlatformPatterns.psiElement(
                OCLiteralExpression::class.java
            )
            private val UNARY_EXPRESSION = PlatformPatterns.psiElement(
                OCUnaryExpression::class.java
            )
            /**
             * Matches a single `+` or `-` token. It is used as the first child of the
             * signed-literal unary patterns.
             */
            val PLUS_OR_MINUS_EXPRESSION = StandardPatterns.or<PsiElement>(
                PlatformPatterns.psiElement(OCTokenTypes.PLUS),
                PlatformPatterns.psiElement(OCTokenTypes.MINUS)
            )

            val FLOAT_EXPRESSION = LITERAL_EXPRESSION.with(REAL_PATTERN)
            val INT_EXPRESSION = LITERAL_EXPRESSION.with(INT_PATTERN)
            /**
             * A unary expression whose first child is `+` or `-` and whose last child is an
             * integer literal, such as `-1`. `~1` is rejected because its operator is neither
             * sign.
             */
            private val SIGNED_INTEGER_EXPRESSION = UNARY_EXPRESSION.with(
                FirstChildElementPattern {
                    PLUS_OR_MINUS_EXPRESSION.accepts(it)
                }
            ).with(
                LastChildElementPattern {
                    INT_EXPRESSION.accepts(it)
                }
            )

            private val SIGNED_FLOAT_EXPRESSION = UNARY_EXPRESSION.with(
                FirstChildElementPattern {
                    PLUS_OR_MINUS_EXPRESSION.accepts(it)
                }
            ).with(
                LastChildElementPattern {
                    FLOAT_EXPRESSION.accepts(it)
                }
            )
            /**
             * An NSString literal is accepted only when its second child is its last or its third
             * child is its last, so literals with more child nodes are rejected. A plain C string
             * literal is accepted only when it consists of a single child.
             */
            private val STRING_EXPRESSION = LITERAL_EXPRESSION.with(
                object : PatternCondition<OCLiteralExpression>("StringLiteralPattern") {
                    override fun accepts(expression: OCLiteralExpression, context: ProcessingContext?): Boolean {
                        return when {
                            expression.isNSStringLiteral() -> when {
                                expression.firstChild.nextSibling == expression.lastChild ||
                                    expression.firstChild.nextSibling?.nextSibling == expression.lastChild -> true

                                else -> false
                            }

                            expression.isStringLiteral() && expression.firstChild == expression.lastChild -> true

                            else -> false
                        }
                    }
                }
            )
        }
    }

    /**
     * Carries the processor for side products, the file, the resolve context and, when members are
     * being converted, the containing type and its member map. The type converter defaults to one
     * bound to the containing type. The properties are all vals; derive() creates child contexts
     * rather than changing this one.
     */
    inner class ConvertingContext constructor(
        val swiftGlobalSymbolsProcessor: Processor<in SwiftSymbol>,
        val myVirtualFile: VirtualFile,
        val myResolveContext: OCResolveContext,
        val myContainingClass: SwiftTypeSymbol? = null,
        val myMembers: MostlySingularMultiMap<String, SwiftMemberSymbol>? = null,
        val myTypeConverter: SwiftObjcTypeConverter = SwiftObjcTypeConverter(
            myVirtualFile, myProject, myNameConverter, myResolveContext,
            myContainingClass
        )
    ) {
        /**
         * The order of the checks matters. Functions and declarators are tested before the
         * predeclaration check, so forward-declared functions and GLOBAL_VARIABLE_PREDECLARATION
         * globals still convert. Predeclared classes, protocols and structs return null instead.
         */
        fun convertTopLevel(symbol: OCSymbol): SwiftSymbol? {
            return when {
                symbol is OCFunctionSymbol -> convertFunction(symbol)
                symbol is OCDeclaratorSymbol -> convertDeclarator(symbol)
                symbol.isPredeclaration() -> null
                symbol is OCProtocolSymbol -> convertProtocol(symbol)
                symbol is OCInterfaceSymbol -> {
                    // An interface with no category name becomes a Swift class; a category becomes
                    // a Swift extension of its base class.
                    if (symbol.getCategoryName() == null) convertClass(symbol)
                    else convertExtension(symbol)
                }

                symbol is OCMacroSymbol -> convertSimpleMacro(symbol)
                // Only enum, struct and union kinds convert; any other struct-symbol kind yields
                // null.
                symbol is OCStructSymbol -> when (symbol.getKind()) {
                    OCSymbolKind.ENUM -> convertEnum(symbol)
                    OCSymbolKind.STRUCT -> convertStruct(symbol, false)
                    OCSymbolKind.UNION -> convertStruct(symbol, true)
                    else -> null
                }

                // A module import without a module name yields null and emits nothing.
                symbol is OCModuleImportSymbol -> symbol.getModuleName()?.let { createImport(it) }
                symbol is OCIncludeSymbol -> convertInclude(symbol)
                else -> null
            }
        }

        /**
         * Returns null for function-like macros and for bodies whose type cannot be inferred;
         * otherwise it returns a constant symbol that carries both the type and the raw body text.
         */
        private fun convertSimpleMacro(symbol: OCMacroSymbol): SwiftSymbol? {
            val (swiftMacroType, swiftMacroValue) = OCMacroTypeParser.getMacroTypeAndValue(
                symbol,
                myTypeConverter,
                myResolveContext
            ) ?: return null

            return SwiftObjcMacroSymbol(myProject, symbol, symbol.getName(), swiftMacroType, swiftMacroValue)
        }

        /**
         * Only global variables (defined or predeclared), typedefs and enum constants convert;
         * struct fields and every other declarator kind give null here.
         */
        private fun convertDeclarator(symbol: OCDeclaratorSymbol): SwiftSymbol? {
            return when (symbol.getKind()) {
                OCSymbolKind.GLOBAL_VARIABLE, OCSymbolKind.GLOBAL_VARIABLE_PREDECLARATION ->
                    convertGlobalVariable(symbol)

                OCSymbolKind.TYPEDEF -> convertTypedef(symbol)
                OCSymbolKind.ENUM_CONST -> convertEnumConst(symbol)
                else -> null
            }
        }

        /**
         * There are three outcomes. A name with a context becomes a property of that context's
         * synthetic extension. A variable whose type, stripped of const/volatile, names a
         * registered wrapper becomes a member of that wrapper. Anything else becomes a plain
         * global. For example, `extern const T k;`, where T is an earlier swift_wrapper(enum)
         * typedef, becomes a case of T's enum.
         */
        private fun convertGlobalVariable(symbol: OCDeclaratorSymbol): SwiftSymbol? {
            val result = myNameConverter.convertSymbol(symbol, myResolveContext)
            if (result.context != null) {
                val (baseClass, members) = obtainImportAsMemberWrapper(result.context!!)
                val property = SwiftObjcGlobalVarAsPropertySymbol(
                    myProject,
                    symbol,
                    result.name,
                    baseClass,
                    createTypeInfo(symbol.getType())
                )
                members.add(result.name, property)
                return property
            }
            // Stripping qualifiers makes `const T` look up the wrapper registered under `T`.
            val variableType = symbol.getType().cloneWithoutCVQualifiers(myProject)
            // Extern globals are looked up among the wrapper's extensions and non-extern ones
            // among the wrappers themselves. Extern constants therefore land in the synthetic
            // extension, not in the wrapper's own member map.
            val wrapperKind = if (symbol.isExtern()) {
                WrapperRegistry.Kind.Extension
            } else {
                WrapperRegistry.Kind.Wrapper
            }
            // Must run before the lookup just below, so the first extern global of a wrapped type
            // finds the extension it creates.
            createWrapperExtensionIfNecessary(symbol.isExtern(), asQualifiedName(variableType.getName()))
            // a variable of a wrapped type becomes a member of the wrapper
            val wrapper = myWrapperRegistry.get(asQualifiedName(variableType.getName()), wrapperKind)
            if (wrapper != null) {
                return convertWrappedGlobalVariable(symbol, result, wrapper)
            }
            return SwiftObjcGlobalVariableSymbol(
                myProject,
                symbol,
                result.name,
                createTypeInfo(symbol.getType())
            )
        }

        /**
         * Creates at most one synthetic extension per context name for each converter, lazily,
         * when the first member needs it. The extension is sent to the processor once, at
         * creation, with offset -1 because it has no source location. Later members are only added
         * to its map.
         */
        private fun obtainImportAsMemberWrapper(context: QualifiedName): WrapperRegistry.Record {
            val wrapper = myWrapperRegistry.get(context, WrapperRegistry.Kind.ImportAsMember)
            if (wrapper != null) return wrapper

            val props = SymbolProps(
                mySwiftContext,
                "extension",
                -1,
                SwiftObjcDelegateSymbol.DEFAULT_ATTRIBUTES,
                null
            )
            val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()

            // The extended type is a class type named by the context, with no generic arguments.
            val baseType = myTypeFactory.createClassType(context, emptyList(), mySwiftContext)
            val extensionSymbol = SwiftSyntheticExtensionSymbol(props, members, baseType)

            extensionSymbol.setSuperClasses(emptyList())
            extensionSymbol.setGenerics(SwiftGenericParametersInfo.EMPTY)

            swiftGlobalSymbolsProcessor.process(extensionSymbol)

            return myWrapperRegistry.add(context, extensionSymbol, members, WrapperRegistry.Kind.ImportAsMember)
        }

        /**
         * When the name result has a context, the new symbol is built with that context's
         * synthetic extension as its container and added to the extension's members under
         * result.name. Without a context the container is null and nothing is registered, so the
         * symbol stays top-level and createConvertingProcessor emits it.
         */
        private inline fun <reified T : SwiftMemberSymbol> importAsWrappedMemberIfNecessary(
            result: Result,
            crossinline createSymbol: (SwiftTypeSymbol?) -> T
        ): T {
            val record = result.context?.let { obtainImportAsMemberWrapper(it) }
            return createSymbol(record?.containingClass).also {
                record?.members?.add(result.name, it)
            }
        }

        /**
         * Runs only for extern globals, and only when a Wrapper record exists for the name and no
         * Extension record does yet, so each wrapper gets at most one such extension. The
         * extension extends the wrapper's Swift type, reuses the wrapper's offset and is emitted
         * immediately.
         */
        private fun createWrapperExtensionIfNecessary(
            isExtern: Boolean,
            name: QualifiedName
        ) {
            if (isExtern &&
                myWrapperRegistry.get(name, WrapperRegistry.Kind.Wrapper) != null &&
                myWrapperRegistry.get(name, WrapperRegistry.Kind.Extension) == null
            ) {
                val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()

                val wrapperSymbol = myWrapperRegistry.get(name, WrapperRegistry.Kind.Wrapper)!!.containingClass
                val baseType = wrapperSymbol.getSwiftType()
                val props = SymbolProps(
                    mySwiftContext,
                    "extension",
                    wrapperSymbol.getOffset(),
                    SwiftObjcDelegateSymbol.DEFAULT_ATTRIBUTES,
                    null
                )
                val extensionSymbol = SwiftSyntheticExtensionSymbol(props, members, baseType)

                extensionSymbol.setSuperClasses(emptyList())
                extensionSymbol.setGenerics(SwiftGenericParametersInfo.EMPTY)

                swiftGlobalSymbolsProcessor.process(extensionSymbol)

                myWrapperRegistry.add(name, extensionSymbol, members, WrapperRegistry.Kind.Extension)
            }
        }

        /**
         * An empty Swift name yields null, and nothing is added. An enum wrapper gets an enum
         * case. A struct wrapper, or an extension of one, gets an option-set-style property typed
         * as the container. Any other declaration kind throws a RuntimeException.
         */
        private fun convertWrappedGlobalVariable(
            symbol: OCDeclaratorSymbol,
            result: Result,
            wrapper: WrapperRegistry.Record
        ): SwiftSymbol? {
            val name = result.name
            if (StringUtil.isEmpty(name)) {
                return null
            }
            val containingClass = wrapper.containingClass
            val convertedSymbol = when (containingClass.getDeclarationKind()) {
                SwiftDeclarationKind.enumDeclaration -> SwiftObjcEnumCaseSymbol(
                    myProject,
                    symbol,
                    name,
                    containingClass,
                    containingClass.getSwiftType()
                )

                SwiftDeclarationKind.structDeclaration, SwiftDeclarationKind.extensionDeclaration -> SwiftObjcOptionSetPropertySymbol(
                    myProject,
                    symbol,
                    name,
                    containingClass,
                    containingClass.getSwiftType()
                )

                else -> throw RuntimeException("Unexpected wrapper kind: ${containingClass.getDeclarationKind()}")
            }

            wrapper.members.add(name, convertedSymbol)
            return convertedSymbol
        }

        /**
         * The swift_wrapper attribute parameter selects the path. "enum" builds a constant enum
         * wrapper, and "struct" builds a RawRepresentable struct wrapper. Any other value, or no
         * attribute, continues as an ordinary typedef.
         */
        private fun convertTypedef(symbol: OCDeclaratorSymbol): SwiftTypeSymbol? {
            val wrapperType = symbol.getAttributeParameters("swift_wrapper")
            if (!StringUtil.isEmpty(wrapperType)) {
                val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
                val result = myNameConverter.convertSymbol(symbol, myResolveContext)
                val actualType = myTypeConverter.convertType(symbol.getType())
                // An optional raw type is unwrapped, so a typedef that converts to `String?` gets
                // String as its super type. A raw type that is not a class type gives a null super
                // type.
                if (wrapperType == "enum") {
                    val superType = if (actualType is SwiftOptionalType) {
                        actualType.component
                    } else {
                        actualType
                    }
                    val enumSymbol = importAsWrappedMemberIfNecessary(result) {
                        SwiftObjcConstantEnumWrapperSymbol(
                            myProject,
                            symbol,
                            result.name,
                            members,
                            superType as? SwiftClassType,
                            it
                        )
                    }

                    // Registered under the OC typedef name, not the Swift name, because
                    // convertGlobalVariable looks wrappers up by the OC type name of each
                    // variable.
                    myWrapperRegistry.add(
                        asQualifiedName(symbol.getName()),
                        enumSymbol,
                        members
                    )
                    return enumSymbol
                } else if (wrapperType == "struct") {
                    val superType = myTypeFactory.createClassType(
                        SwiftCommonClassNames.swiftRawRepresentable,
                        mySwiftContext
                    )
                    val structSymbol = importAsWrappedMemberIfNecessary(result) {
                        SwiftObjcConstantStructWrapperSymbol(
                            myProject,
                            symbol,
                            result.name,
                            members,
                            superType,
                            it
                        )
                    }
                    // The struct wrapper gets init(rawValue:) and a rawValue property typed with
                    // the converted typedef type, which is not unwrapped here, unlike the super
                    // type in the enum branch.
                    applyRawRepresentable(structSymbol, actualType, members, symbol)
                    myWrapperRegistry.add(
                        asQualifiedName(symbol.getName()),
                        structSymbol,
                        members
                    )
                    return structSymbol
                }
            }

            // NS_ENUM and NS_OPTIONS typedefs produce nothing themselves; the type comes from
            // converting the underlying OCStructSymbol in convertEnum.
            if (symbol.hasAttribute("NS_ENUM_MACRO") || symbol.hasAttribute("NS_OPTIONS_MACRO")) return null

            val type = symbol.getType()

            // `typedef struct { … } Name;` converts the anonymous struct or union under the
            // typedef's name. Anonymous enums are excluded from this path.
            if (type is OCStructType) {
                val structSymbol = type.getSymbol()
                val kind = structSymbol.getKind()
                if (structSymbol.getName() == "<unnamed>" && kind != OCSymbolKind.ENUM) {
                    return convertStruct(structSymbol, kind == OCSymbolKind.UNION, symbol)
                }
            }
            val result = myNameConverter.convertSymbol(symbol, myResolveContext)

            // An alias is produced only for import-as-member names or when the Swift name differs
            // from the aliased type's name. `typedef struct Foo Foo;` therefore gives null rather
            // than an alias of Foo to itself.
            if (result.context != null || type.name != result.name) {
                return importAsWrappedMemberIfNecessary(result) {
                    SwiftObjcTypeAliasSymbol(
                        myProject,
                        symbol,
                        result.name,
                        myTypeConverter.convertType(type),
                        it
                    )
                }
            }
            return null
        }

        /**
         * Names with a context go to convertFunctionAsMember. Otherwise a free Swift function is
         * built, and an unnamed void parameter is dropped first, so `int f(void)` gets an empty
         * parameter list.
         */
        private fun convertFunction(symbol: OCFunctionSymbol): SwiftSymbol? {
            val result = myNameConverter.convertSymbol(symbol, myResolveContext)
            if (result.context != null) {
                return convertFunctionAsMember(symbol, result)
            }
            val function = SwiftObjcFunctionSymbol(myProject, symbol, result.name)
            val ocFunctionType = symbol.getType()
            val ocReturnType = ocFunctionType.getReturnType()
            val image = myTypeConverter.convertTypeInFunctionOrClassMember(ocReturnType)
            // Only parameters that are both void and unnamed are removed here; buildFunctionDomain
            // then skips any remaining void-typed parameters.
            val parameterSymbols =
                symbol.getParameterSymbols().filterNot { it.getType().isVoid() && it.getName() == "<unnamed>" }
            val functionDomainType = buildFunctionDomain(parameterSymbols, function, result)
            function.setType(myTypeFactory.createFunctionType(functionDomainType, image))
            return function
        }

        /**
         * Adds the function to the synthetic extension of its context in one of three shapes. An
         * initializer returns Self of the extended type. A getter or setter becomes a property; a
         * setter gives null and adds nothing. Anything else becomes a method, static or not as the
         * name result says.
         */
        private fun convertFunctionAsMember(
            symbol: OCFunctionSymbol,
            result: Result
        ): SwiftSymbol? {
            val (baseClass, members) = obtainImportAsMemberWrapper(result.context!!)
            val memberSymbol: SwiftMemberSymbol
            if (result.isInitializer) {
                val swiftSymbol = SwiftObjcFunctionAsInitSymbol(myProject, symbol, baseClass)
                val parameterSymbols = symbol.getParameterSymbols()
                val functionDomainType = buildFunctionDomain(parameterSymbols, swiftSymbol, result)
                swiftSymbol.setType(
                    myTypeFactory.createFunctionType(
                        functionDomainType,
                        myTypeFactory.createSelfType(baseClass, false)
                    )
                )
                memberSymbol = swiftSymbol
            } else if (result.isGetter || result.isSetter) {
                val context = result.context
                val returnType = symbol.getType().getReturnType()
                memberSymbol = convertPropertyGetterOrSetter(
                    symbol,
                    result,
                    baseClass,
                    members,
                    context!!,
                    returnType,
                    result.isStatic
                ) ?: return null
            } else {
                val swiftSymbol = SwiftObjcFunctionAsMethodSymbol(
                    myProject, symbol, result.name, baseClass, result.isStatic
                )
                val parameterSymbols = symbol.getParameterSymbols()
                val functionDomainType = buildFunctionDomain(parameterSymbols, swiftSymbol, result)
                val returnType = symbol.getType().getReturnType()
                swiftSymbol.setType(myTypeFactory.createFunctionType(functionDomainType, createTypeInfo(returnType)))
                memberSymbol = swiftSymbol
            }
            // Reached only with a non-null symbol, because the getter/setter branch returns early
            // on null.
            members.add(result.name, memberSymbol)
            return memberSymbol
        }

        /**
         * Pairs getters with setters whatever their order. A getter creates the property and
         * consumes any pending setter for (context, name), which makes the property settable. A
         * setter marks an existing function-as-property member of that name settable; otherwise it
         * parks the name in myPendingFunctionsAsSetters. A setter never produces a member and
         * always returns null.
         */
        private fun convertPropertyGetterOrSetter(
            symbol: OCSymbol,
            result: Result,
            containingClass: SwiftTypeSymbol,
            members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
            context: QualifiedName,
            resultType: OCType,
            isStatic: Boolean
        ): SwiftMemberSymbol? {
            return if (result.isGetter) {
                val propSymbol = SwiftObjcFunctionAsPropertySymbol(
                    myProject, symbol, result.name, containingClass, createTypeInfo(resultType), isStatic
                )
                // Removing the entry consumes it, so only this getter becomes settable. If setter
                // `value` for context C arrived first, then pending[C] holds "value" and this
                // getter clears it.
                if (true == myPendingFunctionsAsSetters[context].remove(result.name)) {
                    propSymbol.setHasSetter(true)
                }
                propSymbol
            } else { // setter
                // Only a SwiftObjcFunctionAsPropertySymbol counts as a getter here; other members
                // with the same name are ignored.
                for (member in members[result.name]) {
                    if (member is SwiftObjcFunctionAsPropertySymbol) {
                        member.setHasSetter(true)
                        return null
                    }
                }
                myPendingFunctionsAsSetters.putValue(context, result.name)
                null
            }
        }

        /**
         * Skips void-typed parameters, then skips the parameter at result.selfIndex, counted after
         * the void filter. Labels are taken from result.argNames in order and become "<unnamed>"
         * once the list runs out. For example, with parameters (ref, int x), selfIndex 0 and
         * argNames ["x"], the result is one parameter labelled x.
         */
        private fun buildFunctionDomain(
            parameterSymbols: List<OCDeclaratorSymbol>,
            method: SwiftObjcCallableSymbol,
            result: Result
        ): SwiftFunctionDomainType {
            val swiftParameters = arrayListOf<SwiftObjcParameterSymbol>()
            val argNamesIterator = result.argNames.iterator()
            for ((index, ocParameter) in parameterSymbols.filterNot { it.getType().isVoid() }.withIndex()) {
                if (index == result.selfIndex) continue
                val externalName = if (argNamesIterator.hasNext()) argNamesIterator.next() else "<unnamed>"
                swiftParameters.add(
                    SwiftObjcParameterSymbol(
                        myProject,
                        method,
                        ocParameter,
                        externalName,
                        createParameterInfo(ocParameter.getType()),
                        false
                    )
                )
            }

            return myTypeFactory.createDomainTypeOfItems(swiftParameters)
        }

        /**
         * Parameter and property types go through member-context conversion, while createTypeInfo
         * uses the plain convertType.
         */
        private fun createParameterInfo(type: OCType): SwiftType {
            return myTypeConverter.convertTypeInFunctionOrClassMember(type)
        }

        private fun createTypeInfo(type: OCType): SwiftType {
            return myTypeConverter.convertType(type)
        }

        /**
         * If the struct itself is anonymous, the name and the delegate symbol come from the
         * typedef instead. When no typedef is passed, typedefSymbol is the struct, so the fallback
         * gives the same "<unnamed>" result.
         */
        private fun convertStruct(
            symbol: OCStructSymbol,
            isUnion: Boolean,
            typedefSymbol: OCSymbol = symbol
        ): SwiftObjcStructSymbol {
            val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
            var delegateSymbol: OCSymbol = symbol
            var result = myNameConverter.convertSymbol(symbol, myResolveContext)
            if (result.name == "<unnamed>") {
                result = myNameConverter.convertSymbol(typedefSymbol, myResolveContext)
                delegateSymbol = typedefSymbol
            }
            // The settled choices are copied into vals so that the crossinline lambda captures
            // fixed values.
            val delegate = delegateSymbol
            val resultFinal = result
            val classSymbol = importAsWrappedMemberIfNecessary(result) {
                SwiftObjcStructSymbol(
                    myProject,
                    delegate,
                    resultFinal.name,
                    members,
                    isUnion,
                    it
                )
            }
            // Fields are converted after the struct symbol exists and are added to the same member
            // map the symbol was built with.
            derive(containingClass = classSymbol, members = members)
                .convertMembers(symbol)
            return classSymbol
        }

        /**
         * A raw type is taken only when the enum has exactly one base type, as in `enum E :
         * NSInteger`; zero or several give null. Error enums are checked first. NS_ENUM gives an
         * enum with cases, and NS_OPTIONS gives an option set with properties. Any other enum
         * becomes an enum that lists the raw type among its super types and gets no members here.
         */
        private fun convertEnum(symbol: OCStructSymbol): SwiftSymbol? {
            val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
            val result = myNameConverter.convertSymbol(symbol, myResolveContext)
            val baseCppClasses = symbol.getBaseCppClasses(myResolveContext)
            val superType =
                if (baseCppClasses.size != 1) null else
                    myTypeConverter.convertType(baseCppClasses.iterator().next()) as? SwiftClassType

            return when {
                SwiftObjcNameConverter.isErrorEnum(symbol) ->
                    convertErrorEnum(symbol, result, superType)

                // In the NS_ENUM branch the super-type list is empty and the single base type is
                // passed separately as the raw type.
                symbol.hasAttribute("NS_ENUM") -> {
                    val enumSymbol = importAsWrappedMemberIfNecessary(result) {
                        SwiftObjcEnumSymbol(
                            myProject,
                            symbol,
                            result.name,
                            emptyList(),
                            superType,
                            members,
                            it
                        )
                    }

                    derive(containingClass = enumSymbol, members = members)
                        .processEnumOrOptionSetMembers(symbol, superType)

                    enumSymbol
                }

                symbol.hasAttribute("NS_OPTIONS") -> {
                    val superTypes = listOf(
                        myTypeFactory.createClassType(
                            SwiftCommonClassNames.swiftOptionSetType,
                            mySwiftContext
                        )
                    )

                    val optionSymbol = importAsWrappedMemberIfNecessary(result) {
                        SwiftObjcOptionSetSymbol(myProject, symbol, result.name, superTypes, members, it)
                    }

                    derive(containingClass = optionSymbol, members = members)
                        .processEnumOrOptionSetMembers(symbol, superType)

                    optionSymbol
                }

                else -> {
                    // Produces an empty list when superType is null and a one-element list
                    // otherwise.
                    val superTypes = ContainerUtil.createMaybeSingletonList(superType)
                    val enumSymbol = importAsWrappedMemberIfNecessary(result) {
                        SwiftObjcEnumSymbol(
                            myProject,
                            symbol,
                            result.name,
                            superTypes,
                            null,
                            members,
                            it
                        )
                    }

                    enumSymbol
                }
            }
        }

        /**
         * Builds a struct that conforms to Hashable and CustomNSError. It holds a nested Code
         * enum, one static property per code, and the standard error properties.
         */
        private fun convertErrorEnum(
            symbol: OCStructSymbol,
            result: Result,
            superType: SwiftClassType?
        ): SwiftObjcTypeSymbol {
            val hashable = myTypeFactory.createClassType(
                SwiftCommonClassNames.swiftHashable,
                mySwiftContext
            )
            val customNsError = myTypeFactory.createClassType(
                SwiftCommonClassNames.foundationCustomNSError, mySwiftContext
            )

            val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
            val classSymbol = importAsWrappedMemberIfNecessary(result) {
                SwiftObjcErrorEnumClassSymbol(
                    myProject,
                    symbol,
                    result.name,
                    listOf(hashable, customNsError),
                    members,
                    SwiftDeclarationKind.structDeclaration,
                    it
                )
            }
            // The error struct has no generic parameters.
            classSymbol.setGenericParameters(emptyList())

            // The Code enum must exist before the members are added, because the `code` property
            // is typed with it.
            val codeClass = addErrorCodeClass(symbol, classSymbol, members, superType)
            addErrorEnumMembers(symbol, classSymbol, members, codeClass)
            return classSymbol
        }

        /**
         * Builds an enum named "Code" that conforms to Hashable, with the enum's raw type and its
         * cases, the shared prefix trimmed off. Each case is then mirrored as a static get-only
         * property of the error struct, typed as Code. Cases Foo and Bar thus give Code.Foo,
         * Code.Bar, and static Foo and Bar on the struct.
         */
        private fun addErrorCodeClass(
            symbol: OCStructSymbol, classSymbol: SwiftTypeSymbol,
            @NlsSafe members: MostlySingularMultiMap<String, SwiftMemberSymbol>, rawValueType: SwiftClassType?
        ): SwiftTypeSymbol {
            val hashable = myTypeFactory.createClassType(
                SwiftCommonClassNames.swiftHashable,
                mySwiftContext
            )

            val codeMembers = MostlySingularMultiMap<String, SwiftMemberSymbol>()
            val codeClass = SwiftObjcEnumSymbol(
                myProject, symbol, "Code",
                listOf(hashable), rawValueType, codeMembers
            )
            derive(containingClass = codeClass, members = codeMembers).processEnumOrOptionSetMembers(symbol, rawValueType)
            members.add("Code", codeClass)

            // each error code is also available as a static property of the error type
            codeMembers.processAllValues { member ->
                if (member is SwiftObjcEnumCaseSymbol) {
                    val props = SymbolProps(
                        mySwiftContext, member.getName(), member.getOffset(),
                        SwiftObjcDelegateSymbol.DEFAULT_ATTRIBUTES_STATIC, classSymbol
                    )
                    members.add(
                        member.getName(),
                        SwiftPropertySymbolImpl(props, SwiftModifierInfo.GET, TypeAnnotationInfo(codeClass.getSwiftType()))
                    )
                }
                true
            }

            return codeClass
        }

        /**
         * Adds five get-only properties, all anchored at the enum's offset. _nsErrorDomain
         * (String) is static. _nsError (NSError), errorDomain (String), code (Code) and userInfo
         * (a String-to-Any dictionary) are instance properties.
         */
        private fun addErrorEnumMembers(
            symbol: OCStructSymbol,
            classSymbol: SwiftTypeSymbol, members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
            codeClass: SwiftTypeSymbol
        ) {
            val stringType = myTypeFactory.createClassType(
                SwiftCommonClassNames.swiftString,
                mySwiftContext
            )

            val nsErrorType = myTypeFactory.createClassType(
                SwiftCommonClassNames.foundationNSError,
                mySwiftContext
            )

            val stringToAnyDict = SwiftDictionaryTypeImpl.createMaybeDictionaryType(
                stringType, SwiftType.ANY, mySwiftContext
            )

            addProperty(
                classSymbol,
                members,
                symbol,
                "_nsErrorDomain",
                stringType,
                true
            )

            addProperty(
                classSymbol,
                members,
                symbol,
                "_nsError",
                nsErrorType,
                false
            )

            addProperty(
                classSymbol,
                members,
                symbol,
                "errorDomain",
                stringType,
                false
            )

            addProperty(
                classSymbol,
                members,
                symbol,
                "code",
                codeClass.getSwiftType(),
                false
            )

            addProperty(
                classSymbol,
                members,
                symbol,
                "userInfo",
                stringToAnyDict,
                false
            )
        }

        /**
         * Creates a get-only property owned by swiftClass; the attribute set depends on isStatic,
         * and the offset is taken from the OC symbol it stands for.
         */
        private fun addProperty(
            swiftClass: SwiftTypeSymbol,
            members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
            delegatingSymbol: OCSymbol,
            @NlsSafe name: String,
            type: SwiftType,
            isStatic: Boolean
        ) {
            val attributesInfo =
                if (isStatic) SwiftObjcDelegateSymbol.DEFAULT_ATTRIBUTES_STATIC else SwiftObjcDelegateSymbol.DEFAULT_ATTRIBUTES
            val props = SymbolProps(mySwiftContext, name, delegatingSymbol.getOffset(), attributesInfo, swiftClass)
            val property = SwiftPropertySymbolImpl(props, SwiftModifierInfo.GET, TypeAnnotationInfo(type))

            members.add(name, property)
        }

        /**
         * If findSwiftSymbolAndAddImport reports an existing Swift symbol, the class is not
         * converted and null is returned. Otherwise the class symbol is built first. Then its
         * generic parameters are converted with a Generic-context type converter, and its members
         * with an ordinary converter bound to the class.
         */
        private fun convertClass(symbol: OCInterfaceSymbol): SwiftTypeSymbol? {
            val processor = SwiftSymbolProcessor.create<SwiftTypeSymbol>(
                symbol.getName(),
                SwiftPlace.of(myProject),
                SwiftDeclarationKind.TYPES
            ) { _: SwiftTypeSymbol -> false }

            if (findSwiftSymbolAndAddImport(symbol, processor)) return null

            val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
            val result = myNameConverter.convertSymbol(symbol, myResolveContext)
            val superTypes = convertSuperTypes(symbol)
            val classSymbol = importAsWrappedMemberIfNecessary(result) {
                SwiftObjcClassSymbol(
                    myProject,
                    symbol,
                    result.name,
                    superTypes,
                    members,
                    SwiftDeclarationKind.classDeclaration,
                    it
                )
            }
            val genericTypeConverter = SwiftObjcTypeConverter(
                myVirtualFile, myProject, myNameConverter,
                myResolveContext, classSymbol, SwiftObjcTypeConverter.ConversionContextType.Generic
            )
            // This context keeps the outer member map, but it is only used for generic parameters,
            // which do not touch members.
            val innerContext = derive(containingClass = classSymbol, typeConverter = genericTypeConverter)
            val genericParameters = symbol.getGenericParameters()
            classSymbol.setGenericParameters(innerContext.convertGenericParameters(genericParameters))
            derive(containingClass = classSymbol, members = members)
                .convertMembers(symbol)
            return classSymbol
        }

        /**
         * The superclass comes first, if it has a non-blank name and converts to a class type,
         * followed by the adopted protocols in declaration order. Conversions that are not class
         * types are dropped. The capacity of protocols plus one covers the optional superclass.
         */
        private fun convertSuperTypes(classSymbol: OCClassSymbol): List<SwiftClassType> {
            val superClasses = ArrayList<SwiftClassType>(classSymbol.getProtocolNames().size + 1)
            val superType = classSymbol.getSuperType()
            if (!StringUtil.isEmptyOrSpaces(superType.getName())) {
                val type = myTypeConverter.convertType(superType)
                if (type is SwiftClassType) {
                    superClasses.add(type)
                }
            }
            classSymbol.getProtocolNames().mapNotNullTo(superClasses) { protocol ->
                myTypeConverter.convertProtocolType(protocol) as? SwiftClassType
            }

            return superClasses
        }

        /**
         * Each generic parameter takes its bounds from its default value. A protocol composition
         * gives one bound per protocol, a class type gives that class, and anything else gives no
         * bounds.
         */
        private fun convertGenericParameters(genericParameters: List<OCGenericParameterSymbol>): List<SwiftGenericParameterSymbol> {
            return genericParameters.map { generic ->
                val name = generic.getName()
                val type = myTypeConverter.convertType(generic.getDefaultValue())
                val props = SymbolProps(
                    mySwiftContext, name, generic.getOffset(), SwiftAttributesInfo.EMPTY, myContainingClass
                )
                val superTypes = when (type) {
                    is SwiftProtocolCompositionType -> type.protocols.toTypedArray()
                    is SwiftClassType -> arrayOf(type)
                    else -> emptyArray<SwiftClassType>()
                }
                SwiftGenericParameterSymbolImpl(props, superTypes, superTypes)
            }
        }

        /**
         * The base class is resolved from the category's type. If that does not resolve to an
         * object type with a class symbol, the category symbol itself is used. The extended type
         * is named with the converted base class name, and the category's own super types and
         * protocols become the extension's super types.
         */
        private fun convertExtension(symbol: OCInterfaceSymbol): SwiftExtensionSymbol {
            val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
            val baseSymbol = symbol.getType().resolve(myResolveContext).let {
                if (it is OCObjectType) it.getClassSymbol() ?: symbol else symbol
            } as OCClassSymbol
            val baseClassName = myNameConverter.convertSymbol(baseSymbol, myResolveContext)

            val baseClassType = myTypeFactory.createClassType(baseClassName.name, mySwiftContext)

            val classSymbol = SwiftObjcExtensionSymbol(
                myProject, symbol, convertSuperTypes(symbol), members, baseClassType
            )
            derive(containingClass = classSymbol, members = members)
                .convertMembers(symbol)
            return classSymbol
        }

        /**
         * Protocols follow the class pattern without the generic step: super types, then a
         * container that may be imported as a member, then the converted members.
         */
        private fun convertProtocol(symbol: OCProtocolSymbol): SwiftProtocolSymbol {
            val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
            val result = myNameConverter.convertSymbol(symbol, myResolveContext)
            val superTypes = convertSuperTypes(symbol)
            val classSymbol = importAsWrappedMemberIfNecessary(result) {
                SwiftObjcProtocolSymbol(
                    myProject,
                    symbol,
                    result.name,
                    superTypes,
                    members,
                    it
                )
            }
            derive(containingClass = classSymbol, members = members)
                .convertMembers(symbol)
            return classSymbol
        }

        /**
         * When the constant's type cannot be converted, it falls back to Swift Int, so it still
         * gets a usable type.
         */
        private fun convertEnumConst(enumConst: OCDeclaratorSymbol): SwiftSymbol {
            val convertedType = createTypeInfo(enumConst.getType())
            val swiftType =
                if (convertedType == SwiftType.UNKNOWN)
                    SwiftTypeFactory.getInstance().createClassType(
                        SwiftCommonClassNames.swiftInt, SwiftContext.of(myFile)
                    ) else convertedType
            val result = myNameConverter.convertSymbol(enumConst, myResolveContext)

            return SwiftObjcGlobalVariableSymbol(
                myProject, enumConst, result.name, swiftType
            )
        }

        /**
         * Does nothing unless the context has both a containing type and a member map. When a raw
         * type is known, init(rawValue:) and rawValue are added first. Each enumerator is then
         * converted with the common prefix cut off by length: a shared prefix of length 5 turns
         * ABCDERed into Red.
         */
        private fun processEnumOrOptionSetMembers(
            structSymbol: OCStructSymbol,
            rawValueType: SwiftType? = null
        ) {
            val containing = myContainingClass
            val members = myMembers
            if (containing == null || members == null) return

            val commonPrefix = SwiftObjcNameConverter.getEnumCommonPrefix(structSymbol)
            val commonPrefixLength = commonPrefix.length

            if (rawValueType != null) {
                applyRawRepresentable(containing, rawValueType, members, structSymbol)
            }

            structSymbol.processMembers(null) { member ->
                val converted = convertEnumOrOptionSetMember(member, commonPrefixLength)
                if (converted is SwiftMemberSymbol) {
                    // myMembers is the same map checked as members above, so the non-null
                    // assertion holds here.
                    myMembers!!.add(converted.getName(), converted)
                }
                true
            }
        }

        /**
         * Gives a type RawRepresentable-style members: an init(rawValue:) returning Self, and a
         * get-only rawValue property, both of the given type.
         */
        private fun applyRawRepresentable(
            swiftClass: SwiftTypeSymbol,
            type: SwiftType,
            members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
            delegatingSymbol: OCSymbol
        ) {
            addRawValueInitializer(swiftClass, members, delegatingSymbol, type)
            addRawValueProperty(swiftClass, members, delegatingSymbol, type)
        }

        /**
         * Class containers get class-flavoured initializer attributes and other containers the
         * default ones. The rawValue parameter's props have the initializer as their parent, and
         * the function type maps that one parameter to Self of the container.
         */
        private fun addRawValueInitializer(
            swiftClass: SwiftTypeSymbol,
            members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
            delegatingSymbol: OCSymbol,
            type: SwiftType
        ) {
            val initializerProps = SymbolProps(
                mySwiftContext, "init", delegatingSymbol.getOffset(),
                if (swiftClass is SwiftClassSymbol) SwiftObjcDelegateSymbol.DEFAULT_ATTRIBUTES_CLASS else SwiftObjcDelegateSymbol.DEFAULT_ATTRIBUTES,
                swiftClass
            )
            val initializer = SwiftInitializerSymbolImpl(initializerProps)
            initializer.setGenerics(SwiftGenericParametersInfo.EMPTY)

            // The initializer is added to the members before its type is set; setDeclaredType
            // below completes it on the same object.
            members.add("init", initializer)

            val props = SymbolProps(
                mySwiftContext, "rawValue", delegatingSymbol.getOffset(),
                SwiftObjcDelegateSymbol.DEFAULT_ATTRIBUTES, initializer
            )
            val parameter = SwiftRawValueParameterSymbol(props, type)
            val domain = myTypeFactory.createDomainTypeOfItems(listOf(parameter))
            val functionType = myTypeFactory.createFunctionType(
                domain, myTypeFactory.createSelfType(swiftClass, false)
            )

            initializer.setDeclaredType(functionType)
        }

        private fun addRawValueProperty(
            swiftClass: SwiftTypeSymbol,
            members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
            delegatingSymbol: OCSymbol,
            type: SwiftType
        ) {
            val props = SymbolProps(
                mySwiftContext, "rawValue", delegatingSymbol.getOffset(),
                SwiftObjcDelegateSymbol.DEFAULT_ATTRIBUTES, swiftClass
            )
            val property = SwiftPropertySymbolImpl(props, SwiftModifierInfo.GET, TypeAnnotationInfo(type))

            members.add("rawValue", property)
        }

        /**
         * Goes through cache(), so an enumerator converted once keeps its first name and
         * container, and later calls with a different trimLength return that same symbol. With no
         * containing type the result is null and is not cached. Option sets get properties, and
         * every other container gets enum cases.
         */
        fun convertEnumOrOptionSetMember(symbol: OCSymbol, trimLength: Int): SwiftSymbol? {
            return cache(symbol) {
                val containingClass = myContainingClass ?: return@cache null
                // drop the prefix shared by all members
                val name = symbol.getName().drop(trimLength)
                if (containingClass is SwiftObjcOptionSetSymbol) {
                    SwiftObjcOptionSetPropertySymbol(myProject, symbol, name, containingClass, containingClass.getSwiftType())
                } else {
                    SwiftObjcEnumCaseSymbol(myProject, symbol, name, containingClass, containingClass.getSwiftType())
                }
            }
        }

        /**
         * Makes two passes over the members. The first collects the custom getter and setter
         * selector names declared by properties. The second converts every member except methods
         * named by one of those selectors, so explicit accessors do not appear next to their
         * property. Two passes are needed because a property may be declared after its accessor
         * methods.
         */
        private fun <M : OCSymbol> convertMembers(symbol: OCMembersContainer<M>) {
            if (myMembers == null) return
            val accessorNames = hashSetOf<String>()
            symbol.processMembers(null) { member -> collectAccessorName(accessorNames, member) }
            symbol.processMembers(
                null,
                { member ->
                    addConvertedMember(accessorNames, member)
                }
            )
        }

        /**
         * A setter selector takes one argument, so a colon is appended: `setter=setOn` is recorded
         * as `setOn:`. Getter names have no colon. Properties without custom accessors add
         * nothing.
         */
        private fun collectAccessorName(accessorNames: HashSet<String>, member: OCSymbol): Boolean {
            if (member is OCPropertySymbol) {
                val setterName = member.getAttributeValue<String>(OCPropertySymbol.PropertyAttribute.SETTER)
                val getterName = member.getAttributeValue<String>(OCPropertySymbol.PropertyAttribute.GETTER)
                if (setterName != null) {
                    accessorNames.add("$setterName:")
                }
                if (getterName != null) {
                    accessorNames.add(getterName)
                }
            }
            return true
        }

        /**
         * Always returns true, so iteration never stops. An async companion of a converted method
         * is added to the same members under its own name.
         */
        private fun addConvertedMember(accessorNames: HashSet<String>, member: OCSymbol): Boolean {
            if (!(member is OCMethodSymbol && accessorNames.contains(member.getName()))) {
                val converted = convertMember(member)
                if (converted != null) {
                    assert(converted is SwiftMemberSymbol)
                    myMembers!!.add(converted.getName(), converted as SwiftMemberSymbol)
                    if (converted is SwiftObjcMethodSymbol) {
                        val asyncCompanionSymbol = converted.getAsyncCompanionSymbol()
                        if (asyncCompanionSymbol != null) {
                            myMembers.add(asyncCompanionSymbol.getName(), asyncCompanionSymbol)
                            return true
                        }
                    }
                    return true
                }
            }
            return true
        }

        private fun convertMember(symbol: OCSymbol): SwiftSymbol? {
            return cache(symbol) { doConvertMember(it) }
        }

        /**
         * Methods go to convertMethodSymbol. Properties become Swift properties typed through
         * member-context conversion. Struct fields become structure properties. Every other
         * member, including other declarator kinds, yields null. The containing type must be set.
         */
        fun doConvertMember(symbol: OCSymbol): SwiftSymbol? {
            assert(myContainingClass != null)
            if (symbol is OCMethodSymbol) {
                return convertMethodSymbol(symbol)
            } else if (symbol is OCPropertySymbol) {
                val name = myNameConverter.convertSymbol(symbol, myResolveContext).name
                return SwiftObjcPropertySymbol(
                    myProject,
                    symbol,
                    name,
                    myContainingClass!!,
                    createParameterInfo(symbol.getType())
                )
            } else if (symbol is OCDeclaratorSymbol) {
                if (symbol.getKind() == OCSymbolKind.STRUCT_FIELD) {
                    return SwiftObjcStructureProperty(
                        myProject,
                        symbol,
                        myContainingClass!!,
                        createTypeInfo(symbol.getType())
                    )
                }
            }
            return null
        }

        /**
         * Methods whose getOriginalSymbol() is non-null yield null. Names flagged as getter or
         * setter are paired into properties, keyed by the containing type's qualified name. Any
         * other method becomes an initializer, or a method that may carry an async companion. It
         * gets a function type that is marked throwing when error import info is present.
         */
        private fun convertMethodSymbol(symbol: OCMethodSymbol): SwiftMemberSymbol? {
            assert(myContainingClass != null)
            if (symbol.getOriginalSymbol() != null) return null

            val convertedName = myNameConverter.convertSymbol(symbol, myResolveContext)
            return if (convertedName.isGetter || convertedName.isSetter) {
                val containing = myContainingClass!!
                val members = myMembers!!
                val name = asQualifiedName(containing.getName())
                val returnType = symbol.getReturnType(myProject)
                convertPropertyGetterOrSetter(
                    symbol, convertedName, containing, members, name!!,
                    returnType, symbol.isStatic()
                )
            } else {
                val errorInfo = convertedName.errorImportInfo
                val method: SwiftObjcCallableSymbol =
                    if (convertedName.isInitializer) {
                        SwiftObjcInitializerSymbol(myProject, symbol, myContainingClass!!)
                    } else {
                        val name = convertedName.name
                        val methodSymbol = SwiftObjcMethodSymbol(myProject, symbol, name, myContainingClass!!)
                        val asyncInfo = convertedName.asyncInfo
                        val asyncCompanion =
                            if (asyncInfo != null) {
                                // Async getters get an async property companion, and other async
                                // methods get an async method companion. Either may be null when
                                // the completion handler is not a block of function type, and then
                                // no companion is attached.
                                if (asyncInfo.isGetter) convertAsyncProperty(symbol, errorInfo, asyncInfo)
                                else convertAsyncMethod(symbol, errorInfo, asyncInfo)
                            } else null
                        methodSymbol.setAsyncCompanionSymbol(asyncCompanion)
                        methodSymbol
                    }

                val domainType =
                    buildMethodDomain(symbol, method, convertedName.argNames, errorInfo, null)
                val returnType = symbol.getReturnType(myProject)
                // Whether the method has a related result type is passed to the return-type
                // conversion together with the name result.
                val image = myTypeConverter.convertMethodReturnType(
                    returnType,
                    SwiftObjcTypeConverter.isMethodWithRelatedResultType(symbol, myProject), convertedName
                )
                // The last argument is false here and true only for async companions built in
                // convertAsyncMethod.
                val type = myTypeFactory.createFunctionType(domainType, image, errorInfo != null, false)
                method.setType(type)
                method
            }
        }

        /**
         * Uses asyncInfo's base name and labels, and leaves the completion handler out of the
         * parameters. The return type is built from the completion handler's arguments. Returns
         * null when that handler is not a block pointer to a function type.
         */
        private fun convertAsyncMethod(
            symbol: OCMethodSymbol,
            errorInfo: SwiftObjcErrorImportInfo?,
            asyncInfo: SwiftObjcAsyncInfo
        ): SwiftObjcMethodSymbol? {
            val baseName = asyncInfo.baseName
            val result = SwiftObjcMethodSymbol(myProject, symbol, baseName, myContainingClass!!)
            val domainType =
                buildMethodDomain(symbol, result, asyncInfo.argNames, errorInfo, asyncInfo.completionHandlerIndex)
            val asyncType = getAsyncType(symbol, errorInfo, asyncInfo) ?: return null
            result.setType(
                myTypeFactory.createFunctionType(domainType, asyncType.first, asyncType.second, true)
            )
            return result
        }

        /**
         * Yields a property typed with the completion handler's values and throwing as
         * getAsyncType decides, or null when no such type can be built.
         */
        private fun convertAsyncProperty(
            symbol: OCMethodSymbol,
            errorInfo: SwiftObjcErrorImportInfo?,
            asyncInfo: SwiftObjcAsyncInfo
        ): SwiftObjcAsyncPropertySymbol? {
            val asyncType = getAsyncType(symbol, errorInfo, asyncInfo) ?: return null
            val baseName = asyncInfo.baseName
            return SwiftObjcAsyncPropertySymbol(myProject, symbol, baseName, myContainingClass!!, asyncType.first, asyncType.second)
        }

        /**
         * The call throws if an error is being imported or the handler has an error parameter.
         * That parameter is skipped, and when throwing, optional results are unwrapped unless
         * marked NULLABLE_RESULT. One result gives that type, and any other count gives a tuple. A
         * handler of (data?, error?) with errorParamIndex 1 therefore gives the unwrapped data
         * type and throws = true.
         */
        private fun getAsyncType(
            symbol: OCMethodSymbol,
            errorInfo: SwiftObjcErrorImportInfo?,
            asyncInfo: SwiftObjcAsyncInfo
        ): Pair<SwiftType, Boolean>? {
            val isThrows = errorInfo != null || asyncInfo.errorParamIndex != null
            // completionHandlerIndex indexes the raw parameter list, with no filtering of void
            // parameters first.
            val completionHandlerType = (symbol.getParameterSymbols()[asyncInfo.completionHandlerIndex].getType() as? OCBlockPointerType)?.getRefType() as? OCFunctionType
                ?: return null
            val resultTypes = ArrayList<SwiftType>()
            for ((i, type) in completionHandlerType.getParameterTypes().withIndex()) {
                if (i == asyncInfo.errorParamIndex) continue
                var ocType = createParameterInfo(type)
                if (isThrows && ocType is SwiftOptionalType && type.getNullability() != OCNullability.NULLABLE_RESULT) {
                    ocType = ocType.component
                }
                resultTypes.add(ocType)
            }

            val resultType = if (resultTypes.size == 1) resultTypes[0]
                             else SwiftTypeFactory.getInstance().createTupleType(resultTypes)

            return Pair(resultType, isThrows)
        }

        /**
         * Walks the selectors after dropping those with void parameters; index counts positions in
         * that filtered list. The completion handler parameter is dropped. The error parameter is
         * dropped, or turned into Void, as errorInfo directs. Labels advance only for kept
         * parameters and become "" when argNames runs out. With selectors `a:` and `error:`, error
         * index 1 and removeParam set, one parameter labelled from argNames remains.
         */
        private fun buildMethodDomain(
            symbol: OCMethodSymbol,
            method: SwiftObjcCallableSymbol,
            argNames: List<String>,
            errorInfo: SwiftObjcErrorImportInfo?,
            completionHandlerIndex: Int?
        ): SwiftFunctionDomainType {
            val selectorList =
                symbol.getSelectors().filter { !(it.getParameter()?.getType()?.isVoid() ?: false) }
            val parameters = mutableListOf<SwiftObjcParameterSymbol>()
            val argNamesIterator = argNames.iterator()
            for ((index, selector) in selectorList.withIndex()) {
                // A selector part with no parameter is skipped, and the index still advances.
                val ocParameter = selector.getParameter() ?: continue


                // The default argument is inferred before the skip checks below, and the
                // error-parameter branch may clear it when the parameter becomes Void.
                var isOptional = SwiftObjcTypeConverter.inferDefaultArgument(
                    symbol,
                    index,
                    myResolveContext,
                    errorInfo?.index
                ) != DefaultArgumentKind.None
                var parameterType = ocParameter.getType()
                if (completionHandlerIndex != null && index == completionHandlerIndex) {
                    continue
                } else if (errorInfo != null && index == errorInfo.index) {
                    if (errorInfo.removeParam) continue
                    if (errorInfo.replaceParamWithVoid) {
                        parameterType = OCVoidType.instance()
                        isOptional = false
                    }
                }
                val externalName = if (argNamesIterator.hasNext()) argNamesIterator.next() else ""
                parameters.add(
                    SwiftObjcParameterSymbol(
                        myProject,
                        method,
                        ocParameter,
                        externalName,
                        createParameterInfo(parameterType),
                        isOptional
                    )
                )
            }

            return myTypeFactory.createDomainTypeOfItems(parameters)
        }

        /**
         * Includes become foreign symbols; for headers that belong to a module,
         * processPossibleModuleImport emits an import as well.
         */
        private fun convertInclude(symbol: OCIncludeSymbol): SwiftSymbol {
            return SwiftObjcForeignSymbol(myProject, symbol)
        }

        /**
         * A child context copies everything it is not given. The type converter, though, is always
         * rebuilt for the resulting containing type unless one is passed explicitly. Nested
         * contexts therefore convert types relative to their own container.
         */
        private fun derive(
            virtualFile: VirtualFile = myVirtualFile,
            containingClass: SwiftTypeSymbol? = myContainingClass,
            members: MostlySingularMultiMap<String, SwiftMemberSymbol>? = myMembers,
            typeConverter: SwiftObjcTypeConverter =
                SwiftObjcTypeConverter(virtualFile, myProject, myNameConverter, myResolveContext, containingClass)
        ) = ConvertingContext(
            swiftGlobalSymbolsProcessor, virtualFile, myResolveContext,
            containingClass, members, typeConverter
        )
    }

    /**
     * Override hook: returning true makes convertClass skip the class and return null. The default
     * returns false, so every class is converted.
     */
    protected open fun findSwiftSymbolAndAddImport(symbol: OCSymbol, processor: SwiftSymbolProcessor): Boolean {
        return false
    }

    /**
     * Emits the imports in the set's order and stops at the first false. An empty set returns
     * true.
     */
    internal fun processImports(processor: Processor<in SwiftImportSymbol>): Boolean {
        val imports = myUsedFrameworks.map { createImport(it) }
        for (item in imports) {
            if (!processor.process(item)) return false
        }

        return true
    }

    /**
     * Import symbols have no name, no source offset (-1), no attributes and no parent.
     */
    private fun createImport(moduleName: QualifiedName): SwiftImportSymbol {
        val props = SymbolProps(mySwiftContext, "<unnamed>", -1, SwiftAttributesInfo.EMPTY, null)
        return SwiftImportSymbolImpl(props, moduleName, null)
    }

    /**
     * Checks the project mapping first and runs the computation only on a miss. Null results are
     * not stored, so a symbol that fails to convert is recomputed on every call. A non-null result
     * is stored through cacheOrGet, and callers receive whatever that call returns.
     */
    private fun cache(symbol: OCSymbol, computation: (OCSymbol) -> SwiftSymbol?): SwiftSymbol? {
        val swiftSymbol = myMapping.get(symbol)

        if (swiftSymbol != null) return swiftSymbol

        val computed = computation(symbol)
        return if (computed == null) null else myMapping.cacheOrGet(symbol, computed)
    }
}
