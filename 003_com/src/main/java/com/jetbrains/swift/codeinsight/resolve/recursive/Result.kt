/*
 * Accumulates the substitutions found while solving equations and builds substitutors from them. A
 * substitution whose type still mentions unresolved variables is kept as partial, keyed by its
 * variable. When a variable gets a full substitution, updatePartialSubstitutions rewrites the
 * partial ones depending on it and recursively promotes those with no dependencies left. Cached
 * substitutors are dropped on full or self updates and rebuilt lazily. Each update reported by
 * addSubstitution or addSelfSubstitution bumps modificationCount, which ResolveSession compares to
 * detect progress. Added equations and promoted variables are buffered here for the session to
 * drain. copy and mergeCopyBackInto let a copy be resolved and then written back into its
 * original.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveLogger.LOG
import com.jetbrains.swift.codeinsight.resolve.recursive.ResolveSession.Companion.lineFeedAndIndent
import com.jetbrains.swift.psi.impl.types.substitution.SimpleValue
import com.jetbrains.swift.psi.impl.types.substitution.SwiftConversionCostCounter
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilder
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorBuilderImpl
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.impl.types.substitution.Value
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import java.util.Collections

class Result(parentResult: Result?, private val project: Project) : SwiftSubstitutorBuilder {
  
  /**
   * Set of substitutions with which substitutor is built.
   */
  private val myFullSubstitutions: SwiftSubstitutorBuilderImpl
  /**
   * Substitutions whose types still depend on variables without a full substitution.
   * They are applied to equations through the partial substitutor and become full
   * substitutions once all their dependencies are resolved.
   */
  private val myPartialSubstitutions: MultiMap<GenericVariable, Substitution> = MultiMap.createLinkedSet()
  
  // Cached substitutor built from myFullSubstitutions
  private var mySubstitutor: SwiftSubstitutor? = null
  // Cached substitutor for equations built from myFullSubstitutions and myPartialSubstitutions
  private var myPartialSubstitutor: SwiftPartialSubstitutor? = null
  
  /**
   * Filled by updatePartialSubstitutions with each variable whose partial substitution was
   * promoted to full.
   */
  private val myModifiedTargets: MutableSet<GenericVariable> = LinkedHashSet()
  
  // Equations added through addEquation, collected by the resolve session
  private val myEquations: MutableList<Equation> = ArrayList()
  
  var modificationCount: Int = 0 // Number of modifications made on this result instance
    private set
  
  init {
    if (parentResult != null) {
      // A child starts from the parent's full substitution builder via its copy() and from all of
      // the parent's partial substitutions, added into the child's own map.
      myFullSubstitutions = parentResult.myFullSubstitutions.copy()
      myPartialSubstitutions.putAllValues(parentResult.myPartialSubstitutions)
    }
    else {
      myFullSubstitutions = SwiftSubstitutorBuilderImpl(SwiftSubstitutor.EMPTY, project)
    }
  }
  
  override fun addSubstitution(genericSymbol: SwiftGenericSymbol,
                               substitution: SwiftType,
                               covariance: SwiftCovariance,
                               context: SwiftContext): SwiftSubstitutorBuilder.Result {
    // Only GenericVariable symbols are expected; with assertions disabled, the cast below throws
    // for any other symbol.
    assert(genericSymbol is GenericVariable) { genericSymbol::class }
    val variable = genericSymbol as GenericVariable
    
    if (LOG.isTraceEnabled) {
      LOG.trace("substitution added: $genericSymbol = ${substitution.presentableText}")
    }
    
    val dependencies = collectDependencies(substitution)
    // A type without unresolved variables becomes a full substitution; on an update, dependent
    // partial substitutions are rewritten and possibly promoted before the caches are cleared.
    if (dependencies.isEmpty()) {
      val result = addFullSubstitutionSilently(genericSymbol, substitution, covariance, context)
      if (result == SwiftSubstitutorBuilder.Result.Updated) {
        updatePartialSubstitutions(variable, substitution, context, covariance)
        clearSubstitutor()
        incModificationCount()
      }
      return result
    }
    
    // Otherwise the type is stored as partial with its dependencies; a Substitution the variable's
    // linked set already holds yields NothingChanged and leaves modificationCount unchanged.
    val newSubstitution = Substitution(substitution, dependencies, covariance)
    val collection = myPartialSubstitutions.get(variable)
    if (collection.isEmpty()) {
      myPartialSubstitutions.putValue(variable, newSubstitution)
      
      incModificationCount()
      return SwiftSubstitutorBuilder.Result.Updated
    }
    else {
      if (collection.add(newSubstitution)) {
        incModificationCount()
        return SwiftSubstitutorBuilder.Result.Updated
      }
      else {
        return SwiftSubstitutorBuilder.Result.NothingChanged
      }
    }
  }
  
  private fun clearSubstitutor() {
    mySubstitutor = null
    myPartialSubstitutor = null
  }
  
  override fun addSelfSubstitution(substitution: SwiftClassType,
                                   covariance: SwiftCovariance,
                                   context: SwiftContext): SwiftSubstitutorBuilder.Result {
    val result = myFullSubstitutions.addSelfSubstitution(substitution, covariance, context)
    if (result == SwiftSubstitutorBuilder.Result.Failed) {
      throw InferenceFail("add substitution for self failed")
    }
    
    if (result == SwiftSubstitutorBuilder.Result.Updated) {
      clearSubstitutor()
      incModificationCount()
    }
    
    return result
  }
  
  private fun incModificationCount() {
    modificationCount++
    if (modificationCount > 10000) {
      if (ApplicationManager.getApplication().isUnitTestMode) {
        throw AssertionError("Too many many modifications without result")
      } else {
        // Intermediate results are too complex. Inference probably diverges.
        throw IntermediateTooComplexException()
      }
    }
  }
  
  /**
   * Adds substitution silently without result update.
   */
  private fun addFullSubstitutionSilently(genericSymbol: SwiftGenericSymbol,
                                          substitution: SwiftType,
                                          covariance: SwiftCovariance,
                                          context: SwiftContext): SwiftSubstitutorBuilder.Result {
    // Neither clears the cached substitutors nor bumps modificationCount; addSubstitution does
    // both once updatePartialSubstitutions returns. A Failed result becomes an InferenceFail.
    val result = myFullSubstitutions.addSubstitution(genericSymbol, substitution, covariance, context)
    
    if (result == SwiftSubstitutorBuilder.Result.Failed) {
      throw InferenceFail("add substitution for " + genericSymbol.name + " failed")
    }
    
    return result
  }
  
  private fun getFullSubstitution(variable: GenericVariable): SwiftType? {
    return getSubstitutor().getSubstitution(variable)
  }
  
  private fun getPartialSubstitutions(variable: GenericVariable): Collection<Substitution> {
    val collection = myPartialSubstitutions.get(variable)
    return collection
  }
  
  fun getSubstitutor(): SwiftSubstitutor {
    var substitutor = mySubstitutor
    if (substitutor == null) {
      substitutor = myFullSubstitutions.buildSubstitutor()
      mySubstitutor = substitutor
    }
    return substitutor
  }
  
  fun getPartialSubstitutor(): SwiftPartialSubstitutor {
    var partialSubstitutor = myPartialSubstitutor
    if (partialSubstitutor == null) {
      // Combines the full substitutor with the partial substitution map, so equations can be
      // rewritten with types that still contain unresolved variables.
      partialSubstitutor = SwiftPartialSubstitutor(getSubstitutor(), myPartialSubstitutions)
      myPartialSubstitutor = partialSubstitutor
    }
    return partialSubstitutor
  }
  
  /**
   * Updates partial substitutions after full substitution for resolved is added.
   *
   * A partial substitution whose last dependency gets resolved becomes a full substitution,
   * which in turn updates the partial substitutions depending on it.
   */
  private fun updatePartialSubstitutions(resolved: GenericVariable,
                                         fullSubstitution: SwiftType,
                                         context: SwiftContext,
                                         covariance: SwiftCovariance) {
    // Replaces only the newly resolved variable; it is applied to the type of each dependent
    // partial substitution.
    val map = Collections.singletonMap(resolved, fullSubstitution)
    val substitutor = SwiftSubstitutorImpl.create(map)
    
    val resolvedVariables: MutableList<Pair<GenericVariable, SwiftType>> = ArrayList()
    
    val it: MutableIterator<Map.Entry<GenericVariable, MutableCollection<Substitution>>> = myPartialSubstitutions.entrySet().iterator()
    while (it.hasNext()) {
      val (variable, value) = it.next()
      val updatedValues: MutableList<Substitution> = ArrayList()
      
      val iterator: MutableIterator<Substitution> = value.iterator()
      whileloop@ while (iterator.hasNext()) {
        val substitution = iterator.next()
        
        // Only substitutions with the same covariance as the new full substitution are rewritten;
        // the others keep the dependency.
        if (resolved in substitution.dependencies &&
            substitution.covariance == covariance) {
          val updatedValue = substitutor.substitute(substitution.type)
          
          // Example: partial T = Array<U> with dependencies {U}; adding U = Int gives Array<Int>
          // with no dependency left, so T's whole entry leaves the map, T gets a full substitution
          // and is marked modified. With dependencies {U, V} it would become Array<Int> depending
          // on {V}.
          if (substitution.dependencies.size == 1) {
            // The only remaining dependency is resolved, so the substitution becomes full.
            it.remove()
            
            myModifiedTargets.add(variable)
            
            addFullSubstitutionSilently(variable, updatedValue, substitution.covariance, context)
            resolvedVariables.add(Pair(variable, updatedValue))
            // Stops scanning this variable's substitutions, since its entry is gone and it now has
            // a full substitution.
            break@whileloop
          }
          else {
            val updated =  Substitution(updatedValue, substitution.dependencies - resolved, substitution.covariance)
            updatedValues.add(updated)
            iterator.remove()
          }
        }
      }
      
      // Rewritten substitutions are added only after the scan, so the set changes through nothing
      // but its iterator while being traversed.
      value.addAll(updatedValues)
    }
    // Promotions propagate only after the map walk ends, because each recursive call iterates and
    // modifies the same map; a chain of dependent variables resolves one level per call.
    for ((variable, type) in resolvedVariables) {
      updatePartialSubstitutions(variable, type, context, covariance)
    }
  }
  
  override fun addEquation(left: SwiftType, right: SwiftType, kind: SwiftCovariance, context: SwiftContext, comment: String) {
    // The left side must be a SwiftTypeObject; the equation waits here until ResolveSession takes
    // it via getEquations and clearEquations.
    myEquations.add(ConcreteTypeEquation(left as SwiftTypeObject, SwiftExpectedTypeInfo.of(right, kind), context = context, comment = comment))
  }
  
  override val conversionCostCounter: SwiftConversionCostCounter
    get() = myFullSubstitutions.conversionCostCounter
  
  override fun toString(): String {
    val buffer = StringBuffer()
    
    // Full substitutions print first, then one line per partial substitution, each followed by the
    // trace indent.
    for ((key, value) in getSubstitutor().genericParameterSubstitutionMap) {
      buffer.append(key).append("=").append(value).append(lineFeedAndIndent)
    }
    
    for ((key, value) in myPartialSubstitutions.entrySet()) {
      value.forEach { substitution ->
        buffer.append(key).append("=").append(substitution.type.presentableText).append(lineFeedAndIndent)
      }
    }
    
    return buffer.toString()
  }
  
  override fun buildSubstitutor(): SwiftSubstitutor {
    return getSubstitutor()
  }
  
  override fun copy(): Result {
    // The constructor copies the substitution state; copyInto then carries over the cached
    // substitutor, buffered equations and modificationCount.
    val result = Result(this, project)
    copyInto(result)
    return result
  }
  
  override fun mergeCopyBackInto(original: SwiftSubstitutorBuilder) {
    if (this === original) return
    
    val result = original as Result
    
    // Full substitutions are merged through the builder's own merge, while the original's partial
    // substitutions are replaced outright by this copy's.
    myFullSubstitutions.mergeCopyBackInto(result.myFullSubstitutions)
    
    result.myPartialSubstitutions.clear()
    result.myPartialSubstitutions.putAllValues(myPartialSubstitutions)
    
    copyInto(result)
  }
  
  private fun copyInto(original: Result) {
    // The cached substitutor, pending equations and modification count are shared; modified
    // targets are not copied. The original's cached partial substitutor, built from its former
    // substitutor, is dropped and rebuilt on demand.
    original.mySubstitutor = mySubstitutor
    original.myPartialSubstitutor = null
    
    original.myEquations.clear()
    original.myEquations.addAll(myEquations)
    
    original.modificationCount = modificationCount
  }
  
  /**
   * Checks that every given variable has a full or partial substitution.
   */
  fun hasSubstitutions(variables: Set<GenericVariable>): Boolean {
    // True for an empty set; getFullSubstitution rebuilds the cached substitutor if it was
    // cleared.
    return variables.none {getFullSubstitution(it) == null && getPartialSubstitutions(it).isEmpty() }
  }
  
  /**
   * Check if all variables have invariant full substitutions.
   */
  fun hasFullInvariantSubstitutions(variables: Set<GenericVariable>): Boolean {
    // Reads the builder directly, not the cached substitutor; a variable passes only if its value
    // is a SimpleValue with invariant covariance, so a missing or non-invariant value fails, and
    // an empty set yields true.
    return variables.all { isInvariant(myFullSubstitutions.getValue(it)) }
  }
  
  private fun isInvariant(value: Value?): Boolean {
    return (value as? SimpleValue)?.covariance == SwiftCovariance.invariant
  }
  
  fun getEquations(): Collection<Equation> {
    // Returns the live list, so a caller must copy the elements before calling clearEquations.
    return myEquations
  }
  
  fun clearEquations() {
    myEquations.clear()
  }
  
  fun getModifiedTargets(): Collection<GenericVariable> {
    // Returns the live set; ResolveSession reads it after each equation and then clears it through
    // clearModifiedTargets.
    return myModifiedTargets
  }
  
  fun clearModifiedTargets() {
    myModifiedTargets.clear()
  }
}
