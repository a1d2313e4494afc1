/*
 * Defines what resolvers ask of a call site: argument types, expected types, labels, place, cache
 * key and flags for qualification, call syntax and async context. Default methods report no
 * implicit qualification, an optional-chaining level of 0 and mutating context NONE. The companion
 * creates empty light PSI elements that differ only by class. Code can pass them as a place and
 * later recognise them with the isGeneric checks.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.light.LightElement
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingContext
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType

interface SwiftCallableReferenceInfo : SwiftGenericReferenceInfo {
  fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType?
  fun getExpectedTypes(incomplete: Boolean, partialSubstitutor: SwiftPartialSubstitutor): List<SwiftExpectedTypeInfo>
  fun getArgumentLabels(): List<String?>?
  fun getPlace(): PsiElement
  fun getCacheKey(): Any
  fun isQualified(): Boolean
  fun isImplicitlyQualified(): Boolean = false
  fun isCall(): Boolean
  fun getOptionalChainingLevel(): Int = 0
  fun getMutatingContext(): SwiftMutatingContext = SwiftMutatingContext.NONE
  fun getAccessControlContext(): SwiftAccessControlContext
  fun isInAsyncContext(): Boolean

  companion object {

    /**
     * Each call creates a new element, so recognise these places with the isGeneric checks rather
     * than by equality.
     */
    fun genericStaticPlace(project: Project): PsiElement = GenericStaticPlace(PsiManager.getInstance(project))
    fun genericNonStaticPlace(project: Project): PsiElement = GenericNonStaticPlace(PsiManager.getInstance(project))

    /**
     * Only this check is JvmStatic; Java callers must reach isGenericStaticPlace through the
     * Companion instance.
     */
    @JvmStatic
    fun isGenericNonStaticPlace(place: PsiElement?): Boolean = place is GenericNonStaticPlace

    // Light elements that only serve as recognizable marker places
    private class GenericStaticPlace(manager: PsiManager) : LightElement(manager, SwiftLanguage) {
      /**
       * The fixed name makes the marker readable in debug output, since the element has no text of
       * its own.
       */
      override fun toString(): String {
        return "GenericStaticPlace"
      }
    }

    private class GenericNonStaticPlace(manager: PsiManager) : LightElement(manager, SwiftLanguage) {
      override fun toString(): String {
        return "GenericNonStaticPlace"
      }
    }

    /**
     * The static counterpart of isGenericNonStaticPlace; a null place yields false.
     */
    fun isGenericStaticPlace(place: PsiElement?): Boolean = place is GenericStaticPlace
  }
}
