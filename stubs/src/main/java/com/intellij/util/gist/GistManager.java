// Stand-in for the host IDE API: creates gists. Computed data is stored in its binary form (through
// the gist's externalizer) per file and modification stamp, and read back from there.
package com.intellij.util.gist;

import com.intellij.psi.PsiFile;
import com.intellij.util.io.DataExternalizer;
import org.jetbrains.annotations.NotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

public final class GistManager {
  private static final GistManager INSTANCE = new GistManager();

  public static @NotNull GistManager getInstance() {
    return INSTANCE;
  }

  public <Data> @NotNull PsiFileGist<Data> newPsiFileGist(@NotNull String id, int version,
                                                          @NotNull DataExternalizer<Data> externalizer,
                                                          @NotNull Function<PsiFile, Data> calculator) {
    // The data lives only in this in-memory weak map, and id and version are ignored; the IDE
    // stores gist data on disk under the id and drops it when the version changes.
    Map<PsiFile, Object[]> stored = new WeakHashMap<>();
    return file -> {
      byte[] bytes;
      synchronized (stored) {
        Object[] entry = stored.get(file);
        long stamp = file.getModificationStamp();
        if (entry == null || (Long)entry[0] != stamp) {
          entry = new Object[]{stamp, write(externalizer, calculator.apply(file))};
          stored.put(file, entry);
        }
        bytes = (byte[])entry[1];
      }
      try {
        return externalizer.read(new DataInputStream(new ByteArrayInputStream(bytes)));
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    };
  }

  private static <Data> byte[] write(DataExternalizer<Data> externalizer, Data data) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      externalizer.save(new DataOutputStream(bytes), data);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return bytes.toByteArray();
  }
}
