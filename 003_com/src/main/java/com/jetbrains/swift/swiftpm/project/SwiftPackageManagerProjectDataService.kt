/*
 * Plugs into the external-system import pipeline for module data stored under
 * ExternalModule.OC_MODULE_KEY, keeping the base service's default handling.
 */
package com.jetbrains.swift.swiftpm.project

import com.intellij.openapi.externalSystem.model.Key
import com.intellij.openapi.externalSystem.service.project.manage.AbstractProjectDataService
import com.intellij.openapi.module.Module
import com.jetbrains.cidr.external.system.model.ExternalModule

class SwiftPackageManagerProjectDataService :
  AbstractProjectDataService<ExternalModule, Module>() {
  override fun getTargetDataKey(): Key<ExternalModule> = ExternalModule.OC_MODULE_KEY
}
