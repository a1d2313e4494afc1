/*
 * Result of buildModuleBundle: exported names plus disjoint extension-only names.
 */
package com.jetbrains.swift.codeinsight.resolve.fileCache

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

class ModuleBundle(val exportedModules: Array<QualifiedName>, val extensionModules: Array<QualifiedName>)
