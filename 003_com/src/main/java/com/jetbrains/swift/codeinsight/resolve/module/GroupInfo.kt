/*
 * Describes a module's group: Main has no group name and reports groups only when built with
 * hasGroups, while Group carries a name and always counts as grouped.
 */
package com.jetbrains.swift.codeinsight.resolve.module

sealed class GroupInfo {

  abstract val groupName: String?

  abstract val isModuleWithGroups: Boolean

  class Main(private val hasGroups: Boolean) : GroupInfo() {

    override val groupName: String?
      get() = null

    override val isModuleWithGroups: Boolean
      get() = hasGroups
  }

  class Group(private val name: String) : GroupInfo() {

    override val groupName: String
      get() = name

    override val isModuleWithGroups: Boolean
      get() = true
  }
}
