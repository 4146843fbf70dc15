// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. A step applied to each builder the SDK makes (its HTTP client).
package org.forgerock.android.auth;

public interface BuildStep<T> {
    void build(T builder);
}
