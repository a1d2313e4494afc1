package com.jetbrains.swift.lang.generate.handlers

/** The Implement Members handler of the Swift language (`codeInsight.implementMethod`): implement-only. */
open class SwiftImplementMethodsHandler : SwiftOverrideImplementActionHandler(true)
