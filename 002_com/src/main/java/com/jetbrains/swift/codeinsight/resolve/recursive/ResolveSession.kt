/*
 * Solves the generic variables of one value by repeatedly resolving the equations that mention
 * them and recording each answer in a shared Result. resolve seeds the targets and equations from
 * the value and runs resolveEquations until a pass makes no progress. It then asks the
 * EquationSystem to enable more equations and gathers those for the targets, repeating until every
 * target has a full substitution or nothing new appears. During a pass, processNewDependencies
 * widens the target set with variables an equation depends on and queues their equations too. The
 * Result's modification count is how a pass tells whether it made progress.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil

internal class ResolveSession(value: GenericValue<*>,
                              equationSystem: EquationSystem,
                              result: Result) {

    /**
     * Variables the session must solve; grows as equations reveal dependencies, and insertion
     * order keeps passes and log output in a stable order.
     */
    private val myTargets: MutableSet<GenericVariable> = ContainerUtil.newLinkedHashSet()
    /**
     * Every equation the session has taken in, so that one already seen is never queued twice.
     */
    private val myEquations: MutableSet<Equation> = ContainerUtil.newLinkedHashSet()
    private val myEquationSystem: EquationSystem = equationSystem
    private val myResult: Result = result
    private val myValue: GenericValue<*> = value

    fun resolve() {
        myEquations.addAll(myValue.equations)
        myTargets.addAll(myValue.genericVariables)
        // The loop ends when all targets are resolved, when the system enables nothing more, or
        // when collecting equations for the targets adds none that are not already known.
        do {
            resolveEquations()
            if (areAllTargetsResolved()) return

            val anyNewEquations = myEquationSystem.enableAdditionalEquations(myTargets)
            if (!anyNewEquations) return
        } while (myEquations.addAll(collectEquations(myTargets)))
    }

    private fun resolveEquations() {
        RecursiveResolveLogger.print(reportState())

        // The first pass works on a snapshot of every equation; later passes retry only those left
        // unresolved.
        var curEquations = ContainerUtil.newLinkedHashSet<Equation>(myEquations)
        while (!curEquations.isEmpty()) {
            val modificationCount = myResult.modificationCount
            val unresolvedEquations = ContainerUtil.newLinkedHashSet<Equation>()
            var newEquationsAdded = false
            for (equation in curEquations) {
                RecursiveResolveLogger.print("resolve equation: " + equation)
                try {
                    // Known full and partial answers are applied first, so the equation only has
                    // to solve for what is still unknown.
                    val substitutedEquation = equation.applySubstitutor(myResult.getSubstitutor(),
                            myResult.getPartialSubstitutionMap())
                    if (processNewDependencies(substitutedEquation, unresolvedEquations)) {
                        newEquationsAdded = true
                    }

                    val result = substitutedEquation.resolve()
                    val map = result.substitutionMap
                    for ((variable, value) in map) {
                        assert(variable is GenericVariable)
                        myResult.addSubstitution(variable as GenericVariable, value)
                    }
                    // Fewer bindings than variables means a partial solve; for example two
                    // variables and one binding keep the equation for a retry. The original
                    // equation is kept, so the retry re-substitutes with the newest answers.
                    if (substitutedEquation.variables.size != map.size) {
                        unresolvedEquations.add(equation)
                    }
                } catch (e: IncompleteResolveException) {
                    unresolvedEquations.add(equation)
                }

            }
            // No new substitution and no new equation means another pass would repeat the same
            // work, so this stops even if equations remain unresolved.
            if (modificationCount == myResult.modificationCount && !newEquationsAdded) {
                return
            }
            curEquations = unresolvedEquations
        }
    }

    //returns true iff new equations were added
    private fun processNewDependencies(equation: Equation, unresolvedEquations: LinkedHashSet<Equation>): Boolean {
        // Dependencies are the variables in the actual type plus those the equation solves for,
        // minus those already targeted.
        val deps = SwiftSubstitutionUtil.collectUsedGenericVariables(equation.actualType)
        deps.addAll(equation.variables)

        deps.removeAll(myTargets)
        if (deps.isEmpty()) return false
        var newEquations = false
        for (newEquation in collectEquations(deps)) {
            // Because of short-circuiting, an equation is queued for this pass only if it is new
            // to the session.
            if (myEquations.add(newEquation) && unresolvedEquations.add(newEquation)) {
                newEquations = true
            }
        }
        // The target set grows even when no new equation was found, so areAllTargetsResolved also
        // waits for these variables.
        myTargets.addAll(deps)
        return newEquations
    }

    private fun reportState(): String {
        val buffer = StringBuffer()
        buffer.append("resolve session:\n")
        buffer.append('[')
        for (target in myTargets) {
            buffer.append(target.name).append(',')
        }
        buffer.append("]\n")

        for (equation in myEquations) {
            buffer.append(equation).append("\n")
        }
        buffer.append(myResult)
        return buffer.toString()
    }

    /**
     * Partial substitutions do not count here; an empty target set returns true.
     */
    private fun areAllTargetsResolved(): Boolean {
        for (target in myTargets) {
            if (myResult.getFullSubstitution(target) == null) {
                return false
            }
        }
        return true
    }

    /**
     * Merges the resolving equations of each variable, and duplicates shared by several variables
     * are stored once.
     */
    private fun collectEquations(targets: Collection<GenericVariable>): LinkedHashSet<Equation> {
        val newEquations = ContainerUtil.newLinkedHashSet<Equation>()
        for (variable in targets) {
            val equations = myEquationSystem.findResolvingEquations(variable)
            newEquations.addAll(equations)
        }
        return newEquations
    }
}
