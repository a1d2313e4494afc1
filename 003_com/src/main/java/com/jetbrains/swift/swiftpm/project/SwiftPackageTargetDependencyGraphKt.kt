/*
 * Gives the workspace state type a short name used by the graph builder.
 */
package com.jetbrains.swift.swiftpm.project

import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace

typealias State = SwiftPackageManagerWorkspace.State
