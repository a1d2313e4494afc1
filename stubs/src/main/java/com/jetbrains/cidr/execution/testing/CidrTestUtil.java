// Stand-in for the C-family engine: finds GoogleTest tests among the project's C++ symbols. A GoogleTest test
// `TEST(Suite, Name)` is a struct `Suite_Name_Test`; a typed test's struct is `...::gtest_case_Suite_::Name`.
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.OCGlobalProjectSymbolsCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CidrTestUtil {
  private CidrTestUtil() {
  }

  /** The test structs of the suite: all of them, or any one when firstOnly. */
  public static Collection<OCStructSymbol> findGoogleTestSymbolsForSuiteRandomly(Project project, String suite, boolean firstOnly) {
    List<OCStructSymbol> result = new ArrayList<>();
    OCGlobalProjectSymbolsCache.processTopLevelSymbols(project, symbol -> {
      if (symbol instanceof OCStructSymbol struct && isOfSuite(struct, suite)) {
        result.add(struct);
        return !firstOnly;
      }
      return true;
    }, null);
    return result;
  }

  /** `Suite.Name` of a GoogleTest test struct (plain or typed), or null when the struct is no GoogleTest test. */
  public static String extractGoogleTestName(OCStructSymbol struct) {
    java.util.regex.Matcher typed = java.util.regex.Pattern.compile("::gtest_case_(\\w+)_::(\\w+)$").matcher(struct.getType().getCanonicalName());
    if (typed.find()) return typed.group(1) + "." + typed.group(2);
    java.util.regex.Matcher plain = java.util.regex.Pattern.compile("^(\\w+?)_(\\w+)_Test$").matcher(String.valueOf(struct.getName()));
    return plain.find() ? plain.group(1) + "." + plain.group(2) : null;
  }

  private static boolean isOfSuite(OCStructSymbol struct, String suite) {
    String name = struct.getName();
    return name != null && name.startsWith(suite + "_") && name.endsWith("_Test") ||
           struct.getType().getCanonicalName().contains("::gtest_case_" + suite + "_::");
  }
}
