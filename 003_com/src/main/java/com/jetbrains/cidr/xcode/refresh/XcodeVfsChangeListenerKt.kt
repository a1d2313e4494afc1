package com.jetbrains.cidr.xcode.refresh

// More changed files than this under the Xcode root mean the installation has changed
internal const val THRESHOLD = 1000
