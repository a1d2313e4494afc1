/*
 * Creates Swift type references for one file and project, keeping global and module type
 * references in maps that live as long as the factory. A global request first tries a
 * resolved-reference producer from SwiftCachedResolveService and falls back to the superclass.
 * When every generic argument is a simple reference class type, the result is stored under a key
 * made of the text, qualifier, generic references, member context, place and qualifier flag. A
 * later identical request then gets the same instance back.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveService
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftResolvedReferencesProducer
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactoryImpl
import com.jetbrains.swift.psi.impl.types.SwiftSimpleReferenceClassTypeImpl
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftMemberSymbol

class SwiftCachingTypeReferenceFactory(file: VirtualFile?, project: Project) : SwiftTypeReferenceFactoryImpl() {
  /**
   * Equality is by reference identity, so two member symbols that are equal but are distinct
   * objects produce different keys.
   */
  private class IdentityWrapper<T>(private val value: T) {
    override fun equals(other: Any?): Boolean = value === (other as? IdentityWrapper<*>)?.value
    override fun hashCode(): Int = System.identityHashCode(value)
  }

  /**
   * As a data class, the qualifier and generics are compared with SwiftTypeReference.equals, while
   * the member context is compared by identity through its wrapper.
   */
  private data class Key(
    val text: String,
    val qualifier: SwiftTypeReference?,
    val generics: List<SwiftTypeReference>,
    val memberContext: IdentityWrapper<SwiftMemberSymbol?>,
    val place: SwiftTypeReference.Place,
    val isQualifier: Boolean
  )

  private val cache: MutableMap<Key, SwiftTypeReference> = mutableMapOf()
  private val moduleReferenceCache: MutableMap<String, SwiftTypeReference> = mutableMapOf()
  /**
   * Created once from the constructor's file; getResolvedReferencesProducer returns this instance
   * whatever project and file it is given.
   */
  val resolvedReferenceProducer: SwiftResolvedReferencesProducer =
    SwiftCachedResolveService.getInstance(project).createReferenceProducer(file)

  override fun getResolvedReferencesProducer(project: Project, file: VirtualFile?): SwiftResolvedReferencesProducer
  {
    return resolvedReferenceProducer
  }
  /**
   * Forwards to the overload below with offset -1.
   */
  override fun createGlobalTypeReference(
    text: String,
    qualifierType: SwiftTypeReference?,
    generics: List<SwiftType>,
    memberContext: SwiftMemberSymbol?,
    place: SwiftTypeReference.Place,
    isQualifier: Boolean,
    context: SwiftContext
  ): SwiftTypeReference = createGlobalTypeReference(-1, text, qualifierType, generics, memberContext, place, isQualifier, context)

  fun createGlobalTypeReference(
    offset: Int,
    text: String,
    qualifierType: SwiftTypeReference?,
    generics: List<SwiftType>,
    memberContext: SwiftMemberSymbol?,
    place: SwiftTypeReference.Place,
    isQualifier: Boolean,
    context: SwiftContext
  ): SwiftTypeReference {
    // the cache is used only when all generics are simple reference class types
    val isGenericsCached = if (generics.isEmpty()) true else generics.all { it is SwiftSimpleReferenceClassTypeImpl }
    // Any generic of another kind cannot be turned into a key reference, so the request skips the
    // cache and is rebuilt on every call; for example, [A, B] of simple types is cached, while [A,
    // X] with X of another kind is not.
    if (!isGenericsCached) {
      return resolvedReferenceProducer.createResolvedReference(offset, text, qualifierType, generics, memberContext, place, context)
        ?: super.createGlobalTypeReference(text, qualifierType, generics, memberContext, place, isQualifier, context)
    }

    // This cast cannot fail because the check above passed for every element; an empty generics
    // list gives an empty key list.
    val typeParameters = generics.map { (it as SwiftSimpleReferenceClassTypeImpl).reference }
    val key = Key(text, qualifierType, typeParameters, IdentityWrapper(memberContext), place, isQualifier)
    val reference = cache[key]
    if (reference != null) {
      // These checks run only with assertions enabled and confirm that a hit matches the request.
      // The key does not include the context, so a hit made for another file or project would fail
      // the first two checks.
      assert(reference.containingFile == context.virtualFile)
      assert(reference.project == context.project)
      assert(reference.text == text)
      assert(reference.qualifier === qualifierType)
      assert(reference.memberContext === memberContext)
      assert(reference.placeInfo == place)
      return reference
    }

    // On a miss, the producer's reference is used if it gives one, otherwise the superclass's;
    // either result is stored, even if the producer returns null on a later call.
    val newReference =
      resolvedReferenceProducer.createResolvedReference(offset, text, qualifierType, generics, memberContext, place, context)
        ?: super.createGlobalTypeReference(text, qualifierType, generics, memberContext, place, isQualifier, context)
    cache[key] = newReference
    return newReference
  }

  /**
   * Keyed only by module name, so the context of the first request for a module is the one used to
   * build the reference every later call receives.
   */
  override fun createModuleTypeReference(moduleName: String, context: SwiftContext): SwiftTypeReference =
    moduleReferenceCache.getOrPut(moduleName) { super.createModuleTypeReference(moduleName, context) }
}
