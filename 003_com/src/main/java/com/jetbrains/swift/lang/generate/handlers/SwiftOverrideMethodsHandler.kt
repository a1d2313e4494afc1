package com.jetbrains.swift.lang.generate.handlers

/** The Override Members handler of the Swift language (`codeInsight.overrideMethod`): override-only. */
open class SwiftOverrideMethodsHandler : SwiftOverrideImplementActionHandler(false)
