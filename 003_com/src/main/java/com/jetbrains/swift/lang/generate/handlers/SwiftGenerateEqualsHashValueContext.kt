/*
 * Finds, for a Swift type, the properties that generated equality and hashing code can use, along
 * with any equality or hash members the type already has. The init infers a generic substitutor
 * first. It then keeps stored properties whose substituted, optional-unwrapped type is assignable
 * to Equatable, and of those the ones also assignable to Hashable. Existing members are found by a
 * subclass-supplied processor. That processor is fed the type's own raw members, then its
 * extensions, and optionally its supertypes, through a walker that skips protocols. The companion
 * picks the context kind according to whether the type inherits from NSObject.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftConstrainedGenericInferrer
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.SymbolStateProcessor
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

import java.util.EnumSet

import org.jetbrains.annotations.Nls
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.isAccessibleFrom
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension
import com.jetbrains.swift.codeinsight.simplifiedAccessModifiers
import com.jetbrains.swift.lang.generate.collectProperties
import com.jetbrains.swift.lang.generate.isActor
import com.jetbrains.swift.lang.generate.splitSuperClassAndProtocols
import com.jetbrains.swift.psi.impl.types.unwrapOptional

abstract class SwiftGenerateEqualsHashValueContext(
  declaration: SwiftTypeDeclaration,
  symbol: SwiftTypeSymbol
) : SwiftAbstractGenerateContext(declaration, symbol) {

  val baseSymbol: SwiftTypeSymbol = symbol.unwrapExtension()

  /**
   * Only the superclass half of the split is kept, so protocols are ignored here; this is null
   * when the type has no superclass.
   */
  val superClass: SwiftTypeSymbol?
    = splitSuperClassAndProtocols(baseSymbol.getSuperTypes(declaration.project))
    .first

  /**
   * Existing members whose definition cannot be located are dropped by mapNotNull, so this list
   * may be shorter than allMembers.
   */
  val existingMembersDeclarations: List<PsiElement> by lazy {
    equalsAndHash.allMembers.mapNotNull { it.locateDefinition(project) }
  }

  abstract val shouldAddHashableInheritance: Boolean
  abstract fun createGenerator(equalsTemplate: SwiftGenerateEqualsTemplate): SwiftGenerateEqualsHashValueGenerator

  private val substitutor: SwiftSubstitutor
  /**
   * Searches only baseSymbol and its extensions, not superclasses. It is first evaluated inside
   * init, by the property filter that excludes existing members.
   */
  protected val equalsAndHash: EqualsAndHash by lazy {
    collectEqualsAndHash(baseSymbol, false)
  }

  @get:Nls
  val alreadyDefinedMessage: String?
    get() = equalsAndHash.alreadyDefinedMessage

  val hashableProperties: List<SwiftVariableSymbol>
  val equatableProperties: List<SwiftVariableSymbol>
  val declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers>

  init {
    val inferrer = SwiftConstrainedGenericInferrer.create(symbol, project = project)
    // Falls back to EMPTY when no inferrer is created or it infers nothing, in which case property
    // types are checked as written.
    substitutor = inferrer?.inferSubstitutor(context) ?: SwiftSubstitutor.EMPTY

    val fileContext = SwiftContext.of(file)
    val equatable =
      SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.swiftEquatable, fileContext)
    val hashable = SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.swiftHashable, fileContext)
    val isActor = baseSymbol.isActor

    with(baseSymbol.collectProperties(context) {
      isAccessibleFrom(it, symbol, project) && it !in equalsAndHash.allMembers
    }) {
      // Computed properties are excluded. The optional is unwrapped before the Equatable check, so
      // an Int? property counts like Int. For an actor, only let properties remain. Sorting by
      // offset keeps generated code in declaration order.
      equatableProperties = filter {
        !it.isComputed
          && equatable.isAssignableFrom(substitutor.substitute(it.swiftType).unwrapOptional(), fileContext)
          && (isActor == false || it.isLet)
      }.sortedBy { it.offset }

      // Filtered from equatableProperties, so every hashable property is also equatable.
      hashableProperties = equatableProperties.filter {
        hashable.isAssignableFrom(substitutor.substitute(it.swiftType).unwrapOptional(), fileContext)
      }
    }

    val accessLevel = SwiftAccessLevels(SwiftAccessLevel.PUBLIC, null)
    declarationSpecifiers = accessLevel.simplifiedAccessModifiers(symbol)
  }

  protected abstract fun createEqualsAndHashProcessor(onlyHash: Boolean): EqualsAndHashProcessor

  private fun createEqualsAndHashWalker(processor: SymbolStateProcessor): SwiftSuperTypesWalker {
    // The cast requires context to be a SwiftContext. skipProtocols keeps protocol members out of
    // the search.
    return SwiftSuperTypesWalker.withRawTypes(context as SwiftContext, processor).skipProtocols()
  }

  protected fun collectEqualsAndHash(
    typeSymbol: SwiftTypeSymbol?,
    processSuperClasses: Boolean,
    onlyHash: Boolean = false
  ): EqualsAndHash {
    // A fresh processor per call keeps matches from one search out of another. With a null
    // typeSymbol, all returned fields come from an untouched processor.
    val processor = createEqualsAndHashProcessor(onlyHash)
    if (typeSymbol != null) {
      collectEqualsAndHashWithProcessor(typeSymbol, processor, processSuperClasses)
    }
    return EqualsAndHash(
      processor.equals,
      processor.hash,
      processor.oldHash,
      processor.alreadyDefinedMessage
    )
  }

  protected open fun collectEqualsAndHashWithProcessor(
    typeSymbol: SwiftTypeSymbol,
    processor: EqualsAndHashProcessor,
    processSuperClasses: Boolean
  ) {
    // Own members are processed before extensions and supertypes, and a slot is filled only while
    // empty, so the type's own match wins.
    typeSymbol.processRawMembers(processor, ResolveState.initial())
    val walker = createEqualsAndHashWalker { type, _ ->
      // Members of NSObject itself are skipped
      if (!type.hasQualifiedName(SwiftCommonClassNames.nsObject, project) && !type.processRawMembers(processor, ResolveState.initial())) {
        return@createEqualsAndHashWalker false
      }

      true
    }

    if (processSuperClasses) {
      walker.walkExtensionsAndSuperTypes(typeSymbol, ResolveState.initial())
    } else {
      walker.walkExtensions(typeSymbol, ResolveState.initial())
    }
  }

  protected class EqualsAndHash(
    val equals: SwiftCallableSymbol?,
    val hash: SwiftMemberSymbol?,
    oldHash: SwiftMemberSymbol?,
    @Nls val alreadyDefinedMessage: String?
  ) {
    /**
     * Nulls are dropped, so the list is empty when nothing was found.
     */
    val allMembers: List<SwiftMemberSymbol>
      = listOfNotNull(hash, equals, oldHash)
  }

  /**
   * Keeps the first accessible member matching each of the equals, hash and old-hash slots, and
   * asks the caller to stop once every slot it still searches is filled.
   */
  protected abstract class EqualsAndHashProcessor(
    file: PsiFile,
    private val symbol: SwiftTypeSymbol,
    kinds: EnumSet<SwiftDeclarationKind>,
    private val onlyHash: Boolean,
    private val searchOldHash: Boolean
  ) : SwiftAbstractSymbolProcessor<SwiftMemberSymbol>(null, SwiftPlace.of(file), kinds) {
    var equals: SwiftCallableSymbol? = null
    var hash: SwiftMemberSymbol? = null
    var oldHash: SwiftMemberSymbol? = null

    @get:Nls
    abstract val alreadyDefinedMessage: String?

    override fun processImpl(member: SwiftMemberSymbol, state: ResolveState): Boolean {
      if (!shouldContinue) return false

      // Inaccessible members are skipped without stopping the search.
      if (!isAccessibleFrom(member, symbol, project)) return true

      // The else-if chain lets one member fill at most one slot, with equals tested first.
      if (shouldSearchForEquals && member is SwiftCallableSymbol && isEquals(member)) {
        equals = member
      } else if (shouldSearchForHash && isHash(member)) {
        hash = member
      } else if (shouldSearchForOldHash && isOldHash(member)) {
        oldHash = member
      }

      // For example, with onlyHash true, only the hash slot is searched, so this turns false right
      // after a hash member is found.
      return shouldContinue
    }

    val shouldSearchForEquals: Boolean get() = !onlyHash && equals == null
    private val shouldSearchForHash: Boolean get() = hash == null
    /**
     * Old hash is searched only when requested and not in hash-only mode.
     */
    private val shouldSearchForOldHash: Boolean get() = !onlyHash && searchOldHash && oldHash == null
    private val shouldContinue: Boolean get() = shouldSearchForEquals || shouldSearchForHash || shouldSearchForOldHash

    abstract fun isEquals(callable: SwiftCallableSymbol): Boolean
    abstract fun isHash(member: SwiftMemberSymbol): Boolean
    abstract fun isOldHash(member: SwiftMemberSymbol): Boolean
  }

  companion object {
    fun create(declaration: SwiftTypeDeclaration, symbol: SwiftTypeSymbol): SwiftGenerateEqualsHashValueContext {
      return when {
        // NSObject inheritors get NsObjectBasedContext, and every other type gets RegularContext.
        SwiftTypeUtil.isInheritorOfNSObject(symbol, declaration.project) -> NsObjectBasedContext(declaration, symbol)
        else -> RegularContext(declaration, symbol)
      }
    }
  }
}
