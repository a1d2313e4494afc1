/*
 * Presents a Swift extension as an Objective-C class symbol whose name is derived from the
 * extended base type. The project is transient, so a deserialized instance must be given its
 * project and file through init before getProject, projectFile or getName are used. Naming goes
 * through SwiftSymbolsManager, which receives a builder that resolves the base type to its
 * Objective-C name and otherwise falls back to the base type's reference name.
 */
package com.jetbrains.swift.symbols.ocswift

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.cidr.lang.symbols.OCLazyNamedSymbol
import com.jetbrains.cidr.lang.symbols.OCNonNavigatableSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol
import com.jetbrains.cidr.lang.symbols.symtable.OCSimpleLazyNamedSymbolCollection
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftContextInitializable
import com.jetbrains.swift.symbols.SwiftExtensionSymbol

class OCSwiftExtensionSymbol : OCSwiftClassSymbol<SwiftExtensionSymbol>, OCLazyNamedSymbol, SwiftContextInitializable, OCNonNavigatableSymbol {

    private lateinit var baseType: SwiftType
    /**
     * Not kept by serialization and restored only by init.
     */
    @Transient
    private lateinit var project: Project

    override fun getProject(): Project {
        return project
    }

    override fun init(project: Project, file: VirtualFile) {
        this.project = project
        myFile = file
    }

    /**
     * Throws IllegalArgumentException if the context has no virtual file.
     */
    override fun init(projectFile: SwiftContext) {
        val project = projectFile.project
        val virtualFile = requireNotNull(projectFile.virtualFile)
        init(project, virtualFile)
    }

    override val projectFile: SwiftContext
        get() = SwiftContext.of(myFile, project)

    override fun getContainingFile(): VirtualFile? {
        return myFile
    }

    /**
     * The base class gets the fixed name <unnamed>, and getName replaces it with a name computed
     * from baseType.
     */
    constructor(
        originalSymbol: SwiftExtensionSymbol,
        project: Project,
        file: VirtualFile?,
        offset: Long,
        baseType: SwiftType,
        attributes: List<String>,
        category: String?,
        members: MostlySingularMultiMap<String, OCMemberSymbol>?,
        lazyNamedMembers: OCSimpleLazyNamedSymbolCollection,
        superTypes: List<SwiftClassType>
    ) : super(originalSymbol, file, offset, "<unnamed>", attributes, category, members, lazyNamedMembers, superTypes) {
        this.baseType = baseType
        this.project = project
    }

    private constructor(origin: OCSwiftExtensionSymbol, substitution: OCTypeSubstitution) : super(origin, substitution) {
        baseType = origin.baseType
        project = origin.project
    }

    /**
     * Overridden so that a substituted clone stays an extension and keeps baseType and project.
     * The inherited version would build a plain OCSwiftClassSymbol.
     */
    override fun cloneWithSubstitution(substitution: OCTypeSubstitution): OCSwiftExtensionSymbol {
        return OCSwiftExtensionSymbol(this, substitution)
    }

    @Deprecated("for serialization only")
    constructor()

    override fun getName(): String {
        return getNameOrNull() ?: "<unnamed>"
    }

    /**
     * Returns null when the manager yields no name. Example: extending a type that resolves to a
     * symbol with Objective-C name X gives X. If the type does not resolve, or that name is null,
     * nameNoResolve is used.
     */
    fun getNameOrNull(): String? {
        return SwiftSymbolsManager.getInstance(project).getName(this) {
            val baseSymbol = SwiftTypeUtil.resolveClassTypeSymbol(it.baseType)
            SwiftSimpleObjcName(baseSymbol?.getObjcName(baseSymbol.project) ?: nameNoResolve)
        }?.name
    }

    val nameNoResolve: String
        get() {
            // Yields <unnamed> when the base type is not a Swift class type or has no reference
            // name.
            val type = baseType.asSwiftClassType()
            return type?.referenceName ?: "<unnamed>"
        }
}
