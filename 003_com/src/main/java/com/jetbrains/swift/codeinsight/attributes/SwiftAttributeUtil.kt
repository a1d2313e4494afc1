/*
 * Answers attribute-driven questions about Swift symbols: whether a type or any of its supertypes
 * or protocols carries dynamicMemberLookup or dynamicCallable, whether a symbol is visible to
 * Objective-C, and which global actor its attributes name. The Objective-C checks come in two
 * kinds. Explicit ones read the symbol's own attributes. Implicit ones read the project's
 * SwiftAttributeCache entry for the symbol. isPossibleObjcNoResolve reads only an entry that is
 * already cached and otherwise falls back to a syntactic estimate, while
 * ensureImplicitAttributesCached lets callers fill the entry ahead of time.
 */
@file:JvmName("SwiftAttributeUtil")

package com.jetbrains.swift.codeinsight.attributes

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.availability.SwiftAvailabilityPlatforms
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftActorSymbol
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcDelegateSymbol
import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol

/**
 * The platform names an availability attribute accepts: every platform, with the legacy spellings,
 * plus "swift".
 */
@JvmField
@NlsSafe
val PLATFORMS_FOR_AVAILABILITY_ATTRIBUTE: Set<String> = SwiftAvailabilityPlatforms.getAllWithLegacyNames() + "swift"

/** The platform names an availability condition accepts: every platform, with the legacy spellings, without "swift". */
@JvmField
@NlsSafe
val PLATFORMS_FOR_AVAILABILITY_CONDITION: Set<String> = SwiftAvailabilityPlatforms.getAllWithLegacyNames()

fun SwiftType.isDynamicMemberLookupType(context: SwiftContext) =
  selfOrAnySuperTypeOrProtocol(this, context) { type -> type.getSwiftAttribute("dynamicMemberLookup") != null }

fun SwiftType.isDynamicCallableType(context: SwiftContext) =
  selfOrAnySuperTypeOrProtocol(this, context) { type -> type.getSwiftAttribute("dynamicCallable") != null }

// The walker stops as soon as the processor returns false, so a stopped walk means a match was found.
private fun selfOrAnySuperTypeOrProtocol(receiver: SwiftType,
                                         context: SwiftContext,
                                         function: (SwiftTypeSymbol) -> Boolean): Boolean =
  !SwiftSuperTypesWalker.withRawTypes(context) { type, _ -> !function(type) }
    .skipExtensionsWithoutSuperType()
    .walk(receiver)

fun SwiftTypeSymbol.isExplicitObjcMemberType(): Boolean =
  getSwiftAttribute("objcMembers") != null

fun SwiftTypeSymbol.isImplicitObjcMemberType(project: Project): Boolean =
  SwiftAttributeCache.getInstance(project).get(this).isImplicitObjcMemberType

/**
 * nonobjc only blocks the implicit case, so a type with both objcMembers and nonobjc still counts.
 */
fun SwiftTypeSymbol.isObjcMemberType(project: Project): Boolean =
  isExplicitObjcMemberType() || (getSwiftAttribute("nonobjc") == null && isImplicitObjcMemberType(project))

/**
 * A delegate symbol counts as explicit whatever attributes it carries.
 */
fun SwiftSymbol.isExplicitObjc(): Boolean =
  getSwiftAttribute("objc") != null ||
  this is SwiftTypeSymbol && isExplicitObjcMemberType() ||
  this is SwiftObjcDelegateSymbol

fun SwiftSymbol.isImplicitObjc(project: Project): Boolean =
  SwiftAttributeCache.getInstance(project).get(this).isImplicitObjc

/** Visible to Objective-C: marked so, or made so implicitly (an objcMembers type, an ObjC superclass, ...). */
fun SwiftSymbol.isObjc(project: Project): Boolean =
  isExplicitObjc() || isImplicitObjc(project)

fun SwiftSymbol.isPossibleObjcNoResolve(project: Project): Boolean {
  if (isExplicitObjc()) return true
  val containsAttributeThatImpliesObjc = swiftAttributes.containsAttributeThatImpliesObjC
  if (containsAttributeThatImpliesObjc) return true
  if (isPrivate) return false
  if (swiftScope != null) return false
  if (getSwiftAttribute("nonobjc") != null) return false

  // getIfPresent only reads an existing entry, so this check never starts the cache computation.
  val cachedAttributesIfPresent = SwiftAttributeCache.getInstance(project).getIfPresent(this)
  if (cachedAttributesIfPresent != null) {
    return cachedAttributesIfPresent.isImplicitObjc
  }

  // Without a cache entry, a member takes its answer from its containing type. For example, a
  // member of a class with any raw supertype and no nonobjc returns true, even if that supertype
  // has nothing to do with Objective-C.
  val containingTypeSymbol = (this as? SwiftMemberSymbol)?.containingTypeSymbol
  return when {
    containingTypeSymbol != null -> containingTypeSymbol.canHaveObjcMembers()
    // For a type, any raw supertype at all is enough for true here.
    this is SwiftTypeSymbol -> isExplicitObjcMemberType() || rawSuperTypes.isNotEmpty()
    else -> false
  }
}

private fun SwiftTypeSymbol.canHaveObjcMembers(): Boolean =
  isExplicitObjcMemberType()
  || (getSwiftAttribute("nonobjc") == null && rawSuperTypes.isNotEmpty())

/**
 * Either private or fileprivate makes a symbol private here.
 */
val SwiftSymbol.isPrivate: Boolean
  get() = hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.PRIVATE) || hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.FILEPRIVATE)

/**
 * Sets the JVM getter name to containsAttributeThatImpliesObjC instead of the default
 * getContainsAttributeThatImpliesObjC.
 */
@get:JvmName("containsAttributeThatImpliesObjC")
val SwiftAttributesInfo.containsAttributeThatImpliesObjC: Boolean
  get() = hasAttribute(SwiftBuiltInAttributes.GKINSPECTABLE) ||
          hasAttribute(SwiftBuiltInAttributes.IBINSPECTABLE) ||
          hasAttribute(SwiftBuiltInAttributes.IBACTION) ||
          hasAttribute(SwiftBuiltInAttributes.IBOUTLET) ||
          hasAttribute(SwiftBuiltInAttributes.NSMANAGED)

fun ensureImplicitAttributesCached(element: PsiElement) {
  // Elements with no Swift symbol are ignored. The returned entry is discarded; the call is made
  // only so the cache holds the entry.
  SwiftAttributeCache.getInstance(element.project).get(element.asSwiftSymbol() ?: return)
}

/**
 * Resolves the attributes lazily in order and skips any that resolve to nothing. It returns the
 * first actor symbol that itself carries globalActor, or null if none does.
 */
fun SwiftAttributesInfo.resolveGlobalActor(context: SwiftContext): SwiftActorSymbol? =
  attributes.asSequence()
    .mapNotNull { it.advancedResolve(context.project, context.virtualFile).symbol }
    .filterIsInstance<SwiftActorSymbol>()
    .firstOrNull { it.swiftAttributes.hasAttribute("globalActor") }
