/*
 * Builds the substitutor for a cached symbol by applying only the explicit generic arguments from
 * the reference info to the empty substitutor. With no reference info, it returns the empty
 * substitutor.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftGenericHelper
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftProjectInitializable
import com.jetbrains.swift.symbols.SwiftSymbol

internal class SwiftDefaultSubstitutorInfo : SwiftCachedSubstitutorInfo, SwiftProjectInitializable {
  /**
   * Set by the project constructor or by init; the no-argument constructor leaves it unset, so
   * init must run before getProject or getSubstitutor, or the lateinit access throws.
   */
  private lateinit var project: Project

  constructor(project: Project) {
    this.project = project
  }

  @Deprecated("for deserialization")
  constructor() {
  }

  override fun init(project: Project) {
    this.project = project
  }

  fun getProject(): Project = project

  override fun getSubstitutor(context: Lazy<OCInclusionContext?>, symbol: SwiftSymbol, genericReferenceInfo: SwiftGenericReferenceInfo?): SwiftSubstitutor {
    if (genericReferenceInfo == null) {
      return SwiftSubstitutor.EMPTY
    }
    // The project is wrapped as the place the generic helper resolves in.
    val helper = SwiftGenericHelper<SwiftSymbol>(genericReferenceInfo, SwiftPlace.of(project))
    return helper.substituteExplicitGenerics(symbol, SwiftSubstitutor.EMPTY)
  }
}
