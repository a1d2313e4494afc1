// Stand-in for the C-family engine: makes the test scope element of a suite or test found in a file, as kept in the
// test caches (its place: file and offset), and writes/reads such an element for the per-file test cache.
package com.jetbrains.cidr.execution.testing;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.function.Function;

public final class CidrTestScopeSerialization {
  private CidrTestScopeSerialization() {
  }

  public static CidrTestScopeElement createTestScopeElementForCaching(String testName, String suiteName, long complexOffset,
                                                                     Object configuration, PsiFile file, Object properties,
                                                                     Function<CidrTestScopeElement, ?> propertiesGenerator) {
    return new CachedTestScopeElement(suiteName, testName, complexOffset, file, propertiesGenerator);
  }

  /** A test scope element of the test cache: its names, its place in its file, its properties from the generator. */
  public static final class CachedTestScopeElement extends CidrTestScopeElementImpl {
    private final long myOffset;
    private final PsiFile myFile;
    private final Function<CidrTestScopeElement, ?> myGenerator;

    CachedTestScopeElement(String suiteName, String testName, long offset, PsiFile file, Function<CidrTestScopeElement, ?> generator) {
      super(suiteName, testName);
      myOffset = offset;
      myFile = file;
      myGenerator = generator;
    }

    public long getOffset() {
      return myOffset;
    }

    @Override
    public String getTestPath() {
      Object properties = myGenerator == null ? null : myGenerator.apply(this);
      return properties instanceof DefaultPropertiesGenerator generator ? generator.getTestPath() : super.getTestPath();
    }

    @Override
    public PsiElement findElement(Project project) {
      return myFile == null || !myFile.isValid() ? null : myFile.findElementAt((int)myOffset);
    }

    @Override
    public String toString() {
      return getTestPath();
    }
  }

  /**
   * Writes a test scope element (suite and test names, its offset in the file) and reads it back for a file: the
   * element is rebuilt with the generator's properties; none when its place is not in the file (any more).
   */
  public static class CidrTestWithScopeElementsSerializer {
    private Function<CidrTestScopeElement, ?> myGenerator = CidrTestScopeElementImpl.DefaultPropertiesGenerator::new;

    public void setGenerator(Function<CidrTestScopeElement, ?> generator) {
      myGenerator = generator;
    }

    public void write(Kryo kryo, Output output, CidrTestScopeElement element) {
      output.writeString(element.getSuiteName());
      output.writeString(element.getTestName());
      output.writeLong(element instanceof CachedTestScopeElement cached ? cached.getOffset() : -1);
    }

    public CidrTestScopeElement read(Kryo kryo, Input input, PsiFile file) {
      String suiteName = input.readString();
      String testName = input.readString();
      long offset = input.readLong();
      if (offset < 0 || !file.isValid() || offset >= file.getTextLength()) return null;
      return createTestScopeElementForCaching(testName, suiteName, offset, null, file, null, myGenerator);
    }
  }
}
