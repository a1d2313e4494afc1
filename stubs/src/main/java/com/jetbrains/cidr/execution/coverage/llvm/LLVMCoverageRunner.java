// Stand-in for the C-family engine: the coverage runner reading LLVM's coverage data: the report `llvm-cov export`
// writes (JSON), turned into per-file line data the way llvm-cov counts lines (a line runs as often as the region
// carried into it or the most run region starting on it; a line where a skipped region starts has no code).
package com.jetbrains.cidr.execution.coverage.llvm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LLVMCoverageRunner extends CoverageRunner {
  @Override
  public String getId() {
    return "LLVMCoverageRunner";
  }

  @Override
  public String getDataFileExtension() {
    return "json";
  }

  @Override
  public ProjectData loadCoverageData(File sessionDataFile, CoverageSuite baseCoverageSuite) {
    try {
      JsonObject report = JsonParser.parseString(new String(Files.readAllBytes(sessionDataFile.toPath()), StandardCharsets.UTF_8))
        .getAsJsonObject();
      if (!"llvm.coverage.json.export".equals(report.has("type") ? report.get("type").getAsString() : null)) {
        throw new IllegalStateException("not an llvm-cov export report");
      }
      ProjectData projectData = new ProjectData();
      for (JsonElement export : report.getAsJsonArray("data")) {
        for (JsonElement file : export.getAsJsonObject().getAsJsonArray("files")) {
          JsonObject fileObject = file.getAsJsonObject();
          ClassData classData = projectData.getOrCreateClassData(fileObject.get("filename").getAsString());
          classData.setLines(lines(fileObject.getAsJsonArray("segments")));
        }
      }
      return projectData;
    }
    catch (IOException | RuntimeException e) {
      Logger.getInstance(LLVMCoverageRunner.class).warn("Cannot read coverage data " + sessionDataFile + ": " + e.getMessage());
      return null;
    }
  }

  /** Segments are [line, column, count, hasCount, isRegionEntry, (isGapRegion)], in order. */
  private static LineData[] lines(JsonArray segments) {
    List<JsonArray> all = new ArrayList<>();
    segments.forEach(segment -> all.add(segment.getAsJsonArray()));
    if (all.isEmpty()) return new LineData[0];
    int lastLine = all.get(all.size() - 1).get(0).getAsInt();
    LineData[] lines = new LineData[lastLine + 1];
    JsonArray wrapped = null;
    int next = 0;
    for (int line = all.get(0).get(0).getAsInt(); line <= lastLine; line++) {
      List<JsonArray> onLine = new ArrayList<>();
      while (next < all.size() && all.get(next).get(0).getAsInt() == line) onLine.add(all.get(next++));
      int regionStarts = 0;
      long count = 0;
      for (JsonArray segment : onLine) {
        if (startsRegion(segment)) regionStarts++;
      }
      boolean skippedStart = !onLine.isEmpty() && !onLine.get(0).get(3).getAsBoolean() && onLine.get(0).get(4).getAsBoolean();
      boolean mapped = !skippedStart && (wrapped != null && wrapped.get(3).getAsBoolean() || regionStarts > 0);
      if (mapped) {
        if (wrapped != null) count = wrapped.get(2).getAsLong();
        for (JsonArray segment : onLine) {
          if (startsRegion(segment)) count = Math.max(count, segment.get(2).getAsLong());
        }
        LineData lineData = new LineData(line, null);
        lineData.setHits((int)Math.min(count, Integer.MAX_VALUE));
        lines[line] = lineData;
      }
      if (!onLine.isEmpty()) wrapped = onLine.get(onLine.size() - 1);
    }
    return lines;
  }

  private static boolean startsRegion(JsonArray segment) {
    boolean gap = segment.size() > 5 && segment.get(5).getAsBoolean();
    return !gap && segment.get(3).getAsBoolean() && segment.get(4).getAsBoolean();
  }
}
