// Stand-in for the native service: the lookup object of the symbol-lookup library (libjblookup, macOS), made by
// `JBLServices newLookupWithPaths:architectureId:`. Its binaries are hand-made symbol maps (text): a line
// `arch NAME` starts the part for one architecture; a line `CALLER OFFSET PATH:LINE:COLUMN` (the caller may hold spaces) says the caller's code
// from OFFSET on comes from that place. A binary that is no readable map gives nothing.
package com.intellij.ui.mac.foundation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class JBLookupLibrary {
  private record Entry(String caller, long offset, String place) {
  }

  private final List<Entry> myEntries = new ArrayList<>();

  JBLookupLibrary(List<String> binaries, String architecture) {
    for (String binary : binaries) {
      List<String> lines;
      try {
        lines = Files.readAllLines(Path.of(binary), StandardCharsets.UTF_8);
      }
      catch (IOException | RuntimeException e) {
        continue;
      }
      String arch = null;
      for (String line : lines) {
        String[] parts = line.trim().split("\\s+");
        if (parts.length == 2 && parts[0].equals("arch")) {
          arch = parts[1];
        }
        else if (parts.length >= 3 && parts[parts.length - 2].matches("\\d+") && (arch == null || arch.equals(architecture))) {
          String caller = String.join(" ", java.util.Arrays.asList(parts).subList(0, parts.length - 2));
          myEntries.add(new Entry(caller, Long.parseLong(parts[parts.length - 2]), parts[parts.length - 1]));
        }
      }
    }
  }

  /** `PATH:LINE:COLUMN` of the caller's entry with the greatest offset not above the given one; null when none. */
  String sourceInfo(String caller, long offset) {
    Entry found = null;
    for (Entry each : myEntries) {
      if (each.caller.equals(caller) && each.offset <= offset && (found == null || each.offset > found.offset)) found = each;
    }
    return found == null ? null : found.place;
  }
}
