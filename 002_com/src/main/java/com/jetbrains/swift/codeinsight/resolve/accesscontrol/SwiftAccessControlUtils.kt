/*
 * Works out Swift access levels for symbols and answers whether a symbol can be accessed,
 * overridden or inherited from a given type or file. A symbol's declaration specifiers are
 * intersected with the getter or setter modifier sets and mapped to a SwiftAccessLevel. When no
 * getter modifier is declared, withDefault fills one in from the containing type. The promote,
 * restrict and set helpers rebuild modifier sets through create, which keeps the setter no wider
 * than the getter. The accessibility checks return true unless the application is in unit test
 * mode. For internal scope they compare module names, taken first from the path-keyed moduleNames
 * map that setModuleName fills and clearModuleNames empties, and otherwise from
 * SwiftResolveService.
 */
package com.jetbrains.swift.codeinsight.resolve.accesscontrol

import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.codeinsight.presentation
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.psi.SwiftAttributes
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers.FILEPRIVATE
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers.FILEPRIVATE_SET
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers.INTERNAL
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers.INTERNAL_SET
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers.OPEN
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers.PRIVATE
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers.PRIVATE_SET
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers.PUBLIC
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers.PUBLIC_SET
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftImplicitlyAccessible
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

import java.util.EnumSet

/**
 * Getter-side access modifiers; getAccessLevel and withDefault test a specifier set against this
 * to find its declared getter level.
 */
private val accessModifiersGetter = EnumSet.of(PRIVATE, FILEPRIVATE, INTERNAL, PUBLIC, OPEN)

/**
 * Setter-only modifiers; there is no OPEN counterpart, so a setter level can never be OPEN.
 */
private val accessModifiersSetter = EnumSet.of(PRIVATE_SET, FILEPRIVATE_SET, INTERNAL_SET, PUBLIC_SET)

/**
 * Cloned before adding so the getter set itself is not changed; the union lets
 * getDeclaredAccessModifiers keep both kinds at once.
 */
private val accessModifiersAll = accessModifiersGetter.clone().also { it.addAll(accessModifiersSetter) }

/**
 * Both helpers compare levels by enum order; the clamps in this file treat narrower access as
 * lower.
 */
private fun max(left: SwiftAccessLevel, right: SwiftAccessLevel): SwiftAccessLevel = if (left > right) left else right
private fun min(left: SwiftAccessLevel, right: SwiftAccessLevel): SwiftAccessLevel = if (left < right) left else right

/**
 * Returns a fresh set each call, so withDefault and create can addAll into the result without
 * touching shared state.
 */
fun SwiftAccessLevel.getAccessModifiers(): EnumSet<SwiftDeclarationSpecifiers> = when(this) {
    SwiftAccessLevel.OPEN -> EnumSet.of(SwiftDeclarationSpecifiers.OPEN)
    SwiftAccessLevel.PUBLIC -> EnumSet.of(SwiftDeclarationSpecifiers.PUBLIC)
    SwiftAccessLevel.INTERNAL -> EnumSet.of(SwiftDeclarationSpecifiers.INTERNAL)
    SwiftAccessLevel.FILEPRIVATE -> EnumSet.of(SwiftDeclarationSpecifiers.FILEPRIVATE)
    SwiftAccessLevel.PRIVATE -> EnumSet.of(SwiftDeclarationSpecifiers.PRIVATE)
}

/**
 * Only create calls this, and only for a setter level strictly below the getter level.
 */
private fun SwiftAccessLevel.getAccessModifiersForSetter(): EnumSet<SwiftDeclarationSpecifiers> = when(this) {
    SwiftAccessLevel.PUBLIC -> EnumSet.of(SwiftDeclarationSpecifiers.PUBLIC_SET)
    SwiftAccessLevel.INTERNAL -> EnumSet.of(SwiftDeclarationSpecifiers.INTERNAL_SET)
    SwiftAccessLevel.FILEPRIVATE -> EnumSet.of(SwiftDeclarationSpecifiers.FILEPRIVATE_SET)
    SwiftAccessLevel.PRIVATE -> EnumSet.of(SwiftDeclarationSpecifiers.PRIVATE_SET)
    SwiftAccessLevel.OPEN -> throw IllegalArgumentException()
}

/**
 * A getter modifier and its setter form map to the same level; any non-access specifier throws.
 */
private fun SwiftDeclarationSpecifiers.getAccessLevel(): SwiftAccessLevel = when(this) {
    OPEN -> SwiftAccessLevel.OPEN
    PUBLIC, PUBLIC_SET -> SwiftAccessLevel.PUBLIC
    INTERNAL, INTERNAL_SET -> SwiftAccessLevel.INTERNAL
    FILEPRIVATE, FILEPRIVATE_SET -> SwiftAccessLevel.FILEPRIVATE
    PRIVATE, PRIVATE_SET -> SwiftAccessLevel.PRIVATE
    else -> throw IllegalArgumentException("not an access modifier")
}

/**
 * first() throws on a set with no getter modifier, so callers pass sets already completed by
 * withDefault.
 */
private fun EnumSet<SwiftDeclarationSpecifiers>.getAccessLevel(): SwiftAccessLevel = ContainerUtil.intersection(this, accessModifiersGetter).first().getAccessLevel()

/**
 * With no setter modifier the setter level equals the getter level, e.g. {PUBLIC} gives PUBLIC
 * while {PUBLIC, PRIVATE_SET} gives PRIVATE.
 */
private fun EnumSet<SwiftDeclarationSpecifiers>.getAccessLevelForSetter(): SwiftAccessLevel {
    val setter = ContainerUtil.intersection(this, accessModifiersSetter).firstOrNull()
    return setter?.getAccessLevel() ?: getAccessLevel()
}

fun EnumSet<SwiftDeclarationSpecifiers>.getDeclaredAccessModifiers(): EnumSet<SwiftDeclarationSpecifiers> = ContainerUtil.intersection(this, accessModifiersAll)

fun SwiftSymbol.getDeclaredAccessModifiers(): EnumSet<SwiftDeclarationSpecifiers> = swiftAttributes.declarationSpecifiers.getDeclaredAccessModifiers()
fun SwiftAttributes.getDeclaredAccessModifiers(): EnumSet<SwiftDeclarationSpecifiers> = declarationSpecifiers.getDeclaredAccessModifiers()

/**
 * Returns the receiver itself when it already has a getter modifier. Otherwise it builds a new set
 * from the default, e.g. {PRIVATE_SET} with default INTERNAL becomes {INTERNAL, PRIVATE_SET}. The
 * lambda is only evaluated in that case, which matters because it can recurse through base types.
 */
private fun EnumSet<SwiftDeclarationSpecifiers>.withDefault(default: () -> SwiftAccessLevel): EnumSet<SwiftDeclarationSpecifiers> {
    if (ContainerUtil.intersection(this, accessModifiersGetter).isNotEmpty())
        return this
    val result = default().getAccessModifiers()
    result.addAll(this)
    return result
}

/**
 * A type without an explicit modifier defaults to INTERNAL. For an extension with a base type, the
 * base's default is used, capped at INTERNAL.
 */
private fun SwiftTypeSymbol.getDefaultMemberAccessLevel(): SwiftAccessLevel {
    var result = getDeclaredAccessModifiers().withDefault {
        if (this is SwiftExtensionSymbol && baseTypeSymbol != null)
            min(baseTypeSymbol!!.getDefaultMemberAccessLevel(), SwiftAccessLevel.INTERNAL)
        else
            SwiftAccessLevel.INTERNAL
    }.getAccessLevel()

    // Only protocols and extensions may pass a wider default to members, so a public class still
    // yields INTERNAL members.
    if (!(this is SwiftProtocolSymbol || this is SwiftExtensionSymbol))
        result = min(result, SwiftAccessLevel.INTERNAL)

    // The FILEPRIVATE floor means members of a private type default to FILEPRIVATE rather than
    // PRIVATE.
    return max(result, SwiftAccessLevel.FILEPRIVATE)
}

/**
 * Members with a containing type take that type's default member level; anything else defaults to
 * INTERNAL.
 */
private fun SwiftSymbol.effectiveAccessModifiers(declaredAccessModifiers: EnumSet<SwiftDeclarationSpecifiers>): EnumSet<SwiftDeclarationSpecifiers> =
    declaredAccessModifiers.withDefault {
        if (this is SwiftMemberSymbol && containingTypeSymbol != null)
            containingTypeSymbol!!.getDefaultMemberAccessLevel()
        else
            SwiftAccessLevel.INTERNAL
    }

/**
 * The resulting set always holds a getter modifier, so getAccessLevel on it cannot fail.
 */
fun SwiftSymbol.getAccessModifiers(): EnumSet<SwiftDeclarationSpecifiers> = effectiveAccessModifiers(getDeclaredAccessModifiers())

private fun SwiftSymbol.getAccessLevel(): SwiftAccessLevel = getAccessModifiers().getAccessLevel()
private fun SwiftSymbol.getAccessLevelForSetter(): SwiftAccessLevel = getAccessModifiers().getAccessLevelForSetter()

/**
 * A setter not below the getter collapses to a single getter modifier. For example, getter
 * INTERNAL with setter PRIVATE gives {INTERNAL, PRIVATE_SET}, while getter INTERNAL with setter
 * PUBLIC gives {PUBLIC}.
 */
private fun create(newAccessLevelGetter: SwiftAccessLevel, newAccessLevelSetter: SwiftAccessLevel): EnumSet<SwiftDeclarationSpecifiers> {
    if (newAccessLevelSetter >= newAccessLevelGetter)
        return newAccessLevelSetter.getAccessModifiers()
    val result = newAccessLevelGetter.getAccessModifiers()
    result.addAll(newAccessLevelSetter.getAccessModifiersForSetter())
    return result
}

/**
 * Widens getter and setter independently to the larger of the two sets' levels.
 */
fun EnumSet<SwiftDeclarationSpecifiers>.promote(modifiers: EnumSet<SwiftDeclarationSpecifiers>): EnumSet<SwiftDeclarationSpecifiers> {
    val getter = max(modifiers.getAccessLevel(), this.getAccessLevel())
    val setter = max(modifiers.getAccessLevelForSetter(), this.getAccessLevelForSetter())
    return create(getter, setter)
}

/**
 * Widens only the getter and keeps the receiver's own setter level.
 */
fun EnumSet<SwiftDeclarationSpecifiers>.promoteGetter(modifiers: EnumSet<SwiftDeclarationSpecifiers>): EnumSet<SwiftDeclarationSpecifiers> {
    val getter = max(modifiers.getAccessLevel(), this.getAccessLevel())
    return create(getter, this.getAccessLevelForSetter())
}

/**
 * Narrows getter and setter independently to the smaller of the two sets' levels.
 */
fun EnumSet<SwiftDeclarationSpecifiers>.restrict(modifiers: EnumSet<SwiftDeclarationSpecifiers>): EnumSet<SwiftDeclarationSpecifiers> {
    val getter = min(modifiers.getAccessLevel(), this.getAccessLevel())
    val setter = min(modifiers.getAccessLevelForSetter(), this.getAccessLevelForSetter())
    return create(getter, setter)
}


/**
 * The assert only fires with assertions enabled. The setter is clamped to the new getter, so
 * {PUBLIC, INTERNAL_SET} with PRIVATE gives {PRIVATE}.
 */
fun EnumSet<SwiftDeclarationSpecifiers>.setGetter(modifier: SwiftDeclarationSpecifiers): EnumSet<SwiftDeclarationSpecifiers> {
    assert(accessModifiersGetter.contains(modifier))
    return create(modifier.getAccessLevel(), min(modifier.getAccessLevel(), this.getAccessLevelForSetter()))
}

/**
 * A setter at or above the current getter widens the getter too: {INTERNAL} with PUBLIC_SET gives
 * {PUBLIC}.
 */
fun EnumSet<SwiftDeclarationSpecifiers>.setSetter(modifier: SwiftDeclarationSpecifiers): EnumSet<SwiftDeclarationSpecifiers> {
    assert(accessModifiersSetter.contains(modifier))
    return create(this.getAccessLevel(), modifier.getAccessLevel())
}

/**
 * Drops setter modifiers, leaving the receiver's getter modifiers.
 */
fun EnumSet<SwiftDeclarationSpecifiers>.removeSetter(): EnumSet<SwiftDeclarationSpecifiers> {
    return ContainerUtil.intersection(this, accessModifiersGetter)
}

/**
 * Picks the narrowest level that reaches the reference. Same original file gives FILEPRIVATE and a
 * shared module gives INTERNAL. A class named in an inheritance clause gives OPEN, and anything
 * else gives PUBLIC.
 */
fun SwiftSymbol.promotedAccessModifiersForAccessFromReference(reference: PsiElement): EnumSet<SwiftDeclarationSpecifiers> {
    val newAccessLevel = when {
        reference.containingFile.checkFileprivateAccess(containingPsiFile) -> SwiftAccessLevel.FILEPRIVATE
        reference.containingFile.checkInternalAccess(containingPsiFile) -> SwiftAccessLevel.INTERNAL
        this is SwiftClassSymbol && reference.parent is SwiftTypeInheritanceClause -> SwiftAccessLevel.OPEN
        else -> SwiftAccessLevel.PUBLIC
    }

    return if (reference.isSetterAccess) create(newAccessLevel, getAccessLevelForSetter()) else create(getAccessLevel(), newAccessLevel)
}

@JvmOverloads
fun SwiftSymbol.isAccessibleFrom(symbol: SwiftTypeSymbol, isWrite: Boolean = false): Boolean {
    // access control is only enforced in unit test mode
    if (!ApplicationManager.getApplication().isUnitTestMode) return true
    // Implicitly accessible symbols skip the level checks entirely.
    if (this.isImplicitlyAccessible) return true
    // A write is checked against the setter level, which falls back to the getter level when no
    // setter modifier is declared.
    val accessLevel = if (isWrite) this.getAccessLevelForSetter() else this.getAccessLevel()
    return when (accessLevel) {
        SwiftAccessLevel.PRIVATE -> this.checkPrivateAccessibleFrom(symbol)
        SwiftAccessLevel.FILEPRIVATE -> symbol.containingPsiFile.checkFileprivateAccess(this.containingPsiFile)
        SwiftAccessLevel.INTERNAL -> symbol.containingPsiFile.checkInternalAccess(this.containingPsiFile)
        SwiftAccessLevel.PUBLIC -> true
        SwiftAccessLevel.OPEN -> true
    }
}

/**
 * Same as isAccessibleFrom, but private members are judged against a file, not an enclosing type.
 */
@JvmOverloads
fun SwiftSymbol.isAccessibleFromFile(file: PsiFile, isWrite: Boolean = false): Boolean {
    // access control is only enforced in unit test mode
    if (!ApplicationManager.getApplication().isUnitTestMode) return true
    if (this.isImplicitlyAccessible) return true
    val accessLevel = if (isWrite) this.getAccessLevelForSetter() else this.getAccessLevel()
    return when (accessLevel) {
        SwiftAccessLevel.PRIVATE -> this.checkPrivateAccessibleFromFile(file)
        SwiftAccessLevel.FILEPRIVATE -> file.checkFileprivateAccess(this.containingPsiFile)
        SwiftAccessLevel.INTERNAL -> file.checkInternalAccess(this.containingPsiFile)
        SwiftAccessLevel.PUBLIC -> true
        SwiftAccessLevel.OPEN -> true
    }
}

/**
 * Covers symbols marked SwiftImplicitlyAccessible and any member declared inside a protocol.
 */
private val SwiftSymbol.isImplicitlyAccessible: Boolean
    get() = this is SwiftImplicitlyAccessible || (this as? SwiftMemberSymbol)?.containingTypeSymbol is SwiftProtocolSymbol

/**
 * Uses the type owning the enclosing member as context when one resolves; otherwise it checks
 * against the reference's file, and the !! throws for an element with no file.
 */
fun SwiftSymbol.isAccessibleFromReference(reference: PsiElement): Boolean {
    val context = SwiftResolveService.getInstance(reference.project).getContainingMemberSymbol(reference)
    return context?.containingTypeSymbol?.let { isAccessibleFrom(it, reference.isSetterAccess) } ?: isAccessibleFromFile(reference.containingFile!!, reference.isSetterAccess)
}

/**
 * Every reference is treated as a read, so reference-based checks use the getter level.
 */
private val PsiElement.isSetterAccess: Boolean
    get() = false

/**
 * Files are compared by originalFile on both sides. Top-level private symbols behave as
 * file-scoped, so sharing a file is enough for them.
 */
private fun SwiftSymbol.checkPrivateAccessibleFrom(typeSymbol: SwiftTypeSymbol): Boolean {
    if (this.containingPsiFile?.originalFile != typeSymbol.containingPsiFile?.originalFile) return false
    if (this !is SwiftMemberSymbol || containingTypeSymbol == null) return true
    val swiftVersion = SwiftCompilerSettings.getSwiftVersion(typeSymbol)
    val compare = swiftVersion.isOrGreaterThan(4)

    // From Swift 4 on, both sides are unwrapped to their base types. A member of struct S, used
    // from an extension of S in the same file, then matches.
    val target = if (compare) this.containingTypeSymbol?.unwrapExtension() else this.containingTypeSymbol
    var source: SwiftTypeSymbol? = typeSymbol
    // Walks outward from the accessing type through its enclosing types until one equals the
    // member's type or none remain.
    while (true) {
        if (compare)
            source = source?.unwrapExtension()
        if (target == source) return true
        source = source?.containingTypeSymbol
        if (source == null)
            break
    }
    // Versions below 3 fall back to file scope for private members.
    return !swiftVersion.isOrGreaterThan(3)
}

/**
 * Only a file is known here, so private members are reachable from it only below Swift 3.
 */
private fun SwiftSymbol.checkPrivateAccessibleFromFile(file: PsiFile): Boolean {
    if (this.containingPsiFile?.originalFile != file.originalFile) return false
    if (this !is SwiftMemberSymbol || containingTypeSymbol == null) return true
    return !SwiftCompilerSettings.getSwiftVersion(file).isOrGreaterThan(3)
}


/**
 * An extension whose base type is unresolved stays itself.
 */
private fun SwiftTypeSymbol.unwrapExtension(): SwiftTypeSymbol = if (this is SwiftExtensionSymbol) this.baseTypeSymbol ?: this else this

/**
 * Compares original files so that copies of a file match it; two null files also compare equal.
 */
private fun PsiFile?.checkFileprivateAccess(other: PsiFile?): Boolean {
    return this?.originalFile == other?.originalFile
}

/**
 * A missing file on either side denies access; otherwise the files' module name lists must share
 * an entry.
 */
private fun PsiFile?.checkInternalAccess(other: PsiFile?): Boolean {
    if (this == null || other == null)
        return false

    val resolver = SwiftResolveService.getInstance(this.project)
    val thisModuleNames = this.getModuleNamesTestAware(resolver)
    val otherModuleNames = other.getModuleNamesTestAware(resolver)

    return ContainerUtil.intersects(thisModuleNames, otherModuleNames)
}

/**
 * Private members are never overridable. PUBLIC needs the same module just like INTERNAL, so only
 * OPEN is overridable from anywhere.
 */
fun SwiftMemberSymbol.isOverridableFrom(symbol: SwiftTypeSymbol): Boolean {
    // access control is only enforced in unit test mode
    if (!ApplicationManager.getApplication().isUnitTestMode) return true
    if (this.isImplicitlyAccessible) return true
    val accessLevel = this.getAccessLevel()
    return when (accessLevel) {
        SwiftAccessLevel.PRIVATE -> false
        SwiftAccessLevel.FILEPRIVATE -> symbol.containingPsiFile.checkFileprivateAccess(this.containingPsiFile)
        SwiftAccessLevel.INTERNAL, SwiftAccessLevel.PUBLIC -> symbol.containingPsiFile.checkInternalAccess(this.containingPsiFile)
        SwiftAccessLevel.OPEN -> true
    }
}

/**
 * A public class is inheritable only within its module; other types, including open classes,
 * follow the plain accessibility check.
 */
fun SwiftTypeSymbol.isInheritableFromFile(file: PsiFile): Boolean {
    // access control is only enforced in unit test mode
    if (!ApplicationManager.getApplication().isUnitTestMode) return true
    if (this.isImplicitlyAccessible) return true
    if (this is SwiftClassSymbol && this.getAccessLevel() == SwiftAccessLevel.PUBLIC)
        return file.checkInternalAccess(this.containingPsiFile)
    return this.isAccessibleFromFile(file)
}

/**
 * The message arguments are the name, the effective modifiers' presentation and the scope text.
 */
fun createAccessErrorMessage(symbol: SwiftSymbol): String {
    return SwiftBundle.message("intention.access.control.error.access", symbol.presentableName,
                               symbol.getAccessModifiers().presentation(), describeAccessModifierScope(symbol, symbol.getAccessModifiers()))
}

fun createOverrideErrorMessage(symbol: SwiftSymbol): String {
    return SwiftBundle.message("intention.access.control.error.override", symbol.presentableName,
                               symbol.getAccessModifiers().presentation(), describeAccessModifierScope(symbol, symbol.getAccessModifiers()))
}

/**
 * The scope is the file for fileprivate, and the containing type (or else the file) for private.
 * Wider levels list the sorted module names, or the project name when the symbol has no file.
 */
fun describeAccessModifierScope(symbol: SwiftSymbol, declaredAccessModifiers: EnumSet<SwiftDeclarationSpecifiers>): String {
    val modifiers = symbol.effectiveAccessModifiers(declaredAccessModifiers)
    return when {
        modifiers.getAccessLevel() == SwiftAccessLevel.FILEPRIVATE -> symbol.containingFile!!.presentableName
        modifiers.getAccessLevel() == SwiftAccessLevel.PRIVATE -> (symbol as? SwiftMemberSymbol)?.containingTypeSymbol?.presentableName ?: symbol.containingFile!!.presentableName
        else -> {
            val resolver = SwiftResolveService.getInstance(symbol.project)
            symbol.containingPsiFile?.getModuleNamesTestAware(resolver)?.sorted()?.joinToString() ?: symbol.project!!.name
        }
    }
}

/**
 * Module name overrides keyed by virtual file path; an entry takes precedence over the resolver's
 * answer.
 */
private val moduleNames = mutableMapOf<String, List<String>>()

/**
 * Exposes the live map instance behind a read-only type.
 */
fun getModuleNames(): Map<String, List<String>> = moduleNames

/**
 * Files without a virtual file, or with no entry, use the resolver's module names.
 */
private fun PsiFile.getModuleNamesTestAware(resolver: SwiftResolveService) = this.virtualFile?.path?.let { moduleNames[it] } ?: resolver.getModuleNames(this)

/**
 * Replaces any earlier entry for the path; a file with no virtual file is ignored.
 */
fun setModuleName(file: PsiFile, vararg moduleName: String) {
    file.virtualFile?.path?.let { moduleNames[it] = moduleName.toList() }
}

/**
 * Afterwards every file goes back to the resolver's module names.
 */
fun clearModuleNames() = moduleNames.clear()
