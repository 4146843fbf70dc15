/*
 * Empty abstract base type with no members, so only its subclasses can be instantiated.
 */
package com.bramerel.map.auth;

public abstract class AuthSession {
}
