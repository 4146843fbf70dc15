/*
 * Names two products, a core SDK and a UI SDK.
 */
package com.bramerel.map.auth.user

enum class Product {
  CORE_SDK,
  UI_SDK
}
