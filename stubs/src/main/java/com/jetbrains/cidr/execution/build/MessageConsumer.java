// Stand-in for the C-family engine: takes build messages (a text, or a diagnostic at a place in a file); positions and ranges in source files.
package com.jetbrains.cidr.execution.build;

import com.intellij.pom.Navigatable;

public interface MessageConsumer {
  void addMessage(int severity, String message);

  void addMessage(int severity, String fileName, String fileString, String message, String group, String diagnosticGroup,
                  Position position, Range range, Range range2);

  void addMessage(int severity, String fileName, String message, Navigatable navigatable);

  final class Position {
    public final int line;
    public final int column;

    public Position(int line, int column) {
      this.line = line;
      this.column = column;
    }

    public int getLine() {
      return line;
    }

    public int getColumn() {
      return column;
    }
  }

  final class Range {
    public final Position start;
    public final Position end;

    public Range(Position start, Position end) {
      this.start = start;
      this.end = end;
    }

    public Position getStart() {
      return start;
    }

    public Position getFinish() {
      return end;
    }
  }
}
