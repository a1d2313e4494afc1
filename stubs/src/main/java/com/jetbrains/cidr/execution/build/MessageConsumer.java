// Stand-in for the C-family engine: takes build messages; its positions and ranges in source files.
package com.jetbrains.cidr.execution.build;

public interface MessageConsumer {
  void addMessage(BuildMessage message);

  final class Position {
    public final int line;
    public final int column;

    public Position(int line, int column) {
      this.line = line;
      this.column = column;
    }
  }

  final class Range {
    public final Position start;
    public final Position end;

    public Range(Position start, Position end) {
      this.start = start;
      this.end = end;
    }
  }
}
