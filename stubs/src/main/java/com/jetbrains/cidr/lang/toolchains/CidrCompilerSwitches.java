// Stand-in for the C-family engine: a list of compiler switches, readable raw or quoted for a response file.
package com.jetbrains.cidr.lang.toolchains;

import org.jetbrains.annotations.NotNull;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;

public class CidrCompilerSwitches<L> extends AbstractList<String> {
  public enum Format { RAW, GCC_RESPONSE_FILE, GCC_COMMAND_LINE, BASH_COMMAND_LINE }

  @SuppressWarnings("rawtypes")
  public static final CidrCompilerSwitches EMPTY = new CidrCompilerSwitches<>(Collections.emptyList());

  private final List<String> mySwitches;

  public CidrCompilerSwitches(@NotNull List<String> switches) {
    mySwitches = Collections.unmodifiableList(new ArrayList<>(switches));
  }

  @Override
  public String get(int index) {
    return mySwitches.get(index);
  }

  @Override
  public int size() {
    return mySwitches.size();
  }

  /** The switches as given (RAW), or each quoted where the format needs it. */
  public @NotNull List<String> getList(@NotNull Format format) {
    if (format == Format.RAW) return mySwitches;
    List<String> result = new ArrayList<>(mySwitches.size());
    for (String each : mySwitches) result.add(quote(each));
    return result;
  }

  /**
   * The switches whose option the filter keeps: an option is a switch starting with '-'; its value is the next switch
   * when that does not start with '-' (null otherwise). A kept option keeps its value.
   */
  public @NotNull CidrCompilerSwitches<L> filterOptions(@NotNull BiPredicate<String, String> filter) {
    List<String> result = new ArrayList<>();
    for (int i = 0; i < mySwitches.size(); i++) {
      String name = mySwitches.get(i);
      String value = i + 1 < mySwitches.size() && !mySwitches.get(i + 1).startsWith("-") ? mySwitches.get(i + 1) : null;
      if (!name.startsWith("-")) continue;
      if (filter.test(name, value)) {
        result.add(name);
        if (value != null) result.add(value);
      }
      if (value != null) i++;
    }
    return new CidrCompilerSwitches<>(result);
  }

  private static @NotNull String quote(@NotNull String s) {
    if (!s.isEmpty() && s.chars().noneMatch(c -> Character.isWhitespace(c) || c == '"' || c == '\'' || c == '\\')) return s;
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
