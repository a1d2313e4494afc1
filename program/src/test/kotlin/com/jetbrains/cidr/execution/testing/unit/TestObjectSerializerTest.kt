/*
 * Checks that AppCodeOCUnitTestObjectSerializer writes an OCUnitTestObject with Kryo and reads it
 * back against the test file's PSI with nothing lost. A test object is found through
 * OCUnitTestLocator. describe renders it as lines: kind, path, configuration name, file and
 * 1-based line, target names and focus flag, then each available test model with its node tree.
 * The rendering of the original is compared with the rendering after roundTrip. The second test
 * writes the object from a package project and reads it into a project holding only the test file,
 * where no build target is found. Folders made by folder are listed in dirs and removed after each
 * test.
 */
package com.jetbrains.cidr.execution.testing.unit

import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.intellij.idea.Main
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.execution.testing.CidrTestInfoSerializer
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestLocator
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestObject
import com.jetbrains.cidr.execution.testing.xctest.XCTestCommonTestModel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

/**
 * The test caches' serializer of Xcode-side test objects (behind the paid-edition check, driven on a package's tests): a
 * test object the registered test locator finds is written and read back for its file: framework, path, place, build
 * target and (for a Quick spec) its test trees.
 */
class TestObjectSerializerTest {
  /**
   * Holds every folder made during a test, since one test can make several.
   */
  private val dirs = mutableListOf<Path>()

  @AfterEach
  fun delete() {
    dirs.forEach { it.toFile().deleteRecursively() }
  }

  private fun folder(files: Map<String, String>): Path {
    val dir = Files.createTempDirectory("tests").also { dirs.add(it) }
    files.forEach { (path, text) ->
      Files.createDirectories(dir.resolve(path).parent)
      Files.writeString(dir.resolve(path), text.trimIndent() + "\n")
    }
    return dir
  }

  /**
   * The one test file shared by both projects; roundTrip takes its single key as the file to read
   * against. It holds a Quick spec with nested describe/context/it blocks and an ordinary
   * XCTestCase class.
   */
  private val specs = mapOf(
    "Tests/GreeterTests/GreeterSpec.swift" to """
      import Quick
      import XCTest

      final class GreeterSpec: QuickSpec {
        override func spec() {
          describe("greet") {
            it("says hello") {}
            context("with no name") {
              it("still greets") {}
            }
          }
        }
      }

      final class GreeterTests: XCTestCase {
        func testGreet() {}
      }
      """)

  /**
   * Defines QuickSpec and the describe/context/it functions inside a target named Quick, which the
   * test target depends on; plus adds the spec file to the package.
   */
  private val pkg = mapOf(
    "Package.swift" to """
      // swift-tools-version:5.7
      import PackageDescription
      let package = Package(
        name: "Hello",
        targets: [
          .target(name: "Quick"),
          .testTarget(name: "GreeterTests", dependencies: ["Quick"]),
        ]
      )
      """,
    "Sources/Quick/Quick.swift" to """
      import XCTest

      open class QuickSpec: XCTestCase {
        open func spec() {}
      }

      public func describe(_ description: String, closure: () -> Void) { closure() }
      public func context(_ description: String, closure: () -> Void) { closure() }
      public func it(_ description: String, closure: () -> Void) { closure() }
      """) + specs

  /**
   * Starts the host on the folder and lets it exit at once, then opens the project, using a
   * processor if one opens it and a plain open otherwise.
   */
  private fun open(dir: Path): Project {
    Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    return Main.openWithProcessor(dir) ?: Main.openProject(dir)
  }

  /**
   * Runs in a read action because it reads PSI. A null object renders as the single line "none".
   * The element's 0-based offset becomes a line number, and +1 makes it 1-based. The four
   * sorted/filtered pairs are tried in a fixed order, and continue skips any pair with no model,
   * so an object without models yields only its header line.
   */
  private fun describe(project: Project, testObject: OCUnitTestObject?): List<String> = ReadAction.compute<List<String>, RuntimeException> {
    if (testObject == null) return@compute listOf("none")
    val element = testObject.findElement(project)!!
    val file = element.containingFile
    val lines = mutableListOf("${testObject.type} ${testObject.testPath} '${testObject.configurationName}'" +
                              " at ${file.name}:${StringUtil.offsetToLineNumber(file.text, element.textOffset) + 1}" +
                              " targets ${testObject.targets.map { it.name }} focused ${testObject.hasFocusedTests}")
    for ((sorted, filtered) in listOf(true to false, false to false, true to true, false to true)) {
      val model = testObject.getTestModel(sorted, filtered) ?: continue
      lines += "model sorted=$sorted filtered=$filtered (${model.className}, sortTests=${model.isSortTests})"
      // Walks the tree depth first, printing each node's presentable name, method name and id;
      // children of group nodes are indented two more spaces.
      fun print(node: XCTestCommonTestModel.Node<*>, indent: String) {
        val data = node.data as XCTestCommonTestModel.NodeData
        lines += "$indent${data.presentableName} ${data.methodName} ${data.id}"
        (node as? XCTestCommonTestModel.GroupNode<*>)?.children?.forEach { print(it, "$indent  ") }
      }
      print(model.rootNode, "  ")
    }
    lines
  }

  /** The test object at a path, written, then read for the test file of a project. */
  private fun roundTrip(found: OCUnitTestObject, project: Project, dir: Path): OCUnitTestObject? {
    // registerSerializers must fill info's Kryo before write and read use info.kryo.
    val info = CidrTestInfoSerializer()
    val serializer = AppCodeOCUnitTestObjectSerializer()
    serializer.registerSerializers(info)
    val bytes = ByteArrayOutputStream()
    // use closes the Output, which flushes its buffered bytes into the stream before they are read
    // back.
    Output(bytes).use { serializer.write(info.kryo, it, found) }
    // The file is looked up under the given dir, so the object can be read against another
    // project's copy of the same test file.
    val file = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve(specs.keys.single()).toString())!!
    return ReadAction.compute<OCUnitTestObject?, RuntimeException> {
      serializer.read(info.kryo, Input(bytes.toByteArray()), PsiManager.getInstance(project).findFile(file)!!)
    }
  }

  /**
   * collectTestObjects can return several objects; the first whose path equals the requested one
   * is taken, and first throws if none matches.
   */
  private fun find(project: Project, path: String) =
    OCUnitTestLocator.instance.collectTestObjects(path, project, null).first { it.testPath == path }

  @Test
  fun `a test object read back has its framework, path, place, package target and test trees`() {
    val dir = folder(pkg)
    val project = open(dir)
    // For both a plain test method and a Quick spec class, the rendering before and after the
    // round trip must be equal.
    for (path in listOf("GreeterTests/testGreet", "GreeterSpec")) {
      val found = find(project, path)
      assertEquals(describe(project, found), describe(project, roundTrip(found, project, dir)))
    }
    assertEquals(listOf(
      "XCTEST GreeterTests/testGreet 'GreeterTests.testGreet' at GreeterSpec.swift:16 targets [GreeterTests] focused false"),
      describe(project, roundTrip(find(project, "GreeterTests/testGreet"), project, dir)))
    // The root's method name and id are empty, which leaves the trailing spaces. Each child's id
    // joins its block titles with double underscores after turning spaces to underscores; for
    // example, "with no name" under "greet" gives greet__with_no_name.
    val tree = listOf(
      "  GreeterSpec  ",
      "    greet greet greet",
      "      says hello greet__says_hello greet__says_hello",
      "      with no name greet__with_no_name greet__with_no_name",
      "        still greets greet__with_no_name__still_greets greet__with_no_name__still_greets")
    // A spec has all four models with the same tree; only sortTests follows the sorted flag, and
    // filtering leaves this tree unchanged.
    assertEquals(listOf("QUICK GreeterSpec 'GreeterSpec' at GreeterSpec.swift:4 targets [GreeterTests] focused false") +
                 listOf("true" to "false", "false" to "false", "true" to "true", "false" to "true").flatMap { (sorted, filtered) ->
                   listOf("model sorted=$sorted filtered=$filtered (GreeterSpec, sortTests=$sorted)") + tree
                 },
                 describe(project, roundTrip(find(project, "GreeterSpec"), project, dir)))
  }

  @Test
  fun `read in a project without the package, the test object has no build target`() {
    val dir = folder(pkg)
    // Found in the package project, where the object's target is GreeterTests.
    val found = find(open(dir), "GreeterTests/testGreet")
    // This folder holds only the test file and no Package.swift. Reading there gives an empty
    // target list, while path, place and name are kept.
    val plain = folder(specs)
    val project = open(plain)
    assertEquals(listOf("XCTEST GreeterTests/testGreet 'GreeterTests.testGreet' at GreeterSpec.swift:16 targets [] focused false"),
                 describe(project, roundTrip(found, project, plain)))
  }
}
