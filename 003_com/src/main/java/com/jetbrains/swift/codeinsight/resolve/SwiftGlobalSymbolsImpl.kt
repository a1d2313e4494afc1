/*
 * Builds and searches a per-source index of global Swift symbols. fillGlobalSymbols creates an
 * empty instance and gives a SymbolProcessor to the caller's provider, which pushes symbols in;
 * the processor sorts each one by declaration kind into name-keyed multimaps, an extension list
 * and two import-name sets. compact then turns empty containers into null and shrinks the rest, so
 * a null field means "nothing of this kind" and filling must finish before compacting. Searches
 * (process, processExportedImports, processAllImports) walk these containers in a fixed order and
 * stop at the first false from the processor. Each search first asks the ProcessingContext to
 * visit this instance and does nothing when it refuses.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.ResolveState
import com.intellij.util.Processor
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.resolve.OCResolveUtil
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftImportSymbol
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.EnumSet
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.reflect.KMutableProperty0

/**
 * The constructor is private, so instances come only from fillGlobalSymbols, already filled and
 * compacted.
 */
class SwiftGlobalSymbolsImpl private constructor(
    private val origin: SwiftGlobalSymbols.SymbolsOrigin,
    private val source: Any
) : SwiftGlobalSymbols {
    override fun getOrigin(): SwiftGlobalSymbols.SymbolsOrigin = origin

    override fun getSource(): Any = source

    /**
     * Every container starts non-null for filling and may become null in compact when empty;
     * readers therefore treat null as empty. Module symbols go into topLevelSymbols as well as
     * modules.
     */
    private var topLevelSymbols: MostlySingularMultiMap<String, OCSymbol>? =
        MostlySingularMultiMap()
    private var extensionSymbols: ArrayList<SwiftExtensionSymbol>? = ArrayList()
    private var infixOperators: MostlySingularMultiMap<String, OCSymbol>? = MostlySingularMultiMap()
    private var prefixOperators: MostlySingularMultiMap<String, OCSymbol>? = MostlySingularMultiMap()
    private var postfixOperators: MostlySingularMultiMap<String, OCSymbol>? = MostlySingularMultiMap()
    private var infixOperatorFunctions: MostlySingularMultiMap<String, OCSymbol>? = MostlySingularMultiMap()
    private var prefixOperatorFunctions: MostlySingularMultiMap<String, OCSymbol>? = MostlySingularMultiMap()
    private var postfixOperatorFunctions: MostlySingularMultiMap<String, OCSymbol>? = MostlySingularMultiMap()
    private var modules: MostlySingularMultiMap<String, OCSymbol>? = MostlySingularMultiMap()
    /**
     * Import module names are split so that a name sits in at most one of the two sets, and
     * exported wins. For example, "import A" followed by an exported "import A" moves A into the
     * exported set, and the reverse order leaves it there.
     */
    private var exportedImportedModules: LinkedHashSet<QualifiedName>? = LinkedHashSet()
    private var nonExportedImportedModules: LinkedHashSet<QualifiedName>? = LinkedHashSet()

    /**
     * For origins other than SWIFT, returns true without walking anything, which the caller treats
     * as "continue".
     */
    override fun processSwiftOnly(
        processor: SwiftSymbolProcessor,
        context: SwiftGlobalSymbols.ProcessingContext
    ): Boolean = origin != SwiftGlobalSymbols.SymbolsOrigin.SWIFT || process(processor, context)

    override fun process(
        processor: SwiftSymbolProcessor,
        context: SwiftGlobalSymbols.ProcessingContext
    ): Boolean {
        // A refused visit counts as success, so the caller's search goes on elsewhere.
        if (!context.visit(this)) return true

        // Operator maps are tried before extensions and top-level symbols, and prefix operator
        // functions come after postfix ones. Any false from the processor ends the whole search
        // with false.
        if (!maybeProcessMap(processor, SwiftDeclarationKind.infixOperator, infixOperators)) return false
        if (!maybeProcessMap(processor, SwiftDeclarationKind.prefixOperator, prefixOperators)) return false
        if (!maybeProcessMap(processor, SwiftDeclarationKind.postfixOperator, postfixOperators)) return false
        if (!maybeProcessMap(
                processor,
                SwiftDeclarationKind.infixOperatorFunction,
                infixOperatorFunctions
            )
        ) return false
        if (!maybeProcessMap(
                processor,
                SwiftDeclarationKind.postfixOperatorFunction,
                postfixOperatorFunctions
            )
        ) return false
        if (!maybeProcessMap(
                processor,
                SwiftDeclarationKind.prefixOperatorFunction,
                prefixOperatorFunctions
            )
        ) return false
        if (!maybeProcessMap(processor, SwiftDeclarationKind.module, modules)) return false

        val name = processor.name
        val kinds = processor.kinds

        // Extensions are not keyed by name: every stored extension is handed to the processor
        // whenever it asks for extension declarations. all stops at the first rejection.
        extensionSymbols?.let {
            if (kinds.contains(SwiftDeclarationKind.extensionDeclaration)) {
                if (!it.all { symbol -> processor.process(symbol, ResolveState.initial()) }) return false
            }
        }

        // The top-level map is looked up by the processor's name, but only when at least one
        // requested kind is in TOP_LEVEL_CHAR_NAMED_ELEMENTS.
        topLevelSymbols?.let {
            if (containsTopLevelCharNamedSymbols(kinds)) {
                if (!OCResolveUtil.processMap(
                        processor,
                        name,
                        it
                    )
                ) return false
            }
        }

        return true
    }

    /**
     * Returns true (nothing to do) when the map was compacted away or the processor does not
     * accept this kind; otherwise it returns the result of the name lookup.
     */
    private fun maybeProcessMap(
        processor: SwiftSymbolProcessor,
        kind: SwiftDeclarationKind,
        map: MostlySingularMultiMap<String, OCSymbol>?
    ): Boolean =
        map == null || !processor.acceptsKind(kind) ||
                OCResolveUtil.processMap(processor, processor.name, map)

    private fun containsTopLevelCharNamedSymbols(kinds: EnumSet<SwiftDeclarationKind>): Boolean =
        kinds.any { SwiftDeclarationKind.TOP_LEVEL_CHAR_NAMED_ELEMENTS.contains(it) }

    /**
     * The null check comes before context.visit, so when there are no exported imports the context
     * is not consulted at all.
     */
    override fun processExportedImports(
        context: SwiftGlobalSymbols.ProcessingContext,
        processor: Processor<in QualifiedName>
    ): Boolean {
        val exportedImportedModules = exportedImportedModules
        return exportedImportedModules == null || !context.visit(this) ||
                ContainerUtil.process(
                    exportedImportedModules,
                    processor
                )
    }

    /**
     * Reports exported module names first, then non-exported ones, each in insertion order.
     */
    override fun processAllImports(
        context: SwiftGlobalSymbols.ProcessingContext,
        processor: Processor<in QualifiedName>
    ): Boolean {
        if (!context.visit(this)) return true

        exportedImportedModules?.let {
            if (!ContainerUtil.process(it, processor)) return false
        }

        nonExportedImportedModules?.let {
            if (!ContainerUtil.process(it, processor)) return false
        }

        return true
    }

    /**
     * Must run only after filling ends: the adding code dereferences these fields with !!, so
     * adding after a container became null would throw.
     */
    fun compact() {
        compact(this::topLevelSymbols)
        compact(this::infixOperators)
        compact(this::prefixOperators)
        compact(this::postfixOperators)
        compact(this::infixOperatorFunctions)
        compact(this::prefixOperatorFunctions)
        compact(this::postfixOperatorFunctions)
        compact(this::modules)

        extensionSymbols?.let {
            if (it.isEmpty())
                extensionSymbols = null
            else
                it.trimToSize()
        }

        if (exportedImportedModules.isNullOrEmpty())
            exportedImportedModules = null

        if (nonExportedImportedModules.isNullOrEmpty())
            nonExportedImportedModules = null
    }

    override fun toString(): String = "SwiftGlobalSymbolsImpl(source=$source)"

    /**
     * Takes a property reference so one helper can null out or compact any of the multimap fields.
     */
    private fun compact(property: KMutableProperty0<MostlySingularMultiMap<String, OCSymbol>?>) {
        val map = property.get() ?: return

        if (map.isEmpty) {
            property.set(null)
        } else {
            map.compact()
        }
    }

    /**
     * Collects pushed symbols into result; the two flags control scanning type bodies for operator
     * functions and treating every import as exported.
     */
    class SymbolProcessor(
        val result: SwiftGlobalSymbolsImpl,
        context: SwiftPlace,
        private val searchForOperatorFunctionsInsideTypeDeclarations: Boolean,
        private val exportAllImportSymbols: Boolean
    ) : Processor<OCSymbol> {
        /**
         * Set by the first Swift symbol seen, even when that symbol ends up stored nowhere, for
         * example an import with a non-null importKind.
         */
        private var isAnyProcessed = false

        /**
         * Used only on members of type declarations. It accepts the three operator-function kinds,
         * skips members whose state is invalid, ignores other kinds, and always returns true so
         * the member walk runs to the end.
         */
        private val typeMembersProcessor: SwiftSymbolProcessor = object : SwiftAbstractSymbolProcessor<SwiftSymbol>(
            null,
            context,
            SwiftDeclarationKind.OPERATOR_FUNCTIONS
        ) {
            override fun processImpl(_symbol: SwiftSymbol, state: ResolveState): Boolean {
                if (!state.isInvalid()) {
                    _symbol.also { symbol ->
                        when (symbol.declarationKind) {
                            SwiftDeclarationKind.prefixOperatorFunction -> {
                                add(result.prefixOperatorFunctions, symbol)
                            }
                            SwiftDeclarationKind.infixOperatorFunction -> {
                                add(result.infixOperatorFunctions, symbol)
                            }
                            SwiftDeclarationKind.postfixOperatorFunction -> {
                                add(result.postfixOperatorFunctions, symbol)
                            }
                            else -> {
                            }
                        }
                    }
                }
                return true
            }
        }

        fun isAnyProcessed(): Boolean = isAnyProcessed

        /**
         * Non-Swift symbols are skipped without stopping the provider; the method always returns
         * true, so every pushed symbol is considered.
         */
        override fun process(symbol: OCSymbol): Boolean {
            if (symbol !is SwiftSymbol) return true
            isAnyProcessed = true
            symbol.declarationKind.run {
                if (this == SwiftDeclarationKind.prefixOperatorFunction) {
                    add(result.prefixOperatorFunctions, symbol)
                } else if (this == SwiftDeclarationKind.infixOperatorFunction) {
                    add(result.infixOperatorFunctions, symbol)
                } else if (this == SwiftDeclarationKind.postfixOperatorFunction) {
                    add(result.postfixOperatorFunctions, symbol)
                } else if (this == SwiftDeclarationKind.prefixOperator) {
                    add(result.prefixOperators, symbol)
                } else if (this == SwiftDeclarationKind.infixOperator) {
                    add(result.infixOperators, symbol)
                } else if (this == SwiftDeclarationKind.postfixOperator) {
                    add(result.postfixOperators, symbol)
                } else if (this == SwiftDeclarationKind.importStatement) {
                    // Only imports whose importKind is null are recorded, and only by module name.
                    if ((symbol as SwiftImportSymbol).importKind == null) {
                        // Exported when the flag is set or the import carries the "_exported"
                        // attribute; it is then removed from the non-exported set so the earlier
                        // "import A" case is resolved.
                        if (exportAllImportSymbols || symbol.swiftAttributes.hasAttribute("_exported")) {
                            result.exportedImportedModules!!.add(symbol.importedModuleName)
                            result.nonExportedImportedModules!!.remove(symbol.importedModuleName)
                        } else if (!result.exportedImportedModules!!.contains(symbol.importedModuleName)) {
                            result.nonExportedImportedModules!!.add(symbol.importedModuleName)
                        }
                    }
                } else if (SwiftDeclarationKind.DECLARATION_TYPES.contains(this)) {
                    // Members are scanned before the type itself is stored, so operator functions
                    // declared inside it land in the operator-function maps too.
                    symbol as SwiftTypeSymbol
                    if (searchForOperatorFunctionsInsideTypeDeclarations) {
                        symbol.processMembers(typeMembersProcessor, ResolveState.initial())
                    }
                    // Extensions go to the unkeyed list and all other types to the top-level map
                    // by name.
                    if (symbol is SwiftExtensionSymbol) {
                        result.extensionSymbols!!.add(symbol)
                    } else {
                        add(result.topLevelSymbols, symbol)
                    }
                } else if (this == SwiftDeclarationKind.module) {
                    // Stored twice, so a module is found both through a module-kind search and
                    // through a top-level name lookup.
                    assert(symbol is SwiftModuleSymbol)
                    add(result.modules, symbol)
                    add(result.topLevelSymbols, symbol)
                } else {
                    add(result.topLevelSymbols, symbol)
                }
            }
            return true
        }

        /**
         * Keys by symbol.name; duplicates under one name are kept side by side in the multimap.
         */
        fun <T : OCSymbol> add(map: MostlySingularMultiMap<String, T>?, symbol: T) {
            map!!.add(symbol.name, symbol)
        }
    }

    companion object {

        /**
         * JvmOverloads generates Java overloads for the defaulted parameters. The provider must
         * push all its symbols before it returns, because isAnyProcessed is checked right after.
         */
        @JvmOverloads
        @JvmStatic
        fun fillGlobalSymbols(
            origin: SwiftGlobalSymbols.SymbolsOrigin = SwiftGlobalSymbols.SymbolsOrigin.SWIFT,
            source: Any,
            context: SwiftPlace,
            searchForOperatorFunctionsInsideTypeDeclarations: Boolean = true,
            exportAllImportSymbols: Boolean = false,
            symbolProvider: (Processor<OCSymbol>) -> Unit
        ): SwiftGlobalSymbols {
            val result = SwiftGlobalSymbolsImpl(origin, source)
            val processor =
                SymbolProcessor(result, context, searchForOperatorFunctionsInsideTypeDeclarations, exportAllImportSymbols)
            symbolProvider(processor)
            // When no Swift symbol was pushed, the built instance is dropped and the shared empty
            // result is returned instead, with no compaction.
            if (!processor.isAnyProcessed()) return SwiftGlobalSymbols.empty()
            result.compact()
            return result
        }
    }
}
