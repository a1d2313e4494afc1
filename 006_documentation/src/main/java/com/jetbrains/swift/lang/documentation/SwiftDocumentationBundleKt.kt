package com.jetbrains.swift.lang.documentation
