/*
 * Holds the type constraints gathered for one inferred value: covariant lower bounds and
 * contravariant upper bounds, checked against a SwiftContext. `update` folds one more SimpleValue
 * into these bounds and builds a new instance rather than changing this one. It returns this when
 * nothing changes, a narrower MultipleValues, an invariant SimpleValue when the bounds collapse to
 * one type, or null when the new value conflicts. `type` then picks one concrete type from the
 * bounds, if it can.
 */
package com.jetbrains.swift.psi.impl.types.substitution

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.swift.codeinsight.resolve.recursive.IntermediateTooComplexException
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.impl.types.getLeastUpperBoundType

data class MultipleValues(val lowerBounds: List<SimpleValue>,
                          val upperBounds: List<SimpleValue>,
                          private val context: SwiftContext) : Value {
  /**
   * Each side must hold only its own variance, because update chooses which list to extend from
   * the new value's covariance alone.
   */
  init {
    assert(lowerBounds.all { it.covariance === SwiftCovariance.covariant })
    assert(upperBounds.all { it.covariance === SwiftCovariance.contravariant })
  }

  /**
   * A single bound on one side wins if it conforms to every bound on the other side. Otherwise,
   * with no upper bounds, the least upper bound of the lower bounds is used. Any other mix gives
   * null.
   */
  override val type: SwiftType?
    get() {
      checkValidSingleValue(lowerBounds, upperBounds)?.let {
        return it
      }
      checkValidSingleValue(upperBounds, lowerBounds)?.let {
        return it
      }
      if (upperBounds.isEmpty()) {
        return getLeastUpperBoundType(lowerBounds, { it.type }, context)
      }
      return null
    }

  private fun checkValidSingleValue(thisBounds: List<SimpleValue>, otherBounds: List<SimpleValue>): SwiftType? {
    val singleValue = thisBounds.singleOrNull() ?: return null
    return if (singleValue.typeConformsToBounds(otherBounds, context)) singleValue.type else null
  }


  override fun update(newValue: SimpleValue, context: SwiftContext): Value? {
    // Past 50 bounds on either side inference gives up; in unit test mode this surfaces as an
    // AssertionError instead.
    if (lowerBounds.size > 50 || upperBounds.size > 50) {
      if (ApplicationManager.getApplication().isUnitTestMode) throw AssertionError("Too many bounds")
      throw IntermediateTooComplexException()
    }
    if (newValue.covariance === SwiftCovariance.covariant) {
      // A non-optional, non-Any lower bound conflicts with an existing optional lower bound unless
      // there are no upper bounds or the only upper bound is Any.
      if (!newValue.isOptional && !newValue.type.equalsInContext(SwiftType.ANY, context) &&
          lowerBounds.any { it.isOptional } && upperBounds.isNotEmpty() && upperBounds.singleOrNull()?.type != SwiftType.ANY) {
        return null
      }
    }
    else if (newValue.covariance === SwiftCovariance.contravariant) {
      if (!newValue.isOptional && !newValue.type.equalsInContext(SwiftType.ANY, context) && lowerBounds.any { it.isOptional }) {
        return null
      }
      else if (newValue.isOptional) {
        if (newValue.isNil) return this
        update(newValue.unwrapOptional(), context)?.let { return it }
      }
    }
    return when (newValue.covariance) {
      // An invariant value replaces the whole set, but only if it conforms to both sides.
      SwiftCovariance.invariant -> this.updateInvariant(newValue)
      SwiftCovariance.covariant -> this.update(newValue, lowerBounds, upperBounds)
      SwiftCovariance.contravariant -> this.update(newValue, upperBounds, lowerBounds)
    }
  }

  private fun updateInvariant(newValue: SimpleValue): Value? {
    return if (newValue.typeConformsToBounds(upperBounds, context) && newValue.typeConformsToBounds(lowerBounds, context))
      newValue
    else
      null
  }

  /**
   * boundsToUpdate is the side that matches newValue's variance. A bound that already includes the
   * new type makes the update a no-op.
   */
  private fun update(newValue: SimpleValue, boundsToUpdate: List<SimpleValue>, otherBounds: List<SimpleValue>): Value? {
    if (boundsToUpdate.any { it.alreadyIncludesType(newValue.type, context) }) {
      return this
    }
    val newBounds = mutableListOf<SimpleValue>()
    val newBound = if (newValue.covariance === SwiftCovariance.covariant) {
      mergeLowerBound(newValue, newBounds)
    }
    else {
      mergeUpperBound(newValue, newBounds)
    }

    // Meeting a bound from the other side collapses the range: for example, lower Int plus upper
    // Int becomes invariant Int, but only when no other bounds were kept.
    for (otherBound in otherBounds) {
      if (newBound.alreadyIncludesType(otherBound.type, context)) {
        return if (newBounds.isEmpty() && newValue.type.equalsInContext(otherBound.type, context))
          SimpleValue(newValue.type, SwiftCovariance.invariant)
        else
          null
      }
    }
    // With nothing else left on either side, the lone bound is returned directly.
    if (otherBounds.isEmpty() && newBounds.isEmpty()) return newBound

    newBounds.add(newBound)
    return if (newValue.covariance === SwiftCovariance.covariant)
      MultipleValues(newBounds, upperBounds, context)
    else
      MultipleValues(lowerBounds, newBounds, context)
  }

  /**
   * Folds each existing lower bound into one bound through its least upper bound with the new
   * value. Bounds that have no common supertype are kept separately.
   */
  private fun mergeLowerBound(newBound: SimpleValue, newBounds: MutableList<SimpleValue>): SimpleValue {
    var merged = newBound
    for (boundToUpdate in lowerBounds) {
      val mergedType = getLeastUpperBoundType(listOf(boundToUpdate, merged), { it.type }, context)
      if (mergedType != null) {
        merged = SimpleValue(mergedType, SwiftCovariance.covariant)
      }
      else {
        newBounds.add(boundToUpdate)
      }
    }
    return merged
  }

  /**
   * Drops each existing upper bound that the new value already includes and keeps the others.
   */
  private fun mergeUpperBound(newValue: SimpleValue, newBounds: MutableList<SimpleValue>): SimpleValue {
    for (boundToUpdate in upperBounds) {
      if (!newValue.alreadyIncludesType(boundToUpdate.type, context)) {
        newBounds.add(boundToUpdate)
      }
    }

    return newValue
  }

  override fun toString(): String = "MultipleValues(lowerBounds=$lowerBounds, upperBounds=$upperBounds)"

  // The context is compared by its project and file only, not by identity.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as MultipleValues

    if (lowerBounds != other.lowerBounds) return false
    if (upperBounds != other.upperBounds) return false
    if (context.project != other.context.project) return false
    if (context.virtualFile != other.context.virtualFile) return false
    return true
  }

  /**
   * Hashes the same fields that equals compares, so a null file hashes to 0.
   */
  override fun hashCode(): Int {
    var result = lowerBounds.hashCode()
    result = 31 * result + upperBounds.hashCode()
    result = 31 * result + context.project.hashCode()
    result = 31 * result + (context.virtualFile?.hashCode() ?: 0)
    return result
  }
}
