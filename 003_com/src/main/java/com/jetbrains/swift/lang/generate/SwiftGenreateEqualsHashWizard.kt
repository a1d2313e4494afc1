package com.jetbrains.swift.lang.generate
