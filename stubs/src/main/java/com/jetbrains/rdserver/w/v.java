// Stand-in for the remote-development host: the backend model's token and URL (null: the host serves no model).
package com.jetbrains.rdserver.w;

import kotlin.Pair;

public final class v {
  public Pair<String, String> o() {
    return null;
  }
}
