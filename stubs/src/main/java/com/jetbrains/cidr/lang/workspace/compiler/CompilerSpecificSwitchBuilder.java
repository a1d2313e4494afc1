// Stand-in for the C-family engine: builds the command-line switches of one compiler.
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.OCLanguageKind;

import java.util.List;

public interface CompilerSpecificSwitchBuilder {
  CompilerSpecificSwitchBuilder withMacro(String name);

  CompilerSpecificSwitchBuilder withLanguageKind(OCLanguageKind kind);

  com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches<?> build();

  CompilerSpecificSwitchBuilder withSwitch(String s);

  default CompilerSpecificSwitchBuilder withSwitches(java.util.Collection<String> switches) {
    for (String s : switches) withSwitch(s);
    return this;
  }

  default CompilerSpecificSwitchBuilder withIncludePath(String path) {
    withSwitch("-I");
    return withSwitch(path);
  }

  CompilerSpecificSwitchBuilder withQuoteIncludePath(String path);

  /** The SDK the compiler builds against ({@code -isysroot}). */
  default CompilerSpecificSwitchBuilder withSysroot(String path) {
    withSwitch("-isysroot");
    return withSwitch(path);
  }

  /** The target triple ({@code -target}). */
  default CompilerSpecificSwitchBuilder withTarget(String triple) {
    withSwitch("-target");
    return withSwitch(triple);
  }

  CompilerSpecificSwitchBuilder withForceInclude(String file);

  default CompilerSpecificSwitchBuilder withFrameworkSearchPath(String path) {
    withSwitch("-F");
    return withSwitch(path);
  }

  /** The switches of a header search path: -F for frameworks, -iquote for user headers, -I else. */
  default CompilerSpecificSwitchBuilder withHeaderSearchPath(com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath path) {
    switch (path.getKind()) {
      case FRAMEWORK: return withFrameworkSearchPath(path.getPath());
      case USER: return withQuoteIncludePath(path.getPath());
      default: return withIncludePath(path.getPath());
    }
  }

  /** Hands on the path and every folder below it, each as a non-recursive search path of the same kind. */
  static void processRecursiveSearchPath(com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath path,
                                         java.util.function.Consumer<com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath> consumer) {
    java.nio.file.Path root = path.getFile().toPath();
    if (!java.nio.file.Files.isDirectory(root)) {
      consumer.accept(new com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath(path.getPath(), false, path.getKind()));
      return;
    }
    try (java.util.stream.Stream<java.nio.file.Path> dirs = java.nio.file.Files.walk(root)) {
      dirs.filter(java.nio.file.Files::isDirectory)
        .forEach(d -> consumer.accept(new com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath(d.toString(), false, path.getKind())));
    }
    catch (java.io.IOException ignored) {
    }
  }
}
