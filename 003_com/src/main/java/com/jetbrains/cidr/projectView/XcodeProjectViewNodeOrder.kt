/*
 * Gives each kind of Xcode project view node a fixed weight, from 1 to 7 in declaration order.
 */
package com.jetbrains.cidr.projectView

enum class XcodeProjectViewNodeOrder(val weight: Int) {
  Project(1),
  Group(2),
  WrapperFolderReference(3),
  RegularFolderReference(4),
  File(5),
  SwiftPackage(6),
  RemoteSwiftPackageDependencies(7)
}
