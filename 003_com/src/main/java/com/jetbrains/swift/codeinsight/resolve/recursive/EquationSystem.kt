/*
 * Holds the equations of one inference, indexed by every generic variable each equation mentions,
 * together with the generic values they came from. A child system copies its parent's values and
 * index, including each per-variable set, so changes to the child never reach the parent. A
 * generic value adds its base equations at once. Its additionalEquations are added only when
 * enableAdditionalEquations is called with a variable that value shares.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.util.containers.ContainerUtil

class EquationSystem(parentSystem: EquationSystem?) {

    private val myGenericValues: MutableSet<GenericValue<*, *>>
        = parentSystem?.myGenericValues?.toMutableSet() ?: LinkedHashSet()

    private val equationsByVariables: MutableMap<GenericVariable, MutableSet<Equation>>
        = parentSystem?.equationsByVariables?.deepMutableCopy() ?: mutableMapOf()

    /**
     * An equation with several variables is stored under each of them. The result is true if at
     * least one set gained it, so adding an equation a second time reports no change.
     */
    private fun addEquation(equation: Equation): Boolean {
        var didAddEquation = false

        for (variable in equation.variables) {
            val set = equationsByVariables.getOrPut(variable, ::mutableSetOf)

            if (set.add(equation)) {
                didAddEquation = true
            }
        }

        return didAddEquation
    }

    fun findResolvingEquations(variable: GenericVariable): Collection<Equation> {
        return equationsByVariables[variable] ?: setOf()
    }

    /**
     * Returns true only when some equation was newly indexed. An empty variables collection
     * intersects nothing and adds nothing.
     */
    fun enableAdditionalEquations(variables: Collection<GenericVariable>): Boolean {
        var result = false
        for (genericValue in myGenericValues) {
            if (ContainerUtil.intersects(genericValue.genericVariables, variables)) {
                for (e in genericValue.additionalEquations) {
                    if (addEquation(e)) {
                        result = true
                    }
                }
            }
        }
        return result
    }

    fun addGenericValue(value: GenericValue<*, *>) {
        myGenericValues.add(value)

        for (equation in value.equations) {
            addEquation(equation)
        }
    }

    /**
     * The inner sets are copied as well, so a child adding equations to an existing variable does
     * not change the parent's set.
     */
    private fun Map<GenericVariable, Set<Equation>>.deepMutableCopy(): MutableMap<GenericVariable, MutableSet<Equation>> {
        return this
                .entries
                .associateTo(mutableMapOf()) { (key, value) ->
                    key to value.toMutableSet()
                }
    }

}
