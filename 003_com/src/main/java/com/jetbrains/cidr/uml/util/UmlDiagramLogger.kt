/*
 * Provides one shared logger, created when the object is first accessed.
 */
package com.jetbrains.cidr.uml.util

import com.intellij.openapi.diagnostic.Logger

internal object UmlDiagramLogger {
    val log = Logger.getInstance(UmlDiagramLogger::class.java)
}
