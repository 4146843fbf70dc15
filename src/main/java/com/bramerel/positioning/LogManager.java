/*
 * Sets up XLog to print to logcat and to a folder for each day under the app data directory, with
 * log lines encrypted. Each initLogger call makes a fresh AES-256 key. It stores that key, wrapped
 * with an RSA public key from resources, in a file named after the start time, and hands the raw
 * key to the flattener. ensureLogForToday runs the setup again once the current day's folder does
 * not exist. Both methods lock on the single instance.
 */
package com.bramerel.positioning;

import android.content.Context;

import java.io.File;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kotlin.io.FilesKt;

public final class LogManager {
    public static final LogManager instance;
    public static com.elvishew.xlog.Logger.Builder logger;

    /**
     * When the day changes, logs/<new date> does not exist yet, so a new folder, key and printer
     * are created; on the same day nothing happens.
     */
    public final synchronized void ensureLogForToday(Context context) {
        String today = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(System.currentTimeMillis());
        File file = new File(AppLogger.getDataDirPath(context) + "/logs/" + today);
        if (!file.exists()) {
            instance.initLogger(context);
        }

    }

    public final synchronized void initLogger(Context context) {
        try {
            // One millisecond value names both the wrapped key file and the log files from
            // EncryptedLogNamer, which ties each log file to its key.
            long ms = System.currentTimeMillis();
            String today = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(ms);
            com.elvishew.xlog.XLog.init();
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            SecretKey tempKey = keyGenerator.generateKey();
            PublicKey publicKey = CryptoUtils.loadPublicKey(context, R.string.public_key);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 3 is Cipher.WRAP_MODE, so wrap returns the AES key encrypted under the RSA
            // public key.
            cipher.init(3, publicKey);
            byte[] encryptedKey = cipher.wrap(tempKey);
            File encKeyName = new File(AppLogger.getDataDirPath(context) + "/logs/" + today + "/secret_key_" + ms + "_4log_encrypted.pem");
            if (!encKeyName.getParentFile().exists()) {
                // Creates both the logs directory and the date directory if they are missing.
                encKeyName.getParentFile().mkdirs();
            }

            if (!encKeyName.exists()) {
                encKeyName.createNewFile();
            }

            FilesKt.writeBytes(encKeyName, encryptedKey);
            // NeverBackupStrategy keeps writing to one file, and files not modified for 1728000000
            // ms (20 days) are removed.
            com.elvishew.xlog.printer.file.FilePrinter logConfiguration = (new com.elvishew.xlog.printer.file.FilePrinter.Builder(new File(AppLogger.getDataDirPath(context) + "/logs/" + today + "/").getPath())).fileNameGenerator(new EncryptedLogNamer(ms)).backupStrategy(new com.elvishew.xlog.printer.file.backup.NeverBackupStrategy()).cleanStrategy(new com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy(1728000000L)).flattener(new EncryptingFlattener(tempKey)).build();
            // An Integer.MIN_VALUE level lets every log level through; each call replaces the
            // static logger.
            logger = com.elvishew.xlog.XLog.printers(new com.elvishew.xlog.printer.AndroidPrinter(true), logConfiguration).tag("positioning").logLevel(Integer.MIN_VALUE);
        } catch (Throwable thrown) {
            // Failures reach the caller, including the RecordUploader constructor, with their
            // original type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Created eagerly when the class loads, so instance is never null.
        instance = new LogManager();
    }
}
