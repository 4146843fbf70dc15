package com.bramerel.positioning;

import javax.crypto.SecretKey;

/**
 * A flattener that encrypts each flattened log record with the given key.
 *
 * @see CryptoUtils
 */
public final class EncryptingFlattener extends com.elvishew.xlog.flattener.DefaultFlattener {

    // 日志写入前用于加密的密钥。
    public final SecretKey key;

    public EncryptingFlattener(SecretKey key) {
        super();
        this.key = key;
    }

    @Override
    public final CharSequence flatten(long timeMillis, int level, String tag, String message) {
        // The base flatten output is cast to String. Each record is encrypted on its own with the
        // same key.
        return CryptoUtils.encrypt((String) super.flatten(timeMillis, level, tag, message), this.key);
    }
}
