package com.jetbrains.swift.codeinsight.resolve
