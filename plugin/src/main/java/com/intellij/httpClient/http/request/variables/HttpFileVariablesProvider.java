package com.intellij.httpClient.http.request.variables;

import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable;
import com.intellij.httpClient.http.request.psi.HttpFileVariable;
import com.intellij.httpClient.http.request.psi.HttpFileVariableValue;
import com.intellij.httpClient.http.request.psi.HttpVariable;
import com.intellij.psi.PsiElement;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file variables (`@name = value`) of a request file as a variable source.
 */
public abstract class HttpFileVariablesProvider {
  /**
   * Resolves the variables written inside a file variable's value.
   */
  public interface ValueResolver {
    @NotNull String getVariableValue(@NotNull HttpVariable variable);

    @NotNull String getDynamicVariableValue(@NotNull HttpDynamicVariable variable);
  }

  /**
   * The value of the file variable, its `{{…}}` parts resolved through the resolver; null when the
   * file declares no such variable.
   */
  public abstract @Nullable String getValue(@NotNull String name, @NotNull ValueResolver resolver);

  /**
   * A provider for the same file that shares no resolution state with this one.
   */
  @Override
  public abstract @NotNull HttpFileVariablesProvider clone();

  public static final class Empty extends HttpFileVariablesProvider {
    public static final Empty INSTANCE = new Empty();

    private Empty() { }

    @Override
    public @Nullable String getValue(@NotNull String name, @NotNull ValueResolver resolver) {
      return null;
    }

    @Override
    public @NotNull HttpFileVariablesProvider clone() {
      return this;
    }
  }

  public static final class FileBased extends HttpFileVariablesProvider {
    private final @NotNull HttpRequestPsiFile myFile;
    /** Names whose values this thread is resolving now. */
    private final ThreadLocal<Set<String>> myResolving = ThreadLocal.withInitial(HashSet::new);

    public FileBased(@NotNull HttpRequestPsiFile file) {
      myFile = file;
    }

    /**
     * The first declaration of the name counts. Inside its own value (`@host = {{host}}/api`, or a
     * cycle through other file variables) the name is not a file variable, so the other sources
     * give its value.
     */
    @Override
    public @Nullable String getValue(@NotNull String name, @NotNull ValueResolver resolver) {
      Set<String> resolving = myResolving.get();
      if (!resolving.add(name)) return null;
      try {
        List<HttpFileVariable> declarations = HttpClientFileVariableStorage.findVariableIn(myFile, name);
        if (declarations.isEmpty()) return null;
        HttpFileVariableValue value = declarations.get(0).getFileVariableValue();
        if (value == null) return "";
        StringBuilder builder = new StringBuilder();
        for (PsiElement child = value.getFirstChild(); child != null; child = child.getNextSibling()) {
          if (child instanceof HttpDynamicVariable dynamicVariable) {
            builder.append(resolver.getDynamicVariableValue(dynamicVariable));
          }
          else if (child instanceof HttpVariable variable) {
            builder.append(resolver.getVariableValue(variable));
          }
          else {
            builder.append(child.getText());
          }
        }
        return builder.toString();
      }
      finally {
        resolving.remove(name);
      }
    }

    @Override
    public @NotNull HttpFileVariablesProvider clone() {
      return new FileBased(myFile);
    }
  }
}
