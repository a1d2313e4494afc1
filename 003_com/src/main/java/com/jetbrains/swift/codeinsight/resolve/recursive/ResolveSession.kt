/*
 * Drives a fixed-point loop that solves the equations of one generic value against a shared
 * Result. resolve() seeds the equation and target sets from the value. It then calls
 * resolveEquations, whose passes send each pending equation through resolveEquation.
 * resolveEquation applies the Result's partial substitutor, lets the equation record
 * substitutions, and pulls in more equations from the EquationSystem for newly seen variables.
 * When a round of passes ends without every target resolved, the session asks the system to enable
 * additional equations, re-queries every target and loops again.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveLogger.LOG

/**
 * Resolves the equations of a generic value, pulling in further equations
 * from the equation system for the variables it depends on.
 */
class ResolveSession(
  private val myValue: GenericValue<*, *>,
  private val myEquationSystem: EquationSystem,
  private val myResult: Result
) {
  /**
   * Every variable whose resolving equations have been requested; addNewEquationsFromDependencies
   * queries a variable only the first time it enters this set.
   */
  private val myTargets: MutableSet<GenericVariable> = LinkedHashSet()
  /**
   * All equations known to the session; each resolveEquations call starts from a copy of this set,
   * so equations added by addNewEquations are picked up there.
   */
  private val myEquations: MutableSet<Equation> = LinkedHashSet()
  
  fun resolve(): Boolean {
    myEquations.addAll(myValue.equations)
    myTargets.addAll(myValue.genericVariables)
    
    // A false from resolveEquations means an InferenceFail occurred, so the loop ends and
    // resolve() reports failure.
    while (resolveEquations()) {
      if (areAllTargetsResolved()) {
        return true
      }
      
      if (!myEquationSystem.enableAdditionalEquations(myTargets)) {
        // No additional equations were enabled
        return true
      }
      
      // Fails when re-querying all targets after enabling additional equations yields no equation
      // not already known.
      if (!addNewEquations()) break
    }
    return false
  }
  
  /*
   * Resolves the equations repeatedly until nothing changes or no equations are left.
   */
  private fun resolveEquations(): Boolean {
    if (LOG.isTraceEnabled) {
      LOG.trace(reportState())
    }
    
    // The first pass iterates a snapshot of all equations; each later pass revisits only equations
    // left unresolved or newly added by the pass before.
    var curEquations: Collection<Equation> = myEquations.toList()
    
    while (true) {
      val unresolvedEquations: LinkedHashSet<Equation> = LinkedHashSet()
      
      var stateChanged = false
      try {
        for (equation in curEquations) {
          if (resolveEquation(equation, unresolvedEquations)) {
            stateChanged = true
          }
        }
      }
      catch (fail: InferenceFail) {
        return false
      }
      
      curEquations = unresolvedEquations
      
      // Break when no substitutions made or no equations left
      if (!stateChanged || curEquations.isEmpty()) break
    }
    return true
  }
  
  private fun resolveEquation(equation: Equation, unresolvedEquations: LinkedHashSet<Equation>): Boolean {
    // Compared after resolving to tell whether this equation changed the Result; for example 5
    // before and 7 after means two updates were recorded.
    val modificationCount = myResult.modificationCount
    
    var newEquationsAdded = false
    var isModified = false
    
    if (LOG.isTraceEnabled) {
      LOG.trace("resolve equation: $equation")
    }
    
    try {
      val substitutedEquation = equation.applySubstitutor(myResult.getPartialSubstitutor())
      
      substitutedEquation.resolve(myResult)
      
      isModified = (modificationCount != myResult.modificationCount)
      
      // Equations the Result buffered through addEquation while resolving move into the next pass;
      // they must be copied before clearEquations empties the shared list.
      unresolvedEquations.addAll(myResult.getEquations())
      myResult.clearEquations()
      
      if (addNewEquationsFromDependencies(substitutedEquation.dependencies, unresolvedEquations)) {
        newEquationsAdded = true
      }
      
      if (addNewEquationsFromDependencies(equation.variables, unresolvedEquations)) {
        newEquationsAdded = true
      }
      
      // Variables promoted from partial to full substitutions also get their equations pulled in;
      // clearing the set afterwards keeps the next equation from seeing these promotions again.
      if (addNewEquationsFromDependencies(myResult.getModifiedTargets(), unresolvedEquations)) {
        newEquationsAdded = true
      }
      myResult.clearModifiedTargets()
      
      if (!myResult.hasFullInvariantSubstitutions(substitutedEquation.variables)) {
        // Equation is unresolved in this iteration, try to resolve it in the next.
        unresolvedEquations.add(equation)
      }
    }
    catch (e: IncompleteResolveException) {
      val dep = e.dep
      if (dep != null) {
        if (addNewEquationsFromDependencies(listOf(dep), unresolvedEquations)) {
          newEquationsAdded = true
        }
      }
      
      // Equation is unresolved in this iteration, try to resolve it in the next.
      unresolvedEquations.add(equation)
    }
    catch (failure: InferenceFail) {
      if (LOG.isTraceEnabled) {
        LOG.trace("inference failure: $equation ${failure.message}")
      }
      throw failure
    }
    
    // Either kind of progress keeps resolveEquations iterating; an equation that changed nothing
    // and added nothing does not.
    return newEquationsAdded || isModified
  }
  
  /**
   * Adds new equations found for dependencies to the set of current equations.
   * Returns true if any equation was added.
   */
  private fun addNewEquationsFromDependencies(deps: Collection<GenericVariable>,
                                               unresolvedEquations: LinkedHashSet<Equation>): Boolean {
    var newEquations = false
    for (dep in deps) {
      // add returns false for a known target, so each variable's equations are fetched at most
      // once; the result is true only if an equation was new to both myEquations and the pending
      // set.
      if (myTargets.add(dep)) {
        val equations = myEquationSystem.findResolvingEquations(dep)
        for (newEquation in equations) {
          if (myEquations.add(newEquation)) {
            if(unresolvedEquations.add(newEquation)) {
              newEquations = true
            }
          }
        }
      }
    }
    return newEquations
  }
  
  private fun reportState(): String {
    val buffer = StringBuilder()
    
    buffer.append("resolve session state:").append(lineFeedAndIndent)
    
    buffer.append("targets: [")
    for (target in myTargets) {
      buffer.append(target.name).append(',')
    }
    buffer.append("]").append(lineFeedAndIndent)
    
    buffer.append("equations: ").append(lineFeedAndIndent)
    for (equation in myEquations) {
      buffer.append("- ").append(equation).append(lineFeedAndIndent)
    }
    
    buffer.append("result: ").append(myResult)
    
    return buffer.toString()
  }
  
  private fun areAllTargetsResolved(): Boolean {
    return myResult.hasFullInvariantSubstitutions(myTargets)
  }
  
  private fun addNewEquations(): Boolean {
    var newEquationAdded = false
    for (target in myTargets) {
      val equations = myEquationSystem.findResolvingEquations(target)
      // Unlike addNewEquationsFromDependencies, this re-queries every target rather than only new
      // ones, so equations the system returns after enableAdditionalEquations reach variables
      // already queried.
      if (myEquations.addAll(equations)) {
        newEquationAdded = true
      }
    }
    return newEquationAdded
  }
  
  companion object {
    /**
     * A newline followed by spaces, keeping each entry of multi-line trace output aligned.
     */
    const val lineFeedAndIndent = "\n                                                                          "
  }
}
