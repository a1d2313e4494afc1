package com.jetbrains.swift

import java.io.File

/**
 * The compiler arguments that hand each module map file to Clang (through `-Xcc`), so the modules the maps declare
 * can be imported: two arguments a file, in the files' order.
 */
fun compileArgumentsFromModuleMapFiles(moduleMaps: Sequence<File>): List<String> =
  moduleMaps.flatMap { sequenceOf("-Xcc", "-fmodule-map-file=${it.path}") }.toList()
