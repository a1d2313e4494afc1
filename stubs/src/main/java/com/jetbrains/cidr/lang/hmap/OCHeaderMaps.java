// Stand-in for the C-family engine: reads and writes header map files (here one "name<TAB>path" line per entry).
package com.jetbrains.cidr.lang.hmap;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes entries in the map's iteration order; on reading, a line with no tab or with a tab first
 * is skipped.
 */
public final class OCHeaderMaps {
  private OCHeaderMaps() {
  }

  public static OCMutableHeaderMap readFromPath(Path path) throws IOException {
    List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
    OCMutableHeaderMap map = OCMutableHeaderMap.create(lines.size());
    for (String line : lines) {
      int tab = line.indexOf('\t');
      if (tab > 0) map.put(line.substring(0, tab), line.substring(tab + 1));
    }
    return map;
  }

  public static void writeToPath(OCHeaderMap map, Path path, boolean createParents) throws IOException {
    if (createParents && path.getParent() != null) Files.createDirectories(path.getParent());
    List<String> lines = new ArrayList<>();
    for (Map.Entry<String, String> entry : map.asMap().entrySet()) lines.add(entry.getKey() + "\t" + entry.getValue());
    Files.write(path, lines, StandardCharsets.UTF_8);
  }
}
