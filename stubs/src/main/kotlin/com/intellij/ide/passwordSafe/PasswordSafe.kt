// Stand-in for the host IDE API: the password safe. Passwords are kept in memory and, as stored application state, in
// the project's .idea/workspace.xml; nothing here prints them.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.service

@State(name = "PasswordSafe")
class PasswordSafe : PersistentStateComponent<PasswordSafe.Passwords> {
  class Passwords {
    var passwords: MutableMap<String, String> = LinkedHashMap()
  }

  private var passwords = Passwords()

  override fun getState(): Passwords = passwords

  override fun loadState(state: Passwords) {
    passwords = state
  }

  fun getPassword(attributes: CredentialAttributes): String? = passwords.passwords[attributes.serviceName]

  fun setPassword(attributes: CredentialAttributes, password: String?) {
    if (password == null) passwords.passwords.remove(attributes.serviceName) else passwords.passwords[attributes.serviceName] = password
  }

  companion object {
    @JvmStatic
    val instance: PasswordSafe
      get() = service()
  }
}
