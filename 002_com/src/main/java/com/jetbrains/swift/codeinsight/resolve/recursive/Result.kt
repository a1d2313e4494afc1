/*
 * Records what is known about generic variables: full substitutions, whose types use no generic
 * variables, and per-variable sets of partial substitutions that still depend on other variables.
 * When a variable gets a full type, updatePartialSubstitutions substitutes it into every partial
 * that depended on it. A partial whose last dependency is resolved is promoted to a full type, and
 * the promotion cascades. A Result built with a parent starts from the parent's entries.
 * modificationCount tracks accepted additions, and the substitutor is cached until the full map
 * changes.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import java.util.Collections

internal class Result(parentResult: Result?) {

    private val myFullSubstitutions: MutableMap<GenericVariable, SwiftType> = ContainerUtil.newHashMap()
    /**
     * A set per variable, so an equal Substitution (same type and dependencies) is stored once.
     */
    private val myPartialSubstitutions: MultiMap<GenericVariable, Substitution> = MultiMap.createSet()
    private var mySubstitutor: SwiftSubstitutor? = null
    /**
     * Rises only in addSubstitution and only when a fact is new; cascaded promotions leave it
     * unchanged.
     */
    var modificationCount: Int = 0
        private set

    init {
        if (parentResult != null) {
            myFullSubstitutions.putAll(parentResult.myFullSubstitutions)
            myPartialSubstitutions.putAllValues(parentResult.myPartialSubstitutions)
        }
    }

    fun addSubstitution(variable: GenericVariable, substitution: SwiftType) {
        RecursiveResolveLogger.print("substitution added: " + variable + " = " + substitution.presentableText)
        val dependencies = collectDependencies(substitution)
        if (dependencies.isEmpty()) {
            val existingType = myFullSubstitutions[variable]
            // The first full type for a variable wins; later ones are ignored and do not count as
            // changes.
            if (existingType == null) {
                putFullSubstitution(variable, substitution)
                modificationCount++
            }
        } else {
            val newSubstitution = Substitution(substitution, dependencies)
            val collection = myPartialSubstitutions.get(variable)
            // With no entry yet, putValue creates one; otherwise the change counts only if the set
            // did not already hold an equal substitution.
            if (collection.isEmpty()) {
                myPartialSubstitutions.putValue(variable, newSubstitution)
                modificationCount++
            } else {
                if (collection.add(newSubstitution)) {
                    modificationCount++
                }
            }
        }
    }

    fun getFullSubstitution(variable: GenericVariable): SwiftType? {
        return myFullSubstitutions[variable]
    }

    fun getPartialSubstitutions(variable: GenericVariable): Collection<Substitution> {
        return myPartialSubstitutions.get(variable)
    }

    /**
     * Built lazily from the full map and cleared by putFullSubstitutionSilently whenever that map
     * changes.
     */
    fun getSubstitutor(): SwiftSubstitutor {
        var value = mySubstitutor
        if (value == null) {
            val create = SwiftSubstitutorImpl.create(myFullSubstitutions)
            value = create
            mySubstitutor = create
        }
        return value
    }

    /**
     * Example: T has a partial Array<U> depending on {U}; resolving U to Int makes T fully
     * Array<Int> and cascades to partials depending on T. A partial depending on {U, V} instead
     * becomes one with Int substituted that depends only on {V}.
     */
    fun updatePartialSubstitutions(resolved: GenericVariable, fullSubstitution: SwiftType) {
        val resolvedSubstitutor = SwiftSubstitutorImpl.create(Collections.singletonMap(resolved,
                fullSubstitution))
        val resolvedVariables = ContainerUtil.newArrayList<Pair<GenericVariable, SwiftType>>()
        val iterator = myPartialSubstitutions.entrySet().iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val variable = entry.key
            // The cast relies on the multimap being created as a set map.
            val valueSet = entry.value as MutableSet<Substitution>

            val updatedValues = ContainerUtil.newSmartList<Substitution>()
            val valueIterator = valueSet.iterator()
            while (valueIterator.hasNext()) {
                val substitution = valueIterator.next()
                if (substitution.dependencies.contains(resolved)) {
                    val updatedValue = resolvedSubstitutor.substitute(substitution.type)
                    if (substitution.dependencies.size == 1) {
                        //full resolve leads to remove all substitutions
                        iterator.remove()
                        // This overwrites any full type already stored for the variable, without
                        // the first-wins check of addSubstitution.
                        putFullSubstitutionSilently(variable, updatedValue)
                        resolvedVariables.add(variable to updatedValue)
                        break
                    } else {
                        // Replacements are collected and added after the scan so the set is not
                        // changed while it is being iterated, except by its own iterator.
                        val updated = Substitution(updatedValue, substitution.dependencies - resolved)
                        updatedValues.add(updated)
                        valueIterator.remove()
                    }
                }
            }

            valueSet.addAll(updatedValues)
        }
        // Cascading runs after the scan, so the map is not modified while entries are being
        // iterated.
        for (pair in resolvedVariables) {
            updatePartialSubstitutions(pair.first, pair.second)
        }
    }


    private fun putFullSubstitution(variable: GenericVariable, fullSubstitution: SwiftType) {
        putFullSubstitutionSilently(variable, fullSubstitution)
        updatePartialSubstitutions(variable, fullSubstitution)
    }

    private fun putFullSubstitutionSilently(variable: GenericVariable, fullSubstitution: SwiftType) {
        mySubstitutor = null
        myFullSubstitutions[variable] = fullSubstitution
        myPartialSubstitutions.remove(variable)
    }

    /**
     * Returns the live map, so callers see later changes.
     */
    fun getPartialSubstitutionMap(): MultiMap<GenericVariable, Substitution> {
        return myPartialSubstitutions
    }

    /**
     * Partial substitutions are printed with their type only, without their dependencies.
     */
    override fun toString(): String {
        val buffer = StringBuffer()
        for ((key, value) in myFullSubstitutions) {
            buffer.append(key).append("=").append(value).append('\n')
        }

        for ((key, value1) in myPartialSubstitutions.entrySet()) {
            for (substitution in value1) {
                buffer.append(key).append("=").append(substitution.type.presentableText).append('\n')
            }
        }
        return buffer.toString()
    }
}
