/*
 * Marker for Swift modules that come from libraries; it adds no members.
 */
package com.jetbrains.swift.codeinsight.resolve.module

interface SwiftLibraryModule : SwiftModule
