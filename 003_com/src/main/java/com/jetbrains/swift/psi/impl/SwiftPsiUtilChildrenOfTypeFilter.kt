/*
 * Builds a predicate that is true for any value of reified type T.
 */
package com.jetbrains.swift.psi.impl

private inline fun <reified T> swiftPsiUtilChildrenOfTypeFilter(): Function1<Any?, Boolean> {
  return { pe -> pe is T }
}
