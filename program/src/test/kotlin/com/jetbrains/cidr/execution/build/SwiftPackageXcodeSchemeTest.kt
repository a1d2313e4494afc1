/*
 * Checks `package scheme TARGET` on a Swift package with a library, an executable, a target in no
 * product and a test target. The test writes Package.swift and one source file per target. It runs
 * the host with four commands and compares the printed scheme names in command order.
 */
package com.jetbrains.cidr.execution.build

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/**
 * `package scheme TARGET`: the scheme a package target's build through Xcode uses, as its Xcode buildable picks it
 * from what `xcodebuild -list -json` lists (the stand-in installation's xcodebuild lists the package's schemes).
 */
class SwiftPackageXcodeSchemeTest {
  @Test
  fun `a test target builds with the package scheme, others with their own or their first dependency's, a target of no product by its name`() {
    val dir = Files.createTempDirectory("package")
    Files.writeString(dir.resolve("Package.swift"), """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(
        name: "Shop",
        products: [
          .library(name: "Cart", targets: ["Cart"]),
          .executable(name: "shop", targets: ["shop"]),
        ],
        targets: [
          .target(name: "Cart"),
          .target(name: "Util"),
          .executableTarget(name: "shop", dependencies: ["Cart"]),
          .testTarget(name: "CartTests", dependencies: ["Cart"]),
        ]
      )
      """.trimIndent())
    for (target in listOf("Sources/Cart", "Sources/Util", "Sources/shop", "Tests/CartTests")) {
      Files.createDirectories(dir.resolve(target))
      // Each target folder gets one file named after its last path part, for example
      // Tests/CartTests/CartTests.swift.
      Files.writeString(dir.resolve("$target/${target.substringAfter('/')}.swift"), "let x = 1\n")
    }
    val bytes = ByteArrayOutputStream()
    // The commands ask for Cart, shop, CartTests and Util in that order; the expected list follows
    // the same order.
    Main.run(listOf(dir.toString()), "package scheme Cart\npackage scheme shop\npackage scheme CartTests\npackage scheme Util\nexit\n".byteInputStream(),
             PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    val out = bytes.toString().lines().dropWhile { !it.startsWith("Opened ") }.drop(1).filter { it.isNotBlank() }
    // Cart has its own library scheme. shop gets Cart, its first dependency's scheme, and
    // CartTests gets the package scheme Shop-Package. Util, in no product, gets its own name.
    assertEquals(listOf("Cart", "Cart", "Shop-Package", "Util"), out)
  }
}
