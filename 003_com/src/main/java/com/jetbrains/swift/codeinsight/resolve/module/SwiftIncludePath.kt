/*
 * Pairs a search path with whether it is searched recursively.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import java.io.File

class SwiftIncludePath(val path: File, val recursive: Boolean)
