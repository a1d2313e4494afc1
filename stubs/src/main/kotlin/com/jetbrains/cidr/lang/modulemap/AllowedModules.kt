// Stand-in for the C-family engine: which library modules may be read (all normally; some or none in tests).
package com.jetbrains.cidr.lang.modulemap

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.intellij.util.messages.Topic

sealed class AllowedModules {
  abstract fun contains(name: QualifiedName): Boolean

  object AllModules : AllowedModules() {
    override fun contains(name: QualifiedName): Boolean = true
  }

  object NoModules : AllowedModules() {
    override fun contains(name: QualifiedName): Boolean = false
  }

  class SomeModules(val modules: Set<QualifiedName>) : AllowedModules() {
    override fun contains(name: QualifiedName): Boolean = name in modules
  }

  companion object {
    /** Told when the allowed modules changed (caches of modules drop their entries). */
    @JvmField
    val INVALIDATION_TOPIC: Topic<Runnable> = Topic("allowed modules changed", Runnable::class.java)

    @Volatile
    private var allowed: AllowedModules = AllModules

    @JvmStatic
    fun getAllowedModules(): AllowedModules = allowed

    @JvmStatic
    fun setAllowedModules(value: AllowedModules) {
      allowed = value
    }
  }
}
