/*
 * Builds a small Swift package on disk with one library target and one test target, then opens it
 * through the host's Main entry points. Inside one read action it asks
 * OCUnitRunConfigurationProducer for the test object at five places. The local show helper
 * flattens each result to "type path 'name'" or "none", so the whole outcome is compared as a
 * single list. The temp folder is kept in dir so the AfterEach hook can remove it even when an
 * assertion fails.
 */
package com.jetbrains.cidr.execution.testing.unit

import com.intellij.execution.Location
import com.intellij.idea.Main
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestLocator
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestObject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

/**
 * The producer of XCTest run configurations (registered, behind the paid-edition check: driven on a Swift package's
 * tests): the test object at a place: one attached to an ocunit test location, else the innermost test around the
 * place; a file of a package target is left to the package's own configurations.
 */
class OCUnitRunConfigurationProducerTest {
  /**
   * Set by the test once the temp folder exists. It stays null if the test fails earlier, and the
   * safe calls in delete allow for that.
   */
  private var dir: Path? = null

  @AfterEach
  fun delete() {
    dir?.toFile()?.deleteRecursively()
  }

  /**
   * Maps paths relative to the package root to their contents; trimIndent removes the source
   * indentation before writing. The test class has testHello and a non-test helper, and the third
   * lookup depends on that helper.
   */
  private val files = mapOf(
    "Package.swift" to """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(name: "Hello", targets: [.target(name: "Hello"), .testTarget(name: "HelloTests", dependencies: ["Hello"])])
      """,
    "Sources/Hello/Hello.swift" to "public func hello() -> String { \"hi\" }",
    "Tests/HelloTests/HelloTests.swift" to """
      import XCTest

      final class HelloTests: XCTestCase {
        func testHello() {
          XCTAssertEqual(hello(), "hi")
        }

        func helper() {}
      }
      """)

  /**
   * Builds a Location whose element is resolved only when asked: the file is refreshed into the
   * virtual file system by path, and the leaf element at the first occurrence of text is returned.
   * For this reason text must occur in the file.
   */
  private fun at(project: Project, path: String, text: String) = object : Location<PsiElement>() {
    override fun getPsiElement(): PsiElement {
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(dir!!.resolve(path).toString())!!)!!
      return file.findElementAt(file.text.indexOf(text))!!
    }

    override fun getProject() = project
  }

  @Test
  fun `the test object at a place, from an ocunit location or the test around it, none in a package target's file`() {
    val root = Files.createTempDirectory("producer").also { dir = it }
    files.forEach { (path, text) ->
      Files.createDirectories(root.resolve(path).parent)
      Files.writeString(root.resolve(path), text.trimIndent() + "\n")
    }
    // With "exit" as its only input, Main.run starts the host on the folder and quits at once; its
    // console output goes into a buffer that is never read.
    Main.run(listOf(root.toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    // Uses a project opened by a processor if there is one, else a plain open of the folder.
    val project = Main.openWithProcessor(root) ?: Main.openProject(root)
    val producer = OCUnitRunConfigurationProducer()
    // A null result prints as "none"; any other result must be an OCUnitTestObject, or the cast
    // fails.
    fun show(found: CidrTestScopeElement?) = (found as OCUnitTestObject?)?.let { "${it.type} ${it.testPath} '${it.configurationName}'" } ?: "none"
    val tests = "Tests/HelloTests/HelloTests.swift"
    val result = ReadAction.compute<List<String>, RuntimeException> {
      // The locator turns the ocunit path HelloTests/testHello into locations, and single()
      // requires exactly one.
      val located = OCUnitTestLocator.instance.getLocation("ocunit", "HelloTests/testHello", project, GlobalSearchScope.allScope(project))
      listOf(show(producer.findTestObject(located.single())),
             show(producer.findTestObject(at(project, tests, "XCTAssertEqual"))),
             show(producer.findTestObject(at(project, tests, "helper"))),
             show(producer.findTestObject(at(project, "Sources/Hello/Hello.swift", "hello"))),
             show(producer.findTestObjectAt(at(project, tests, "XCTAssertEqual"))))
    }
    // The located element and the assert inside testHello both resolve to the method. helper is
    // not a test, so the enclosing class is the result. The library source file and
    // findTestObjectAt both give none.
    assertEquals(listOf("XCTEST HelloTests/testHello 'HelloTests.testHello'",
                        "XCTEST HelloTests/testHello 'HelloTests.testHello'",
                        "XCTEST HelloTests 'HelloTests'",
                        "none",
                        "none"), result)
  }
}
