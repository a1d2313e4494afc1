// Stand-in for the C-family engine: a test framework whose tests are found as scope elements.
package com.jetbrains.cidr.execution.testing;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.intellij.psi.PsiFile;

public abstract class CidrTestWithScopeElementsFramework<T extends CidrTestScopeElement> {
  /** Writes a framework's test scope elements into the per-file test cache and reads them back for the file. */
  public interface CidrTestScopeSerializer<T extends CidrTestScopeElement> {
    void registerSerializers(CidrTestInfoSerializer serializer);

    void write(Kryo kryo, Output output, T testScope);

    T read(Kryo kryo, Input input, PsiFile psiFileWithTest);
  }
}
