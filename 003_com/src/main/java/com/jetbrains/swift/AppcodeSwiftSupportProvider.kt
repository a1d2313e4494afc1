/*
 * Reports Swift as allowed for every project, without inspecting the project.
 */
package com.jetbrains.swift

import com.intellij.openapi.project.Project

class AppcodeSwiftSupportProvider : SwiftSupportProvider {
    override fun isSwiftAllowed(project: Project): Boolean {
        return true
    }
}
