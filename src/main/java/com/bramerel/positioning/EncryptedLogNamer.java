/*
 * Names xLog output files for one session. The name depends only on sessionId, so every call gives
 * the same file, e.g. sessionId 42 gives "Log_42_encrypted.log".
 */
package com.bramerel.positioning;

public final class EncryptedLogNamer implements com.elvishew.xlog.printer.file.naming.FileNameGenerator {
    public final long sessionId;

    public EncryptedLogNamer(long sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public final String generateFileName(int fileIndex, long timestamp) {
        StringBuilder sb = new StringBuilder();
        sb.append("Log_")
                .append(sessionId)
                .append("_encrypted");
        sb.append(".log");
        return sb.toString();
    }

    @Override
    public final boolean isFileNameChangeable() {
        // Returning true makes the printer ask for the name again, but with a fixed sessionId the
        // answer never changes.
        return true;
    }
}
