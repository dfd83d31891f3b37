// Stand-in for the host IDE API: the key a password is kept under in the password safe.
package com.intellij.credentialStore

data class CredentialAttributes(val serviceName: String)
