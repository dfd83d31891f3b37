// Stand-in for the host IDE API: binary form of an integer.
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class EnumeratorIntegerDescriptor implements DataExternalizer<Integer> {
  public static final EnumeratorIntegerDescriptor INSTANCE = new EnumeratorIntegerDescriptor();

  @Override
  public void save(DataOutput out, Integer value) throws IOException {
    out.writeInt(value);
  }

  @Override
  public Integer read(DataInput in) throws IOException {
    return in.readInt();
  }
}
