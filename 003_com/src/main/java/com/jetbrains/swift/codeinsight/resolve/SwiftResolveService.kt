/*
 * Maps Swift PSI elements to the symbols built for them, and supplies the global symbol sets of a
 * resolve configuration's modules. A named element is resolved in stages. If it sits inside a type
 * or generic owner, that container's symbol is resolved first and its members or generic
 * parameters are searched. Otherwise, or when that fails, a file-level global lookup is tried and
 * then a scan of local symbols. A symbol matches a PSI element only when both name and text offset
 * are equal. The global and local lookups return null while the project is indexing or symbol
 * tables are not loaded, so callers must handle a missing result.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.components.Service
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.processor.SingleItemCollector
import com.jetbrains.swift.psi.SwiftCaptureVariable
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration
import com.jetbrains.swift.psi.impl.declarations.SwiftDeinitializerDeclarationImpl
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftGenericParameter
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftNamedMemberDeclaration
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftBuildingService
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftSymbolHolderVirtualPsiElement
import kotlin.jvm.JvmStatic
import com.jetbrains.swift.codeinsight.resolve.reference.processLocalSymbols

/**
 * Project-level service, reached through getInstance.
 */
@Service
class SwiftResolveService(private val project: Project) {
    /**
     * Finds the symbol of the nearest member declaration enclosing place, or null when place is
     * not inside a supported member.
     */
    fun getContainingMemberSymbol(place: PsiElement): SwiftMemberSymbol? {
        // Virtual elements already carry their symbol, so no tree walk is needed.
        if (place is SwiftSymbolHolderVirtualPsiElement) {
            return place.symbol as? SwiftMemberSymbol
        }
        var decl = PsiTreeUtil.getContextOfType(place, SwiftMemberDeclaration::class.java, true)
        // A parameter counts as a member declaration itself, so the search climbs once more so
        // that the owning named declaration is resolved instead of the parameter.
        if (decl is SwiftParameter) {
            decl = PsiTreeUtil.getContextOfType(decl, SwiftNamedMemberDeclaration::class.java, true)
        }
        when (decl) {
            is SwiftVariableDeclaration -> {
                val ctx = decl.context
                // A variable declaration that is not directly inside a type is not a property. The
                // search recurses from it, and the strict context lookup then starts above it.
                if (ctx !is SwiftTypeDeclaration) return getContainingMemberSymbol(decl)
                val containingClass = ctx.swiftSymbol ?: return null
                // When the declaration binds zero or several variables, no single pattern can be
                // looked up. A property symbol is then built for the whole declaration against the
                // containing type's symbol.
                val identifierPattern = decl.variables.singleOrNull() as SwiftIdentifierPattern?
                                        ?: return SwiftBuildingService.getInstance().buildPropertyDeclarationSymbol(decl, containingClass) as SwiftMemberSymbol
                return findSymbol<SwiftSymbol>(identifierPattern) as SwiftMemberSymbol?
            }
            is SwiftCaptureVariable -> return getContainingMemberSymbol(decl)
            is SwiftNamedMemberDeclaration<*> -> {
                return findSymbol<SwiftSymbol>(decl) as? SwiftMemberSymbol
            }
            is SwiftDeinitializerDeclaration -> {
                // Deinitializers are not named elements, so their symbol is read from the
                // implementation instead of going through findSymbol.
                return (decl as SwiftDeinitializerDeclarationImpl).swiftSymbol as SwiftMemberSymbol?
            }
            else -> return null
        }
    }

    /**
     * Searches both global and local symbols.
     */
    fun <T : SwiftSymbol?> findSymbol(element: SwiftNamedElement): T? {
        return findSymbol<T>(element, true, true)
    }

    /**
     * Members and variables are resolved through their containing type. Generic parameters are
     * resolved through their owner and never fall back. When the container resolves but is not a
     * type symbol, the global and then the local lookup is tried.
     */
    fun <T : SwiftSymbol?> findSymbol(element: SwiftNamedElement, checkLocal: Boolean, checkGlobal: Boolean): T? {
        PsiUtilCore.ensureValid(element)
        if (element is SwiftMemberDeclaration || element is SwiftVariable) {
            val aClass = if (element is SwiftVariable) element.containingClass else (element as SwiftMemberDeclaration).containingClass
            if (aClass != null) {
                // Recursive, so a member of a nested type resolves each enclosing type from the
                // outermost inward.
                val containingSymbol: SwiftSymbol? = findSymbol<T>(aClass, checkLocal, checkGlobal)
                if (containingSymbol is SwiftTypeSymbol) {
                    return findMember(containingSymbol, element) as T?
                }
            }
        } else if (element is SwiftGenericParameter) {
            // The grandparent of a generic parameter is taken as its owning declaration. If it is
            // not a named element, resolution stops.
            val parametersContainer = element.parent.parent as? SwiftNamedElement ?: return null
            val genericOwner: SwiftGenericOwnerSymbol? = findSymbol<T>(parametersContainer, checkLocal, checkGlobal) as? SwiftGenericOwnerSymbol
            if (genericOwner == null) return null
            // Among the owner's generic parameters, the one with the same name and offset is
            // chosen.
            return genericOwner.genericParameters.firstOrNull { symbol: SwiftGenericParameterSymbol ->
                checkSymbolResolvesTo(symbol,
                        element)
            } as T?
        }
        if (checkGlobal) {
            // Global lookup runs before local when both are enabled.
            val result: SwiftSymbol? = findGlobalSymbol<SwiftSymbol>(element as SwiftPsiElement)
            if (result != null) return result as T?
        }
        if (checkLocal) {
            val result: SwiftSymbol? = findLocalSymbol<SwiftSymbol>(element)
            if (result != null) return result as T?
        }
        return null
    }

    fun <T : SwiftSymbol?> findGlobalSymbol(element: SwiftPsiElement): T? {
        if (!areSymbolsAvailable()) return null
        val file = element.containingFile
        if (file !is SwiftFile) return null
        return file.findSymbol(element, SwiftSymbol::class.java) as T?
    }

    fun <T : SwiftSymbol?> findLocalSymbol(element: SwiftNamedElement): T? {
        if (!areSymbolsAvailable()) return null
        // An element without a name cannot be collected by name.
        val name = element.name ?: return null
        val file = SwiftResolveUtil.findContainingFile(element)
        if (file !is SwiftFile) return null
        // Collects candidates of any declaration kind visible at the element's place. A candidate
        // is kept only when it points back to this exact element.
        val collector = SingleItemCollector<SwiftSymbol>(name,
                SwiftPlace.of(element), SwiftDeclarationKind.ALL) {
            checkSymbolResolvesTo(
                    this, element
            )
        }
        file.processLocalSymbols(collector)
        return collector.foundValue as T?
    }

    /**
     * In dumb mode, or before symbol tables load, every global and local lookup yields null rather
     * than a partial answer.
     */
    private fun areSymbolsAvailable(): Boolean {
        return !DumbService.isDumb(project) && FileSymbolTablesCache.areSymbolsLoaded(project)
    }

    /**
     * Tries the symbol itself in the Objective-C to Swift mapping first, then its associated
     * symbol. Null is returned when neither is mapped.
     */
    fun getSwiftSymbol(symbol: OCSymbol): SwiftSymbol? {
        val mapping = SwiftObjcSymbolMapping.getInstance(project)
        var swiftSymbol = mapping[symbol]
        if (swiftSymbol != null) return swiftSymbol
        val associatedSymbol = symbol.getAssociatedSymbol(project) ?: return null
        swiftSymbol = mapping[associatedSymbol]
        return swiftSymbol
    }

    fun getGlobalSymbolsFor(configuration: OCResolveConfiguration?): SwiftGlobalSymbols {
        // Lets a cancelled background computation abort before the cache is touched.
        ProgressManager.checkCanceled()
        // A missing configuration, or one with no source module, yields the shared empty set
        // instead of null.
        if (configuration == null) return SwiftGlobalSymbols.EMPTY
        val sourceModule = SwiftModuleManager.cacheForConfiguration(configuration).sourceModule
                           ?: return SwiftGlobalSymbols.EMPTY
        return SwiftSymbolsManager.getGlobalSymbolsCache(configuration).getGlobalSymbolsForModule(sourceModule)
    }

    fun getGlobalSymbolsForModule(configuration: OCResolveConfiguration?, moduleName: QualifiedName): SwiftGlobalSymbols {
        ProgressManager.checkCanceled()
        if (configuration == null) return SwiftGlobalSymbols.EMPTY
        // Looks the module up by qualified name in the configuration's module cache. An unknown
        // name gives the empty set.
        val module = SwiftModuleManager.getInstance(project)
                .cacheFor(configuration)
                .getModule(moduleName) ?: return SwiftGlobalSymbols.EMPTY
        return SwiftSymbolsManager.getGlobalSymbolsCache(configuration).getGlobalSymbolsForModule(module)
    }

    private fun checkSymbolResolvesTo(symbol: SwiftSymbol, member: SwiftNamedElement): Boolean {
        // For example, a symbol named count at offset 120 matches only a PSI element named count
        // whose text starts at 120. Another count declared at offset 300 is rejected.
        return symbol.offset == member.textOffset && symbol.name == member.name
    }

    fun findMember(containingSymbol: SwiftTypeSymbol, member: SwiftNamedElement): SwiftSymbol? {
        val name = member.name ?: return null
        // Unlike the local lookup, only members of the element's own declaration kind are
        // collected.
        val collector = SingleItemCollector<SwiftSymbol>(name, SwiftPlace.of(member), member.declarationKind.asEnumSet()) {
            checkSymbolResolvesTo(
                    this, member
            )
        }
        // Walks the type's members, starting from an empty resolve state.
        containingSymbol.processMembers(collector, ResolveState.initial())
        return collector.foundValue
    }

    companion object {
        /**
         * Static so that Java callers can use SwiftResolveService.getInstance(project).
         */
        @JvmStatic
        fun getInstance(project: Project): SwiftResolveService {
            return project.getService(SwiftResolveService::class.java)
        }
    }
}
