/*
 * Checks the Messages tab of an Xcode build, where build sections nest and hold messages grouped
 * by file, under each FilterMode of XcodeBuildErrorViewStructure. Four tests feed it from
 * different sides. The first calls the panel directly. The second sends the build service's
 * section and message events through XcodeBuildFramework to the listener a handler installed. The
 * third feeds xcodebuild's text through XcodeBuildListener, and the fourth runs a bare process
 * whose exit decides whether the tab stays. Trees are read by walking getChildElements from the
 * root, taking each element's first text line and indenting two spaces per level. Events reach the
 * tab on the Swing thread, so the tests flush it with an empty invokeAndWait before reading.
 */
package com.jetbrains.cidr.execution.build

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.ide.errorTreeView.ErrorTreeElement
import com.intellij.ide.errorTreeView.NavigatableMessageElement
import com.intellij.idea.PluginRegistry
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.MessageView
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.execution.BuildConfiguration
import com.jetbrains.cidr.execution.IOSBuildDestination
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import com.jetbrains.cidr.xcode.XcodeBuildFramework
import com.jetbrains.cidr.xcode.XcodeBuildService
import com.jetbrains.cidr.xcode.auto_generated.BuildMessages
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.objenesis.ObjenesisStd
import java.io.File
import java.nio.file.Files
import javax.swing.SwingUtilities

/**
 * Behind the paid-edition check: the Xcode build's Messages tab as the build log's sections and messages come in
 * (grouped by file), shown by the filter mode: a closed section only with a message the mode shows, a running one always;
 * in the tab XcodeBuild's console adds to the Messages window, through its adapter (errors and warnings counted), as the
 * build service streams them to the listener a build installs (each reference to a section a new message); and as the
 * parser of xcodebuild's text output adds them (grouped by file).
 */
class XcodeBuildMessagesTabTest {
  @Test
  fun `all messages, issues only, errors only`() {
    val project = ProjectImpl(Files.createTempDirectory("build"))
    // A do-nothing action passed to the panel as its log action; this test never triggers it.
    val log = object : AnAction("Show Log") {
      override fun actionPerformed(e: AnActionEvent) = Unit
    }
    // The panel is created straight into the project's Messages content manager, with no build
    // behind it.
    val panel = XcodeBuildErrorTreeViewPanel.create(project, log, MessageView.getInstance(project).contentManager)
    // Sections and messages differ in their file and last argument: a section passes no file and
    // true, a message passes /src/main.m and false. Both use the title as their text.
    fun section(title: String) = BuildMessage(1, null, null, title, null, null, null, null, null, title, null, true)
    fun message(category: Int, title: String) = BuildMessage(category, "/src/main.m", null, title, null, null, null, null, null, title, null, false)
    val target = section("Build target App")
    val dependencies = section("Check dependencies")
    val compile = section("Compile main.m")
    // Each addMessage takes a trailing lambda, passed empty here. The second argument is the
    // parent section, or null for the top one.
    panel.addMessage(target, null, true) {}
    panel.addMessage(dependencies, target, true) {}
    // Check dependencies is closed with no message in it, so the issue modes drop it. Link App is
    // never closed, so every mode keeps it, as a running section.
    panel.closeSection(dependencies)
    panel.addMessage(compile, target, true) {}
    // Two messages under the compile section, of category 5 and 4: the issues mode keeps both, and
    // the errors mode keeps only the one of category 4.
    panel.addMessage(message(5, "unused variable 'x'"), compile, true) {}
    panel.addMessage(message(4, "use of undeclared identifier 'greet'"), compile, true) {}
    panel.closeSection(compile)
    panel.addMessage(section("Link App"), target, true) {}

    val structure = panel.errorViewStructure as XcodeBuildErrorViewStructure
    // Walks depth first, listing each element's first text line two spaces deeper per level. The
    // file node /src/main.m sits between the compile section and its messages.
    fun tree(element: Any = structure.rootElement, indent: String = ""): List<String> =
      structure.getChildElements(element).flatMap { listOf(indent + (it as ErrorTreeElement).text[0]) + tree(it, "$indent  ") }
    // filterMode is set on the one structure before each walk, so each tree shows one mode, in the
    // enum's order.
    val trees = XcodeBuildErrorViewStructure.FilterMode.values().map { mode ->
      structure.filterMode = mode
      tree()
    }
    assertEquals(listOf(
      listOf("Build target App", "  Check dependencies", "  Compile main.m", "    /src/main.m", "      unused variable 'x'",
             "      use of undeclared identifier 'greet'", "  Link App"),
      listOf("Build target App", "  Compile main.m", "    /src/main.m", "      unused variable 'x'",
             "      use of undeclared identifier 'greet'", "  Link App"),
      listOf("Build target App", "  Compile main.m", "    /src/main.m", "      use of undeclared identifier 'greet'", "  Link App")),
      trees)
  }

  @Test
  fun `the build service's log events nest in the tab, closed sections filtered, errors navigable to their place`() {
    // The plugins are registered before the framework and the build service are looked up.
    PluginRegistry.load()
    val dir = Files.createTempDirectory("build")
    val main = Files.writeString(dir.resolve("main.swift"), "print(1 + 2)\ngreet()\n")
    val format = Files.writeString(dir.resolve("Format.swift"), "func format(_ x: Int) -> String {\n  return \"\\(x)\"\n}\n\nprint(format(1))")
    val project = ProjectImpl(dir)
    // The project must be open for the Messages window and the editors used below; finally closes
    // it and deletes its folder.
    ProjectManager.getInstance().addOpenProject(project)
    try {
      // the build service's workspace of the project and its build's process handler, as the build starts it
      val framework = XcodeBuildFramework.getInstance()
      @Suppress("UNCHECKED_CAST")
      val workspaceKey = XcodeBuildFramework::class.java.getDeclaredField("BUILD_SERVICE_WORKSPACE_ID_KEY").apply { isAccessible = true }
        .get(framework) as Key<Int?>
      project.putUserData(workspaceKey, 7)
      // The handler is built through its declared constructor, with an XcodeBuildData that
      // Objenesis creates without running any constructor and with the same id 7.
      val handler = XcodeBuildService.BuildProcessHandler::class.java.getDeclaredConstructor(XcodeBuildData::class.java, Int::class.javaPrimitiveType)
        .apply { isAccessible = true }.newInstance(ObjenesisStd().newInstance(XcodeBuildData::class.java), 7)
      // The handler is set into the project's build service by reflection, as a running build
      // would leave it.
      XcodeBuildService::class.java.getDeclaredField("processHandler").apply { isAccessible = true }.set(XcodeBuildService.getInstance(project), handler)
      // the build's Messages tab and its adapter, as XcodeBuild makes them
      val context = CidrBuild.BuildContext(project, null, null, "Build", "Building").apply { processHandler = handler }
      // Installs the listener that turns the service's events into tab messages, through the
      // console XcodeBuild creates for the context.
      handler.setupBuildLogEventsListener(project, context.id, XcodeBuild.createConsole(project, context), context.indicator)

      // A section carries only its title as identifier, so appending, parenting and closing refer
      // to the same section by title.
      fun section(title: String) = BuildMessages.BuildLogSection.newBuilder().setIdentifier(title).setTitle(title).setType(0).build()
      fun append(title: String, parent: String?) = framework.onSectionAppend(
        BuildMessages.SectionAppend.newBuilder().setSection(section(title)).apply { if (parent != null) setParentSection(section(parent)) }.build(), 7)
      // Each message spans one line, from its column to five columns on; the path defaults to
      // main.swift.
      fun message(severity: Long, title: String, line: Long, column: Long, parent: String, path: java.nio.file.Path = main) = framework.onMessageAppend(
        BuildMessages.MessageAppend.newBuilder().setParentSection(section(parent)).setBuildMessage(
          BuildMessages.BuildLogMessage.newBuilder().setIdentifier(title).setTitle(title).setSeverity(severity).setDocumentPath(path.toString())
            .setStartingLineNumber(line).setStartingColumnNumber(column).setEndingLineNumber(line).setEndingColumnNumber(column + 5)).build(), 7)
      fun close(title: String) = framework.onSectionClose(BuildMessages.SectionClose.newBuilder().setSection(section(title)).build(), 7)
      append("Build target App", null)
      append("Check dependencies", "Build target App")
      close("Check dependencies")
      append("Compile main.swift", "Build target App")
      // past the end of its line (the line got shorter since the build)
      message(1, "result of call is unused", 0, 30, "Compile main.swift")
      message(2, "cannot find 'greet' in scope", 1, 0, "Compile main.swift")
      close("Compile main.swift")
      append("Link App", "Build target App")
      close("Link App")
      // a message past the end of its file (the file changed since the build)
      append("Compile Format.swift", "Build target App")
      // Severity 2 here too, so this message counts as an error like the greet one.
      message(2, "expected '}'", 40, 0, "Compile Format.swift", format)
      close("Compile Format.swift")
      // the events reach the listener on the event thread
      SwingUtilities.invokeAndWait { }

      // messagesTab also asserts that the tab is the only one, valid and titled Build Log.
      val structure = messagesTab(project).errorViewStructure as XcodeBuildErrorViewStructure
      // Appends the place an element opens and ` (cannot navigate)` when the descriptor refuses to
      // navigate; elements with no file descriptor add nothing.
      fun place(element: ErrorTreeElement) = ((element as NavigatableMessageElement).navigatable as? OpenFileDescriptor)
        ?.let { " -> ${it.file.name}:${it.line}:${it.column}" + if (it.canNavigate()) "" else " (cannot navigate)" } ?: ""
      fun tree(element: Any = structure.rootElement, indent: String = ""): List<String> =
        structure.getChildElements(element).flatMap { listOf(indent + (it as ErrorTreeElement).text[0] + place(it)) + tree(it, "$indent  ") }
      val trees = XcodeBuildErrorViewStructure.FilterMode.values().map { mode ->
        structure.filterMode = mode
        tree()
      }
      // The Format.swift section is kept by every mode, because its only message has severity 2.
      // Its place still reads 40:0 and it can navigate.
      val stale = listOf("  Compile Format.swift", "    expected '}' -> Format.swift:40:0")
      assertEquals(listOf(
        listOf("Build target App", "  Check dependencies", "  Compile main.swift", "    result of call is unused -> main.swift:0:30",
               "    cannot find 'greet' in scope -> main.swift:1:0", "  Link App") + stale,
        listOf("Build target App", "  Compile main.swift", "    result of call is unused -> main.swift:0:30", "    cannot find 'greet' in scope -> main.swift:1:0") + stale,
        listOf("Build target App", "  Compile main.swift", "    cannot find 'greet' in scope -> main.swift:1:0") + stale),
        trees)
      // opening them puts the caret at the file's end and at the line's end, as the platform does with a place past the end
      structure.filterMode = XcodeBuildErrorViewStructure.FilterMode.AllMessages
      // Children of the top element, the target section: sections[1] is Compile main.swift and the
      // last one is Compile Format.swift.
      val sections = structure.getChildElements(structure.getChildElements(structure.rootElement)[0])
      // The first message of each is taken: expected '}' and then result of call is unused.
      val places = listOf(sections.last(), sections[1]).map {
        (structure.getChildElements(it)[0] as NavigatableMessageElement).navigatable as OpenFileDescriptor
      }
      assertEquals(listOf(Files.readString(format).length, "print(1 + 2)".length),
                   places.map { FileEditorManager.getInstance(project).openTextEditor(it, true)!!.caretModel.offset })
      // The two severity-2 messages count as errors and the severity-1 message counts as a
      // warning.
      assertEquals(listOf(2, 1), listOf(context.errors, context.warnings))
    }
    finally {
      ProjectManager.getInstance().closeProject(project)
      dir.toFile().deleteRecursively()
    }
  }

  @Test
  fun `xcodebuild's text output in the tab, grouped by file, each message opening its place`() {
    PluginRegistry.load()
    val dir = Files.createTempDirectory("Calc")
    // The sample's Xcode project supplies the target; the Swift sources are written beside it in
    // Sources.
    File("../samples/HelloXcode").copyRecursively(dir.toFile())
    val sources = Files.createDirectories(dir.resolve("Sources"))
    Files.writeString(sources.resolve("Shapes.swift"), "func unit() -> Double {\n  var r = 1.0\n  return r\n}\n" + "\n".repeat(21) + "    area()\n")
    Files.writeString(sources.resolve("main.swift"), "let c = Circle()\nprint(c.r)\n")
    val project = ProjectImpl(dir)
    ProjectManager.getInstance().addOpenProject(project)
    try {
      // a build of the sample's app target for an iOS device (arm64) by xcodebuild; its Messages tab and the listener
      // over its adapter, as XcodeBuild makes them
      val target = PBXProjectFile.load(project, dir.resolve("HelloXcode.xcodeproj").toFile()).findTarget("HelloApp")!!
      val destination = IOSBuildDestination(AppleSdkManager.getInstance().findSdkBySettingValue("iphoneos")!!, listOf(ArchitectureValue.arm64),
                                            ArchitectureValue.arm64, IOSBuildDestination.Device(AMDevice.Type.IPHONE))
      val configuration = BuildConfiguration(target, target.findBuildConfiguration("Debug")!!, destination)
      val context = CidrBuild.BuildContext(project, configuration, CidrBuildTaskType.BUILD, "Build", "Building")
      // A handler for `true` gives the context a process; the output fed below does not come from
      // it.
      context.processHandler = OSProcessHandler(GeneralCommandLine("true"))
      // The listener writes through the console XcodeBuild creates for this context, which is what
      // opens the tab.
      val listener = XcodeBuildListener(project, configuration, XcodeBuild.createConsole(project, context), context.indicator)
      // a failed build's output, with the target's and the command's lines xcodebuild prints before it (the parser starts at them)
      fun feed(text: String, type: Key<*>) = text.trimIndent().replace("DIR", dir.toString()).lines()
        .forEach { listener.onTextAvailable(ProcessEvent(it + "\n"), type) }
      // Gone.swift is never written, so its message has no file to open.
      feed("""
        === BUILD TARGET CalcCore OF PROJECT Calc WITH CONFIGURATION Debug ===
        CompileSwift normal arm64 DIR/Sources/Shapes.swift (in target 'CalcCore' from project 'Calc')
            cd DIR
        DIR/Sources/Shapes.swift:26:5: error: cannot find 'area' in scope
        DIR/Sources/Shapes.swift:2:7: warning: variable 'r' was never mutated
        DIR/Sources/main.swift:2:9: error: value of type 'Circle' has no member 'r'
        DIR/Sources/Gone.swift:3:1: error: no such file
        """, ProcessOutputTypes.STDOUT)
      // The failure line comes on standard error, after all the compiler lines.
      feed("** BUILD FAILED **", ProcessOutputTypes.STDERR)
      listener.finished(MessageType.ERROR, "Build failed")
      // Flushes the event queue so the tab holds every message before it is read.
      SwingUtilities.invokeAndWait { }

      // each message of a file opens it, the caret (line:column, from 0) where xcodebuild placed it
      val structure = messagesTab(project).errorViewStructure as XcodeBuildErrorViewStructure
      // Opens each place that can navigate and reports the caret's line and column, both 0-based.
      // The column is the caret offset minus its line's start offset. Elements that cannot
      // navigate add nothing.
      fun caret(element: ErrorTreeElement): String {
        val place = (element as? NavigatableMessageElement)?.navigatable?.takeIf { it.canNavigate() } as? OpenFileDescriptor ?: return ""
        val editor = FileEditorManager.getInstance(project).openTextEditor(place, true)!!
        val line = editor.document.getLineNumber(editor.caretModel.offset)
        return " -> ${place.file.name}:$line:${editor.caretModel.offset - editor.document.getLineStartOffset(line)}"
      }
      fun tree(element: Any = structure.rootElement, indent: String = ""): List<String> = structure.getChildElements(element).flatMap {
        // The folder in each text is written back as DIR, so the expected lines do not depend on
        // the temporary folder.
        listOf(indent + (it as ErrorTreeElement).text[0].replace(dir.toString(), "DIR") + caret(it)) + tree(it, "$indent  ")
      }
      val trees = XcodeBuildErrorViewStructure.FilterMode.values().map { mode ->
        structure.filterMode = mode
        tree()
      }
      // Shapes.swift:26:5 opens at 25:4. The warning at 2:7, which came after the error, is placed
      // under the same file node and opens at 1:6.
      val shapes = listOf("DIR/Sources/Shapes.swift", "  cannot find 'area' in scope -> Shapes.swift:25:4")
      // Gone.swift keeps its message but shows no caret. Build failed, from finished, ends every
      // tree.
      val main = listOf("DIR/Sources/main.swift", "  value of type 'Circle' has no member 'r' -> main.swift:1:8",
                        "DIR/Sources/Gone.swift", "  no such file", "Build failed")
      // Only the first mode shows the target line. The second drops it, and the third also drops
      // the warning.
      assertEquals(listOf(
        listOf("Build target CalcCore of project Calc with configuration Debug for 1 architecture(s): arm64 (iOS 17.2)") + shapes +
          "  variable 'r' was never mutated -> Shapes.swift:1:6" + main,
        shapes + "  variable 'r' was never mutated -> Shapes.swift:1:6" + main,
        shapes + main),
        trees)
      // the file messages' errors and warning, and the result's error
      assertEquals(listOf(4, 1), listOf(context.errors, context.warnings))
    }
    finally {
      ProjectManager.getInstance().closeProject(project)
      dir.toFile().deleteRecursively()
    }
  }

  @Test
  fun `a successful build that showed no message closes its tab, a failed one keeps it`() {
    PluginRegistry.load()
    val dir = Files.createTempDirectory("build")
    val project = ProjectImpl(dir)
    ProjectManager.getInstance().addOpenProject(project)
    try {
      // The Messages window's contents, counted after each run.
      val tabs = ToolWindowManager.getInstance(project).getToolWindow(ToolWindowId.MESSAGES_WINDOW)!!.contentManager
      fun build(command: String): Int {
        // `false` exits with failure and `true` with success; neither prints anything, so no
        // message reaches the tab.
        val handler = OSProcessHandler(GeneralCommandLine(command))
        // Creates the build's tab for a context that holds this handler.
        XcodeBuild.createConsole(project, CidrBuild.BuildContext(project, null, null, "Build", "Building").apply { processHandler = handler })
        // runProcess waits for the process to end. The empty invokeAndWait then lets any tab
        // change queued on the event thread run before counting.
        handler.runProcess()
        SwingUtilities.invokeAndWait { }
        return tabs.contents.size
      }
      // The count is 1 after the failing run and 0 after the successful one.
      assertEquals(listOf(1, 0), listOf(build("false"), build("true")))
    }
    finally {
      ProjectManager.getInstance().closeProject(project)
      dir.toFile().deleteRecursively()
    }
  }

  /** The build's tab in the project's Messages window: valid, selected, the only one, titled. */
  private fun messagesTab(project: ProjectImpl): XcodeBuildErrorTreeViewPanel {
    val tabs = ToolWindowManager.getInstance(project).getToolWindow(ToolWindowId.MESSAGES_WINDOW)!!.contentManager
    // Exactly one content, valid and titled Build Log; a second tab or another title fails here.
    assertEquals(listOf(true to "Build Log"), tabs.contents.map { it.isValid to it.displayName })
    // The selected content's component must be the build panel; any other component fails the
    // cast.
    return tabs.selectedContent!!.component as XcodeBuildErrorTreeViewPanel
  }
}
