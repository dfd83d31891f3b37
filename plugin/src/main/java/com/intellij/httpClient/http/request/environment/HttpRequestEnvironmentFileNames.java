package com.intellij.httpClient.http.request.environment;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names of environment files: shared ones ({@link #ENV_FILE_NAMES}) and private ones
 * ({@link #ENV_PRIVATE_FILE_NAMES}), whose values win over the shared ones and which alone may hold
 * SSL settings. The first name of each is the one given to new files.
 */
public final class HttpRequestEnvironmentFileNames {
  public static final String[] ENV_FILE_NAMES = {"http-client.env.json"};
  public static final String[] ENV_PRIVATE_FILE_NAMES = {"http-client.private.env.json"};

  private HttpRequestEnvironmentFileNames() { }

  public static boolean isPrivateEnvFile(@NotNull String fileName) {
    return List.of(ENV_PRIVATE_FILE_NAMES).contains(fileName);
  }

  public static boolean isHttpRequestEnvFile(@Nullable VirtualFile file) {
    if (file == null || file.isDirectory()) return false;
    String name = file.getName();
    return List.of(ENV_FILE_NAMES).contains(name) || isPrivateEnvFile(name);
  }
}
