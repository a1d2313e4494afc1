// Stand-in for the C-family engine: only what this program calls.
package com.jetbrains.cidr.util.events;

/** A traced span of work (category, name, subject); the host traces nothing, so closing it does nothing. */
public class CidrEventSpan implements AutoCloseable {
  public CidrEventSpan() {
  }

  public CidrEventSpan(String category, String name, Object subject) {
  }

  @Override
  public void close() {
  }
}
