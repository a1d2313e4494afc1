/*
 * Caches, per project, the substitutor inferred for a generic owner symbol's requirements. On a
 * miss, SwiftRequirementSubstitutionInferrer runs for that symbol and its result is stored in a
 * SwiftSymbolDependentCache keyed by the symbol.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.requirements.SwiftRequirementSubstitutionInferrer
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol

@Service
class SwiftRequirementSubstitutionCache(project: Project) {
  private val cache = SwiftSymbolDependentCache<SwiftGenericOwnerSymbol, SwiftSubstitutor>(project)

  fun get(key: SwiftGenericOwnerSymbol): SwiftSubstitutor {
    // Inference runs only when the key is absent from the cache.
    return cache.getOrPut(key) { SwiftRequirementSubstitutionInferrer(cache.project).infer(key) }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SwiftRequirementSubstitutionCache = project.service()
  }
}
