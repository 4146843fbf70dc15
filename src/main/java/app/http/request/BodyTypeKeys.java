/*
 * Builds one attribute key named BodyTypeAttributeKey when the class initializes, typed with a
 * TypeInfo that describes TypeInfo itself. getBodyTypeKey hands out that same instance on every
 * call.
 */
package app.http.request;

import app.reflect.TypeInfo;

import io.ktor.util.AttributeKey;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

public abstract class BodyTypeKeys {

    private static final AttributeKey bodyTypeKey;

    static {
        KClass typeClass = Reflection.getOrCreateKotlinClass(TypeInfo.class);
        // The KType stays null when it cannot be resolved.
        KType type = null;
        // Any Throwable from typeOf is caught, so class initialization still completes.
        try {
            type = Reflection.typeOf(TypeInfo.class);
        } catch (Throwable ignored) {}
        bodyTypeKey = new AttributeKey(
                "BodyTypeAttributeKey",
                new TypeInfo(typeClass, type)
        );
    }

    public static final AttributeKey getBodyTypeKey() {
        return bodyTypeKey;
    }
}
