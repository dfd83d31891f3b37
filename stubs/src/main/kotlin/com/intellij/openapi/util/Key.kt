// Stand-in for the host IDE API: typed keys and user-data holders.
package com.intellij.openapi.util

import java.util.concurrent.ConcurrentHashMap

class Key<T>(private val name: String) {
  override fun toString(): String = name

  fun get(holder: UserDataHolder?): T? = holder?.getUserData(this)

  fun set(holder: UserDataHolder?, value: T?) {
    holder?.putUserData(this, value)
  }

  companion object {
    @JvmStatic
    fun <T> create(name: String): Key<T> = Key(name)
  }
}

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
  fun <T> putUserData(key: Key<T>, value: T?)
}

interface UserDataHolderEx : UserDataHolder {
  fun <T> putUserDataIfAbsent(key: Key<T>, value: T): T
}

open class UserDataHolderBase : UserDataHolderEx {
  private val data = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = data[key] as T?

  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) data.remove(key) else data[key] = value
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T> putUserDataIfAbsent(key: Key<T>, value: T): T = data.putIfAbsent(key, value as Any) as T? ?: value
}
