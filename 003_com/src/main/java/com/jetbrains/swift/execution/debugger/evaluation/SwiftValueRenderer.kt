/*
 * Renders Swift debugger values, showing the variable's display type shortened by
 * shortenTemplateType and inheriting everything else from ValueRenderer.
 */
package com.jetbrains.swift.execution.debugger.evaluation

import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ValueRenderer
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ValueRendererUtils

open class SwiftValueRenderer(value: CidrPhysicalValue) : ValueRenderer(value) {

  override fun getDisplayType(): String {
    return ValueRendererUtils.shortenTemplateType(myValue.getVar().getDisplayType())
  }
}
