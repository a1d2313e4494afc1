// Stand-in for the IDE platform: the commands the host's console knows. Each part adds the commands of its jobs here.
package com.intellij.idea

import com.intellij.openapi.project.Project
import java.io.PrintStream

object HostCommands {
  val all: List<HostCommand> by lazy {
    listOf<HostCommand>(
      Help,
      Xcode,
      Package,
      LanguageCommands.Lex,
      LanguageCommands.Highlight,
      LanguageCommands.Psi,
      LanguageCommands.Resolve,
      LanguageCommands.Type,
      LanguageCommands.Intention,
      LanguageCommands.Doc,
      LanguageCommands.QuickDoc,
      LanguageCommands.DocTarget,
      SymbolCommands.Symbols,
      SymbolCommands.Objc,
      EditorCommands.Structure,
      RefactoringCommands.Rename,
      RefactoringCommands.Extract,
      RefactoringCommands.Introduce,
      RefactoringCommands.Inline,
      RefactoringCommands.Signature,
      RefactoringCommands.Move,
      RefactoringCommands.Join,
      RefactoringCommands.CopyRef,
      EditorCommands.Postfix,
      EditorCommands.Fold,
      InsightCommands.Annotate,
      InsightCommands.Inspect,
      InsightCommands.Usages,
      InsightCommands.HighlightUsages,
      InsightCommands.ParamInfo,
      InsightCommands.GotoDecl,
      InsightCommands.GotoSuper,
      InsightCommands.GotoImpl,
      InsightCommands.GotoType,
      InsightCommands.Hints,
      FormatCommands.Format,
      CompletionCommands.Complete,
      TypingCommands.Typing,
      CodeStyleCommands.CodeStyle,
      GenerateCommands.Generate,
      HighlightCommands.NewFile,
      WizardCommands.NewProject,
      HighlightCommands.Todo,
      HighlightCommands.Spell,
      ProjectCommands.Settings,
      ProjectCommands.Action,
      ProjectCommands.Uml,
      SelectionCommands.Select,
      NavigationCommands.Goto,
      NavigationCommands.Markers,
      NavigationCommands.Breadcrumbs,
      NavigationCommands.NavBar,
      NavigationCommands.Hierarchy,
      XibCommands.Xib,
      ProjectViewCommands.ProjectView,
      CFamilyCommands.ClangTidy,
      NotificationCommands.Notifications,
    )
  }

  fun find(name: String): HostCommand? = all.firstOrNull { it.name == name }

  object Help : HostCommand {
    override val name = "help"
    override val usage = "help: lists the commands"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      all.forEach { out.println(it.usage) }
      out.println("exit: closes the project and ends the host")
    }
  }

  /** The Swift package the folder holds, as the program imported it (products, targets, run configurations). */
  object Package : HostCommand {
    override val name = "package"
    override val usage = "package [build TARGET | run TARGET | test [TARGET] | clean | scheme TARGET | docs [preview]]: the opened Swift package (products, targets with kind, sources and dependencies, run configurations), the build of a target (its steps, messages and result), a run (console), a test run (console and test tree), the clean action, the scheme a target's build through Xcode uses or the documentation action (build events, archives' pages)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val model = HostProjectModel.find("package")
      if (model == null || !model.isLoaded(project)) {
        out.println("No Swift package is loaded.")
        return
      }
      val lines = if (args.isEmpty()) model.describe(project) else model.describe(project, args)
      lines.forEach { out.println(it) }
    }
  }

  /** The Xcode project the folder holds, as the program loaded it; `xcode settings TARGET CONFIG` resolves build settings. */
  object Xcode : HostCommand {
    override val name = "xcode"
    override val usage = "xcode [settings TARGET CONFIG]: the loaded Xcode project (targets, configurations, groups and files), or a target's resolved build settings"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val model = HostProjectModel.find("xcode")
      if (model == null || !model.isLoaded(project)) {
        out.println("No Xcode project is loaded.")
        return
      }
      val lines = if (args.isEmpty()) model.describe(project) else model.describe(project, args)
      lines.forEach { out.println(it) }
    }
  }
}
