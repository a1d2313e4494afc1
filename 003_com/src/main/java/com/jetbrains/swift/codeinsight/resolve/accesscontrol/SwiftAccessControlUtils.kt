/*
 * Computes Swift access levels for symbols from their declaration specifiers and decides whether a
 * symbol can be read, written, overridden or inherited from a given type, file or reference. A
 * declared specifier always wins. Without one, enum cases default to PUBLIC, members take their
 * containing type's default member level, and anything else is INTERNAL. The isAccessible* entry
 * points pick the getter or setter level, or a level the caller supplies, and dispatch on it to
 * private, fileprivate or internal checks. Internal access is granted by the same file, then by
 * shared module names, then by @testable imports collected from the accessing file's PSI tree. The
 * SPI helpers gather "_spi" attribute values along the chain of extended, aliased and surrounding
 * types.
 */
@file:JvmName("SwiftAccessControlUtils")

package com.jetbrains.swift.codeinsight.resolve.accesscontrol

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.psi.SwiftAttributes
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftImportDeclaration
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSettableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.isMutated
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension
import com.jetbrains.swift.psi.impl.types.substitution.unwrapTypeAlias

/**
 * Relies on SwiftAccessLevel's own comparison; on a tie the right argument is returned, which is
 * the same level.
 */
fun max(left: SwiftAccessLevel, right: SwiftAccessLevel): SwiftAccessLevel = if (left > right) left else right
fun min(left: SwiftAccessLevel, right: SwiftAccessLevel): SwiftAccessLevel = if (left < right) left else right

/**
 * Getter and setter-only specifiers map to the same level, so `private(set)` and `private` both
 * give PRIVATE; any non-access specifier throws, so callers must pass only members of the
 * access-modifier sets.
 */
private fun getAccessLevel(specifier: SwiftDeclarationSpecifiers): SwiftAccessLevel = when (specifier) {
  SwiftDeclarationSpecifiers.OPEN -> SwiftAccessLevel.OPEN
  SwiftDeclarationSpecifiers.PUBLIC -> SwiftAccessLevel.PUBLIC
  SwiftDeclarationSpecifiers.PUBLIC_SET -> SwiftAccessLevel.PUBLIC
  SwiftDeclarationSpecifiers.INTERNAL -> SwiftAccessLevel.INTERNAL
  SwiftDeclarationSpecifiers.INTERNAL_SET -> SwiftAccessLevel.INTERNAL
  SwiftDeclarationSpecifiers.FILEPRIVATE -> SwiftAccessLevel.FILEPRIVATE
  SwiftDeclarationSpecifiers.FILEPRIVATE_SET -> SwiftAccessLevel.FILEPRIVATE
  SwiftDeclarationSpecifiers.PRIVATE -> SwiftAccessLevel.PRIVATE
  SwiftDeclarationSpecifiers.PRIVATE_SET -> SwiftAccessLevel.PRIVATE
  else -> throw IllegalArgumentException("not an access modifier")
}

/**
 * Takes a specifier from the getter access set found in the modifiers and returns null when none
 * is declared, which lets callers fall back to defaults.
 */
fun getAccessLevel(modifiers: EnumSet<SwiftDeclarationSpecifiers>): SwiftAccessLevel? =
    getDeclaredAccessModifierForGetter(modifiers)?.let { getAccessLevel(it) }

fun getAccessLevelForSetter(modifiers: EnumSet<SwiftDeclarationSpecifiers>): SwiftAccessLevel? =
    getDeclaredAccessModifierForSetter(modifiers)?.let { getAccessLevel(it) }

/**
 * Builds a new EnumSet, so the caller's modifiers are left untouched.
 */
fun getDeclaredAccessModifiers(modifiers: EnumSet<SwiftDeclarationSpecifiers>): EnumSet<SwiftDeclarationSpecifiers> =
    EnumSet.noneOf(SwiftDeclarationSpecifiers::class.java).apply { addAll(ContainerUtil.intersection(modifiers, SwiftDeclarationSpecifiers.accessModifiersAll)) }

/**
 * Replaces every access modifier in place while keeping all other specifiers; non-access entries
 * in newValue are ignored.
 */
fun setDeclaredAccessModifiers(modifiers: EnumSet<SwiftDeclarationSpecifiers>, newValue: EnumSet<SwiftDeclarationSpecifiers>) {
  modifiers.removeAll(SwiftDeclarationSpecifiers.accessModifiersAll)
  modifiers.addAll(ContainerUtil.intersection(newValue, SwiftDeclarationSpecifiers.accessModifiersAll))
}

fun getDeclaredAccessModifierForGetter(modifiers: EnumSet<SwiftDeclarationSpecifiers>): SwiftDeclarationSpecifiers? =
    ContainerUtil.intersection(modifiers, SwiftDeclarationSpecifiers.accessModifiersGetter).firstOrNull()

/**
 * Passing null just clears the getter access modifier; the same holds for the setter variant
 * below.
 */
fun setDeclaredAccessModifierForGetter(modifiers: EnumSet<SwiftDeclarationSpecifiers>, newValue: SwiftDeclarationSpecifiers?) {
  modifiers.removeAll(SwiftDeclarationSpecifiers.accessModifiersGetter)
  newValue?.let { modifiers.add(it) }
}

fun getDeclaredAccessModifierForSetter(modifiers: EnumSet<SwiftDeclarationSpecifiers>): SwiftDeclarationSpecifiers? =
    ContainerUtil.intersection(modifiers, SwiftDeclarationSpecifiers.accessModifiersSetter).firstOrNull()

fun setDeclaredAccessModifierForSetter(modifiers: EnumSet<SwiftDeclarationSpecifiers>, newValue: SwiftDeclarationSpecifiers?) {
  modifiers.removeAll(SwiftDeclarationSpecifiers.accessModifiersSetter)
  newValue?.let { modifiers.add(it) }
}

fun getDeclaredAccessModifiers(target: SwiftSymbol): EnumSet<SwiftDeclarationSpecifiers> =
    getDeclaredAccessModifiers(target.swiftAttributes.declarationSpecifiers)

fun getDeclaredAccessModifiers(attributes: SwiftAttributes): EnumSet<SwiftDeclarationSpecifiers> =
    getDeclaredAccessModifiers(attributes.declarationSpecifiers)

/**
 * Caps a non-protocol, non-extension type at INTERNAL and then floors the result at FILEPRIVATE;
 * e.g. a public protocol keeps PUBLIC, while a public struct yields INTERNAL for its members.
 */
fun getDefaultMemberAccessLevel(typeSymbol: SwiftTypeSymbol): SwiftAccessLevel {
  // With no declared level, an extension takes the lower of its base type's default member level
  // and its own level, which recurses into the base type; if the base can't be resolved it uses
  // its own level only.
  val declaredLevel = getDeclaredAccessLevel(typeSymbol)
      ?: when (typeSymbol) {
        is SwiftExtensionSymbol -> typeSymbol.resolveBaseTypeSymbol()?.let {
          min(getDefaultMemberAccessLevel(it), getAccessLevel(typeSymbol))
        } ?: getAccessLevel(typeSymbol)
        else -> getAccessLevel(typeSymbol)
      }
  val result = max(if (typeSymbol is SwiftProtocolSymbol || typeSymbol is SwiftExtensionSymbol) declaredLevel else min(declaredLevel, SwiftAccessLevel.INTERNAL),
      SwiftAccessLevel.FILEPRIVATE)

  return result
}

/**
 * Enum cases default to PUBLIC, so they end up limited only by their enclosing enum through
 * getEffectiveAccessLevel.
 */
private fun getDefaultAccessLevel(target: SwiftSymbol): SwiftAccessLevel? = when (target) {
  is SwiftEnumCaseSymbol -> SwiftAccessLevel.PUBLIC
  else -> null
}

/**
 * Members of an extension may go up to OPEN; other types allow up to their own level, but never
 * less than FILEPRIVATE.
 */
fun getMaxMemberAccessLevel(typeSymbol: SwiftTypeSymbol): SwiftAccessLevel = when (typeSymbol) {
  is SwiftExtensionSymbol -> SwiftAccessLevel.OPEN
  else -> max(getAccessLevel(typeSymbol), SwiftAccessLevel.FILEPRIVATE)
}




/**
 * The setter part is null when no setter-specific modifier is declared.
 */
fun getAccessLevels(target: SwiftSymbol): SwiftAccessLevels =
    SwiftAccessLevels(getAccessLevel(target), getDeclaredAccessLevelForSetter(target))

/**
 * Fallback order: declared specifier, then the kind default, then the containing type's default
 * member level, then INTERNAL for top-level symbols.
 */
fun getAccessLevel(target: SwiftSymbol): SwiftAccessLevel =
    getDeclaredAccessLevel(target) ?: getDefaultAccessLevel(target) ?:
    (target as? SwiftMemberSymbol)?.containingTypeSymbol?.let { getDefaultMemberAccessLevel(it) } ?: SwiftAccessLevel.INTERNAL


/**
 * Takes the minimum of the symbol's level and every enclosing type's level, but stops at an
 * extension; e.g. a public method in an internal class nested in a public type gives min(PUBLIC,
 * min(INTERNAL, PUBLIC)) = INTERNAL.
 */
fun getEffectiveAccessLevel(target: SwiftSymbol): SwiftAccessLevel {
  val surroundingTypeSymbol = target.surroundingTypeSymbol
  return if (surroundingTypeSymbol != null) {
    if (surroundingTypeSymbol is SwiftExtensionSymbol) getAccessLevel(target) else
      min(getAccessLevel(target), getEffectiveAccessLevel(surroundingTypeSymbol))
  } else {
    getAccessLevel(target)
  }
}

/**
 * Without a setter-specific modifier, writes are governed by the getter level.
 */
fun getAccessLevelForSetter(target: SwiftSymbol): SwiftAccessLevel =
    getDeclaredAccessLevelForSetter(target) ?: getAccessLevel(target)

private fun getDeclaredAccessLevel(target: SwiftSymbol): SwiftAccessLevel? =
    getAccessLevel(target.swiftAttributes.declarationSpecifiers)

private fun getDeclaredAccessLevelForSetter(target: SwiftSymbol): SwiftAccessLevel? =
    getAccessLevelForSetter(target.swiftAttributes.declarationSpecifiers)


fun promotedAccessLevelForAccessFromReference(target: SwiftSymbol, reference: PsiElement): SwiftAccessLevels {
  fun newAccessLevel(): SwiftAccessLevel =
      when {
        checkFileprivateAccess(SwiftPsiUtil.findVirtualFile(reference.containingFile), target.containingFile) ->
          SwiftAccessLevel.FILEPRIVATE
        checkInternalAccessibleFrom(target, reference.containingFile) -> SwiftAccessLevel.INTERNAL
        target is SwiftClassSymbol && reference.parent is SwiftTypeInheritanceClause -> SwiftAccessLevel.OPEN
        else -> SwiftAccessLevel.PUBLIC
      }

  // Only the part used by the reference is promoted: a write replaces the setter and keeps the
  // current getter, a read replaces the getter and keeps the current setter; read-only symbols get
  // no setter level.
  return if (target is SwiftSettableSymbol && !target.isReadOnly) {
    if (reference.isSetterAccess) SwiftAccessLevels(getAccessLevel(target), newAccessLevel()) else
      SwiftAccessLevels(newAccessLevel(), getAccessLevelForSetter(target))
  } else {
    SwiftAccessLevels(newAccessLevel(), null)
  }
}

/**
 * Attributes without a raw value are skipped and duplicate SPI names collapse into one entry.
 */
fun getSPI(target: SwiftSymbol): Set<String> {
  val source = target.swiftAttributes.filterAttributes { it.name == "_spi" }.attributes
  return source.mapNotNull { it.rawValue }.toSet()
}

/**
 * For an extension the chain continues at the extended type, for a type alias at the aliased type,
 * and otherwise at the surrounding type; null means no SPI anywhere along that chain.
 */
fun getEffectiveSPI(target: SwiftSymbol): SPIRequirement? {
  val localSPIs = getSPI(target)
  val unwrappedSymbol = when (target) {
    is SwiftExtensionSymbol -> target.unwrapExtension()
    is SwiftTypeAliasSymbol -> target.unwrapTypeAlias()
    else -> target.surroundingTypeSymbol
  }

  // Stopping when unwrapping yields the symbol itself keeps the recursion from looping on the same
  // symbol.
  val superRequirements = if (unwrappedSymbol != target && unwrappedSymbol != null) {
    getEffectiveSPI(unwrappedSymbol)
  } else {
    null
  }

  if (localSPIs.isEmpty() && superRequirements == null) {
    return null
  }

  return SPIRequirement(target, localSPIs, superRequirements)
}

/**
 * newAccessLevels lets a caller test a hypothetical level; on a write with a null setter in it,
 * the symbol's real setter level is used.
 */
@JvmOverloads
fun isAccessibleFrom(target: SwiftSymbol, symbol: SwiftTypeSymbol, project: Project, isWrite: Boolean = false, newAccessLevels: SwiftAccessLevels? = null): Boolean {
  if (isImplicitlyAccessible(target)) {
    return true
  }
  val setter = when {
    isWrite -> newAccessLevels?.setter ?: getAccessLevelForSetter(target)
    else -> newAccessLevels?.getter ?: getAccessLevel(target)
  }

  // PRIVATE is judged against the accessing type, FILEPRIVATE by virtual file identity, INTERNAL
  // by module membership of the type's file.
  val accessible: Boolean = when (setter) {
    SwiftAccessLevel.PRIVATE -> checkPrivateAccessibleFrom(target, symbol)
    SwiftAccessLevel.FILEPRIVATE -> checkFileprivateAccess(symbol.containingFile, target.containingFile)
    SwiftAccessLevel.INTERNAL -> checkInternalAccessibleFrom(target, symbol.getContainingPsiFile(project))
    SwiftAccessLevel.PUBLIC -> true
    SwiftAccessLevel.OPEN -> true
  }
  return accessible
}

/**
 * The same dispatch as isAccessibleFrom, but for code at file scope, where private access can't be
 * granted through an enclosing type.
 */
@JvmOverloads
fun isAccessibleFromFile(target: SwiftSymbol, file: PsiFile, isWrite: Boolean = false, newAccessLevels: SwiftAccessLevels? = null): Boolean {
  if (isImplicitlyAccessible(target)) {
    return true
  }
  val setter = when {
    isWrite -> newAccessLevels?.setter ?: getAccessLevelForSetter(target)
    else -> newAccessLevels?.getter ?: getAccessLevel(target)
  }

  val accessible: Boolean = when (setter) {
    SwiftAccessLevel.PRIVATE -> checkPrivateAccessibleFromFile(target, file)
    SwiftAccessLevel.FILEPRIVATE -> checkFileprivateAccess(SwiftPsiUtil.findVirtualFile(file), target.containingFile)
    SwiftAccessLevel.INTERNAL -> checkInternalAccessibleFrom(target, file)
    SwiftAccessLevel.PUBLIC -> true
    SwiftAccessLevel.OPEN -> true
  }
  return accessible
}

/**
 * Symbols whose declaration kind isn't access-controlled, and every protocol member, skip the
 * level checks entirely.
 */
private fun isImplicitlyAccessible(target: SwiftSymbol): Boolean =
    !target.declarationKind.isAccessControlled ||
        (target is SwiftMemberSymbol && target.containingTypeSymbol is SwiftProtocolSymbol)

@JvmOverloads
fun isAccessibleFromReference(target: SwiftSymbol, reference: PsiElement, newAccessLevels: SwiftAccessLevels? = null): Boolean {
  // The context is the type around the member that contains the reference; it is null for
  // top-level code, which is then checked against the reference's file.
  val context = SwiftResolveService.getInstance(reference.project).getContainingMemberSymbol(reference)?.surroundingTypeSymbol
  return if (context != null)
    isAccessibleFrom(target, context, reference.project, reference.isSetterAccess, newAccessLevels)
  else // if reference is on the global scope
    isAccessibleFromFile(target, reference.containingFile!!, reference.isSetterAccess, newAccessLevels)
}

/**
 * Only Swift expressions that isMutated reports count as writes; any other PSI element is treated
 * as a read.
 */
val PsiElement.isSetterAccess
  get() = (this as? SwiftExpression)?.let { it.isMutated() } ?: false

/**
 * Private access requires the same file; a non-member is then reachable from anywhere in it.
 * Otherwise the walk goes outward from the accessing type, unwrapping extensions on both sides;
 * e.g. a private member of S used in type N nested in `extension S` fails at N, moves to the
 * extension, unwraps it to S and matches.
 */
private fun checkPrivateAccessibleFrom(target: SwiftSymbol, typeSymbol: SwiftTypeSymbol): Boolean {
  if (target.containingFile != typeSymbol.containingFile) { return false }

  if (target !is SwiftMemberSymbol || target.containingTypeSymbol == null) { return true }
  val thisTypeSymbol = target.containingTypeSymbol?.let { it.unwrapExtension() }

  var type: SwiftTypeSymbol? = typeSymbol
  do {
    val unwrappedType = type?.let { it.unwrapExtension() }
    if (thisTypeSymbol === unwrappedType) {
      return true
    }
    // The next step starts from the unwrapped type, so for an extension the walk continues through
    // the extended type's surroundings.
    type = unwrappedType?.surroundingTypeSymbol
  } while (type != null)

  return false
}

private fun checkPrivateAccessibleFromFile(target: SwiftSymbol, file: PsiFile): Boolean {
  // Comparing originalFile makes a PSI file copy and its original count as the same file.
  if (target.getContainingPsiFile(file.project)?.originalFile !== file.originalFile) { return false }

  // From file scope only non-member private declarations are reachable; members of types are
  // always rejected here.
  if (target !is SwiftMemberSymbol || target.containingTypeSymbol == null) { return true }

  return false
}

/**
 * A null first file never matches, even when both are null.
 */
private fun checkFileprivateAccess(file1: VirtualFile?, file2: VirtualFile?): Boolean = file1 != null && file1 == file2

/**
 * Two files match when they are equal PSI objects or map to the same virtual file.
 */
private fun areSameFiles(file1: PsiFile?, file2: PsiFile?): Boolean =
    file1 != null && file2 != null &&
        (file1 == file2 || SwiftPsiUtil.findVirtualFile(file1) == SwiftPsiUtil.findVirtualFile(file2))

/**
 * No symbol is passed and testable imports are skipped, so only the same file or a shared module
 * grants access.
 */
fun checkInternalAccessibleFrom(psiFile: PsiFile, file: PsiFile?): Boolean {
  return checkInternalAccessibleFrom(psiFile, file, null, false)
}

/**
 * Returns false when no file is given or the target has no PSI file in that project.
 */
fun checkInternalAccessibleFrom(target: SwiftSymbol, file: PsiFile?, includeTestable: Boolean = true): Boolean {
  file?.let {
    target.getContainingPsiFile(it.project)?.let { return checkInternalAccessibleFrom(it, file, target as? SwiftMemberSymbol, includeTestable) }
  }
  return false
}

private fun checkInternalAccessibleFrom(psiFile: PsiFile, file: PsiFile?, thisSymbol: SwiftMemberSymbol?, includeTestable: Boolean): Boolean {
  if (file == null) return false

  if (areSameFiles(file, psiFile)) return true

  val modules = SwiftModuleUtil.getAllModuleNames(psiFile) // modules where target is located
  if (ContainerUtil.intersects(modules, SwiftModuleUtil.getAllModuleNames(file))) {  // modules that refer to the target
    return true
  }

  return includeTestable && checkTestableInternalAccessible(psiFile, file, modules, thisSymbol)
}

/**
 * This method checks if an internal declaration is accessible from file because its module is imported with
 * testable attribute, or symbol itself is imported with testable attribute
 * @param psiFile origin file of symbol we checking accessibility to
 * @param file file whose testable imports are checked
 * @param modules modules that belong to [psiFile]
 */
private fun checkTestableInternalAccessible(psiFile: PsiFile, file: PsiFile, modules: Set<QualifiedName>, thisSymbol: SwiftMemberSymbol?): Boolean {
  // For a member, a testable import of a single symbol contributes its qualifier as a module name,
  // while a module import contributes its full qualified name.
  val testableImports = getTestableImports(file)
  val isTopLevel = thisSymbol?.containingTypeSymbol == null

  val testableModuleImports = testableImports.asSequence()
      // There is no need to check symbols, it is valid to access internal declaration
      // from the other file in the same module imported with '@testable'
      .filter { it.importKind == null }
      .mapNotNull { it.importPath?.qualifiedName }
      .let {
        when {
          isTopLevel -> it
          else -> it + testableImports
              .asSequence()
              .filter { it.importKind != null }
              .mapNotNull { it.importPath?.qualifiedName?.qualifier }
        }
      }
      .toSet()

  if (ContainerUtil.intersects(testableModuleImports, modules)) {
    return true
  }

  // A top-level symbol can also be reached through a testable import of that very symbol, matched
  // by declaration kind and then by resolving the import path.
  if (isTopLevel) {
    return testableImports
        .asSequence()
        .filter { it.importKind?.kind == thisSymbol?.declarationKind }
        .any { it.importPath?.resolveToSymbol() == thisSymbol }
  }

  return false
}

/**
 * Walks the entire PSI tree of the file, so every import declaration with the testable attribute
 * is collected, not just those at the top.
 */
private fun getTestableImports(psiFile: PsiFile): List<SwiftImportDeclaration> {
  val testableModules = mutableListOf<SwiftImportDeclaration>()
  psiFile.accept(object : SwiftRecursiveVisitor() {
    override fun visitImportDeclaration(o: SwiftImportDeclaration) {
      if (o.attributes.hasAttribute("testable")) {
        testableModules.add(o)
      }
    }
  })
  return testableModules
}

/**
 * Overriding is stricter than access: PRIVATE never allows it, and PUBLIC allows it only within
 * the module or through testable imports, except for initializers.
 */
@JvmOverloads
fun isOverridableFrom(member: SwiftMemberSymbol, symbol: SwiftTypeSymbol, project: Project, newAccessLevel: SwiftAccessLevel? = null): Boolean {
  if (isImplicitlyAccessible(member)) {
    return true
  }
  val accessible: Boolean = when (newAccessLevel ?: getAccessLevel(member)) {
    SwiftAccessLevel.PRIVATE -> false
    SwiftAccessLevel.FILEPRIVATE -> checkFileprivateAccess(symbol.containingFile, member.containingFile)
    SwiftAccessLevel.INTERNAL -> checkInternalAccessibleFrom(member, symbol.getContainingPsiFile(project))
    SwiftAccessLevel.PUBLIC -> member is SwiftInitializerSymbol
        || checkInternalAccessibleFrom(member, symbol.getContainingPsiFile(project))
    SwiftAccessLevel.OPEN -> true
  }
  return accessible
}

/**
 * A public class can be subclassed only from within its module or through testable imports; every
 * other type just needs to be accessible from the containing type, or from the file when there is
 * none.
 */
fun isInheritableFrom(typeSymbol: SwiftTypeSymbol, containingType: SwiftTypeSymbol?, file: PsiFile): Boolean {
  if (isImplicitlyAccessible(typeSymbol)) {
    return true
  }
  if (typeSymbol is SwiftClassSymbol && getAccessLevel(typeSymbol) == SwiftAccessLevel.PUBLIC) {
    return checkInternalAccessibleFrom(typeSymbol, file)
  } else {
    return if (containingType != null) {
      isAccessibleFrom(typeSymbol, containingType, file.project)
    } else {
      isAccessibleFromFile(typeSymbol, file)
    }
  }
}
