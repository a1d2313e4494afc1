package com.jetbrains.cidr.execution.symbolication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SymbolicationUtils {
  private SymbolicationUtils() {
  }

  /**
   * The paths the native lookup reads for the given binaries: a file as it is; a debug-symbols bundle (.dSYM) by the
   * files in its Contents/Resources/DWARF; another bundle (.app, .framework, .xctest) by the executable of its name
   * inside it and the debug-symbols bundle beside it. Missing files are left out.
   */
  @NotNull
  public static List<String> collectBinariesForLookup(@NotNull Collection<File> binaries) {
    List<String> result = new ArrayList<>();
    for (File each : binaries) {
      if (each.isFile()) {
        result.add(each.getAbsolutePath());
      }
      else if (each.isDirectory()) {
        String name = each.getName();
        if (name.endsWith(".dSYM")) {
          File[] dwarf = new File(each, "Contents/Resources/DWARF").listFiles(File::isFile);
          if (dwarf != null) {
            Arrays.sort(dwarf);
            for (File file : dwarf) result.add(file.getAbsolutePath());
          }
        }
        else {
          int dot = name.lastIndexOf('.');
          File executable = new File(each, dot > 0 ? name.substring(0, dot) : name);
          // a macOS bundle keeps it in Contents/MacOS
          if (!executable.isFile()) executable = new File(each, "Contents/MacOS/" + executable.getName());
          if (executable.isFile()) result.add(executable.getAbsolutePath());
          File dsym = new File(each.getParentFile(), name + ".dSYM");
          if (dsym.isDirectory()) result.addAll(collectBinariesForLookup(List.of(dsym)));
        }
      }
    }
    return result;
  }
}
