// Stand-in for the old GNU Trove library (served by no registry): how a trove collection hashes and compares its elements.
package gnu.trove;

import java.io.Serializable;

public interface TObjectHashingStrategy<T> extends Serializable {
  int computeHashCode(T object);

  boolean equals(T o1, T o2);

  TObjectHashingStrategy<Object> IDENTITY = new TObjectHashingStrategy<Object>() {
    @Override
    public int computeHashCode(Object object) {
      return System.identityHashCode(object);
    }

    @Override
    public boolean equals(Object o1, Object o2) {
      return o1 == o2;
    }
  };

  TObjectHashingStrategy<Object> CANONICAL = new TObjectHashingStrategy<Object>() {
    @Override
    public int computeHashCode(Object object) {
      return object == null ? 0 : object.hashCode();
    }

    @Override
    public boolean equals(Object o1, Object o2) {
      return java.util.Objects.equals(o1, o2);
    }
  };

  @SuppressWarnings("unchecked")
  static <T> TObjectHashingStrategy<T> identity() {
    return (TObjectHashingStrategy<T>)IDENTITY;
  }
}
