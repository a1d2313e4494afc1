/*
 * Three constants, DECL, GETTER and SETTER, with no behavior of their own.
 */
package com.jetbrains.swift.refactoring.rename.objcName

enum class Target {
  DECL, GETTER, SETTER
}
