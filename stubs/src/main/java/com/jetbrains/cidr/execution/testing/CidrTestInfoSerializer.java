// Stand-in for the C-family engine: the serializer of the test information cached per file (the test scope elements a
// test framework found in it); a framework's scope serializer registers its classes with its Kryo.
package com.jetbrains.cidr.execution.testing;

import com.esotericsoftware.kryo.Kryo;

public class CidrTestInfoSerializer {
  private final Kryo myKryo = new Kryo();

  public Kryo getKryo() {
    return myKryo;
  }
}
