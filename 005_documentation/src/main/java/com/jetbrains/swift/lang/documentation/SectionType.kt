/*
 * Names the three kinds of section a Swift doc comment can have.
 */
package com.jetbrains.swift.lang.documentation

internal enum class SectionType {
  PARAMETERS,
  RETURNS,
  DISCUSSION
}
