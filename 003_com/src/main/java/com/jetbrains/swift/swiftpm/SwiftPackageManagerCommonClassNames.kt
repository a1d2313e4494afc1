/*
 * Holds interned qualified names of the PackageDescription types for package dependencies,
 * targets, products and target dependencies, exposed to Java as static fields.
 */
package com.jetbrains.swift.swiftpm

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

object SwiftPackageManagerCommonClassNames {
  @JvmField
  val PackageDependency = QualifiedName.asInternedQualifiedName("PackageDescription.Package.Dependency")

  @JvmField
  val Target = QualifiedName.asInternedQualifiedName("PackageDescription.Target")

  @JvmField
  val Product = QualifiedName.asInternedQualifiedName("PackageDescription.Product")

  @JvmField
  val TargetDependency = QualifiedName.asInternedQualifiedName("PackageDescription.Target.Dependency")
}
