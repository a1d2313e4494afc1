/*
 * Holds a set of names chained to an optional parent, where lookups walk up the parent chain and
 * additions stay local.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import gnu.trove.THashSet

class InheritedNameSet(var parent: InheritedNameSet? = null) {
  var names: MutableSet<String> = THashSet()
  fun add(name: String) {
    names.add(name)
  }

  fun contains(name: String): Boolean {
    var set: InheritedNameSet? = this
    do {
      if ((set ?: return false).names.contains(name)) return true
      set = set.parent
    } while (true)
  }
}
