/*
 * Name set chained to an optional parent: add writes only to this level, while contains checks
 * this set and then each ancestor up the chain.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import com.intellij.util.containers.ContainerUtil

class InheritedNameSet(var Parent: InheritedNameSet? = null) {
  var Names: MutableSet<String> = ContainerUtil.newHashSet<String>()

  fun add(name: String) {
    Names.add(name)
  }

  fun contains(name: String): Boolean {
    var self: InheritedNameSet? = this
    while (self != null) {
      if (self.Names.contains(name)) return true
      self = self.Parent
    }
    return false
  }
}
