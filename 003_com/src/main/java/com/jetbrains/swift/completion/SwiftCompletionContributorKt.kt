package com.jetbrains.swift.completion
