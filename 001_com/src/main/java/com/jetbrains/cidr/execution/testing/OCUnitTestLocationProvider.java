/*
 * Turns a test location string reported under the "ocunit" or "kiwi" protocol into source
 * locations. The protocol picks a regex. Kiwi matches are resolved directly by OCTestUtil. OCUnit
 * matches give a class and a method whose matching test methods are collected. Location data that
 * does not match under either protocol is treated as a class name. Each gathered symbol becomes a
 * PsiLocation through locateDefinition, and unresolved ones are dropped.
 */
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.testIntegration.TestLocationProvider;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class OCUnitTestLocationProvider implements TestLocationProvider {
  public static final String OCUNIT = "ocunit";
  public static final String KIWI = "kiwi";

  /**
   * For "-[FooTests testBar]", group 3 is FooTests and group 4 is testBar; an optional "Prefix."
   * before the class lands in group 2 and is ignored.
   */
  private static final Pattern ocunitPattern = Pattern.compile("-\\[((\\w+)\\.)?(\\w+) (\\w+)\\]");
  /**
   * Two word-character tokens separated by exactly one space, e.g. "FooSpec doesBar" gives group 1
   * FooSpec and group 2 doesBar.
   */
  private static final Pattern kiwiPattern = Pattern.compile("(\\w+) (\\w+)");

  @NotNull
  @Override
  public List<Location> getLocation(@NotNull String protocolId, @NotNull String locationData, Project project) {
    Pattern pattern;
    if (OCUNIT.equals(protocolId)) {
      pattern = ocunitPattern;
    } else if (KIWI.equals(protocolId)) {
      pattern = kiwiPattern;
    } else {
      // Any other protocol yields no locations.
      return Collections.emptyList();
    }

    final List<OCSymbol> symbols = new SmartList<OCSymbol>();
    final Matcher m = pattern.matcher(locationData);

    // matches() requires the whole string to fit the pattern, not just a part of it.
    if (m.matches()) {
      if (KIWI.equals(protocolId)) {
        final PsiElement element = OCTestUtil.findKiwiPsiElementByTestID(project, m.group(1), m.group(2));
        final List<Location> locations = element != null ?
                                         Collections.<Location>singletonList(new PsiLocation<PsiElement>(project, element)) :
                                         Collections.<Location>emptyList();
        return locations;
      }

      String className = m.group(3);
      String methodName = m.group(4);
      symbols.addAll(OCTestUtil.collectTestMethods(OCTestUtil.findClassSymbol(project, className), methodName));
    } else {
      // Non-matching data, under either protocol, is looked up as a plain class name.
      final OCSymbol symbol = OCTestUtil.findClassSymbol(project, locationData);
      if (symbol instanceof OCClassSymbol) {
        // The implementation is added before the interface, so its location comes first in the
        // result.
        ContainerUtil.addIfNotNull(symbols, ((OCClassSymbol)symbol).getImplementation());
        ContainerUtil.addIfNotNull(symbols, ((OCClassSymbol)symbol).getInterface());
      } else {
        ContainerUtil.addIfNotNull(symbols, symbol);
      }
    }

    final List<Location> locations = new SmartList<Location>();
    for (OCSymbol symbol : symbols) {
      final PsiElement element = symbol.locateDefinition();
      // Symbols whose definition cannot be located are skipped, which can leave the list empty.
      if (element == null) {
        continue;
      }
      locations.add(new PsiLocation<PsiElement>(project, element));
    }
    return locations;
  }
}
