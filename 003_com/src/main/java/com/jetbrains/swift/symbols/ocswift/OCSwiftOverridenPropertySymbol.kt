/*
 * Exposes a Swift variable as an Objective-C property of an Objective-C class symbol, keeping the
 * Swift symbol it came from. An instance is built directly with a project and the Swift property,
 * copied with a type substitution that keeps the same project and Swift property, or created empty
 * for deserialization and then filled by one of the init methods. The project is transient and
 * late-initialized, so init must run after deserialization before the name, project or Swift
 * context is read. The visible name is resolved lazily through the symbols manager from the Swift
 * property's inferred Objective-C name.
 */
package com.jetbrains.swift.symbols.ocswift

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.OCLazyNamedSymbol
import com.jetbrains.cidr.lang.symbols.OCNonNavigatableSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbolImpl
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftContextInitializable
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import java.util.EnumSet

@Suppress("DEPRECATION")
class OCSwiftOverridenPropertySymbol : OCPropertySymbolImpl, OCSwiftSymbol, OCLazyNamedSymbol, SwiftContextInitializable, OCNonNavigatableSymbol {
    /**
     * The attributes and flags go to the base property, whose last argument is passed as null; the
     * project and the Swift property are kept here.
     */
    constructor(file: VirtualFile?, project: Project, offset: Long, name: String,
                attributes: List<String>, parent: OCClassSymbol, type: OCType, isOptional: Boolean,
                propertyAttributesSet: EnumSet<OCPropertySymbol.FlagAttribute>?, swiftProperty: SwiftVariableSymbol) :
            super(file, offset, name, attributes, parent, type, isOptional, propertyAttributesSet, null) {
        this.project = project
        this.originalProperty = swiftProperty
    }

    /**
     * Backs cloneWithSubstitution: the base copies the substituted property data, and the project
     * and Swift property are shared with the origin unchanged.
     */
    private constructor(origin: OCSwiftOverridenPropertySymbol, substitution: OCTypeSubstitution) : super(origin, substitution) {
        this.project = origin.project
        this.originalProperty = origin.originalProperty
    }

    override fun cloneWithSubstitution(substitution: OCTypeSubstitution): OCSwiftOverridenPropertySymbol = OCSwiftOverridenPropertySymbol(this, substitution)

    /**
     * Late-initialized: the empty deserialization constructor does not set it, so reading it
     * before it is filled throws UninitializedPropertyAccessException.
     */
    private lateinit var originalProperty: SwiftVariableSymbol

    /**
     * Built on each access from the current file and project, so it is only valid once both are
     * set.
     */
    override val projectFile: SwiftContext get() = SwiftContext.of(myFile, project)

    /**
     * Excluded from serialization, which is why init has to set it again after reading.
     */
    @Transient
    private lateinit var project: Project

    override fun getProject(): Project = project

    /**
     * Restores the transient project and the file after deserialization; both must be set before
     * getName or projectFile is used.
     */
    override fun init(project: Project, file: VirtualFile) {
        this.project = project
        myFile = file
    }

    @Deprecated("for serialization only")
    constructor() : super()

    /**
     * requireNotNull throws IllegalArgumentException when the context has no virtual file, so a
     * context without a file cannot initialize this symbol.
     */
    override fun init(projectFile: SwiftContext) = init(projectFile.project, requireNotNull(projectFile.virtualFile))

    override fun getContainingFile(): VirtualFile? = myFile

    /**
     * Falls back to "<unnamed>" when name resolution yields null.
     */
    override fun getName(): String = nameOrNull ?: "<unnamed>"

    /**
     * The symbols manager is given a lambda that infers the Objective-C member name of the Swift
     * property; if the result is not a SwiftPropertyObjcName, the stored myName is used, and the
     * cast assumes the Swift property is a SwiftMemberSymbol.
     */
    val nameOrNull: String?
        get() = SwiftSymbolsManager.getInstance(project).getName(this, { SwiftSimpleObjcName((OCSwiftObjcNameManager.getInstance(project).inferMemberName(it.originalProperty as SwiftMemberSymbol) as? SwiftPropertyObjcName)?.name ?: it.myName) })?.name

    /**
     * Returns the stored name without going through the symbols manager.
     */
    val nameNoResolve: String
        get() = myName

    override fun getPsiElementClass(): Class<out PsiElement?> = SwiftSymbolDeclarator::class.java

    /**
     * Only this symbol itself is passed to the processor; the processor's answer is returned.
     */
    override fun processSameSymbols(processor: Processor<OCSymbol>, project: Project): Boolean {
        return processor.process(this)
    }

    override val language: Language
        get() = SwiftLanguage.INSTANCE
}
