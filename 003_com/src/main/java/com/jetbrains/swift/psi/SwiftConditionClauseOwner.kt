/*
 * Gives Swift PSI elements that can own a condition clause a way to read and edit its conditions.
 * The clause is created on demand. Each add method goes through currentOrNewConditionClause, which
 * reuses the existing clause or first appends one built by the element factory, then inserts the
 * condition into that clause.
 */
package com.jetbrains.swift.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

interface SwiftConditionClauseOwner : SwiftPsiElement {

    val conditionClause: SwiftConditionClause?
    val conditions: List<SwiftCondition> get() = conditionClause?.conditionList ?: emptyList()

    fun addCondition(condition: SwiftCondition): SwiftCondition {
        val clause = currentOrNewConditionClause()
        return clause?.add(condition) as SwiftCondition
    }

    fun addConditionBefore(condition: SwiftCondition, before: SwiftCondition?): SwiftCondition {
        val clause = currentOrNewConditionClause()
        return clause?.addBefore(condition, before) as SwiftCondition
    }

    fun addConditionAfter(condition: SwiftCondition, after: SwiftCondition?): SwiftCondition {
        val clause = currentOrNewConditionClause()
        return clause?.addAfter(condition, after) as SwiftCondition
    }

    /**
     * Appending the new clause to this element means a later read of conditionClause finds it, so
     * the clause is built only once.
     */
    private fun currentOrNewConditionClause(): SwiftConditionClause? {
        val clause = conditionClause
                ?: add(SwiftPsiElementFactory.getInstance(this).createConditionClause(this)) as? SwiftConditionClause
        return clause
    }

    /**
     * The search covers all descendants, not just the clause, so it returns the first condition
     * anywhere below this element.
     */
    fun getFirstCondition(): SwiftCondition? {
        return PsiTreeUtil.findChildOfType(this, SwiftCondition::class.java)
    }
}
