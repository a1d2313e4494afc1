/*
 * Holds the building-info key that SwiftObjcBuildingActivity reads its Swift module list from.
 */
@file:JvmName("SwiftObjcBuildingActivityKt")

package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.util.Key
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule

val SWIFT_MODULES_WITH_BRIDGING_SYMBOLS_KEY: Key<List<SwiftSourceModule>> = Key.create("SWIFT_MODULES_WITH_BRIDGING_SYMBOLS")
