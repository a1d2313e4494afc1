/*
 * An initial-building step that asks the Swift module IO cache to drop its caches when an
 * invalidation marker exists.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.jetbrains.cidr.lang.symbols.symtable.building.OCBuildingActivityProgressIndicator
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingActivity
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache

class SwiftClearingActivity : OCInitialBuildingActivity {
  override fun getOrder(): OCInitialBuildingActivity.Order {
    // BeforeClearing places this step ahead of the clearing phase of initial building.
    return OCInitialBuildingActivity.Order.BeforeClearing
  }

  override fun build(indicator: OCBuildingActivityProgressIndicator, userData: OCInitialBuildingInfo) {
    val ioCache = SwiftModuleIOCache.getInstance()
    ioCache.clearCachesIfInvalidationMarkerExists()
  }
}
