/*
 * parse splits a file name into base name, md5 and extension, and the getters read those parts
 * back from immutable fields.
 */
package com.ralritia.library.network.models;

import com.ralritia.library.network.Constants;

/**
 * A file name split into its parts: "app_MD5HKJCMD5_6122c6b7.js" has the real file name "app",
 * the md5 "6122c6b7" and the extension ".js". A name without the separator has no md5.
 */
public class FileNameNode {
    private final String wholeFileName;
    private final String realFileName;
    private final String md5;
    private final String extension;

    private FileNameNode(String wholeFileName, String realFileName, String md5, String extension) {
        this.wholeFileName = wholeFileName;
        this.realFileName = realFileName;
        this.md5 = md5;
        this.extension = extension;
    }

    public static FileNameNode parse(String fileName) {
        String separator = Constants.TAG_NETWORK_FILE_NAME_SEPARATOR_KEY;
        int dotIndex = fileName.lastIndexOf(Constants.SYMBOL_DOT);
        int md5Index = fileName.indexOf(separator);
        // The extension starts at the last dot symbol only when that dot lies past index 0 and
        // after the separator's start; a leading dot or no dot gives "" and leaves the whole name
        // intact.
        String extension = dotIndex > 0 && dotIndex > md5Index ? fileName.substring(dotIndex) : "";
        String name = fileName.substring(0, fileName.length() - extension.length());
        // A separator found at index 0 counts as none. With the separator at index 3 and the dot
        // at index 20, realFileName is chars 0–2 and md5 runs from 3 plus the separator length up
        // to 19.
        if (md5Index > 0) {
            return new FileNameNode(fileName, name.substring(0, md5Index), name.substring(md5Index + separator.length()), extension);
        }
        return new FileNameNode(fileName, name, "", extension);
    }

    public String getWholeFileName() {
        return wholeFileName;
    }

    public String getRealFileName() {
        return realFileName;
    }

    public String getMd5() {
        return md5;
    }

    public String getExtension() {
        return extension;
    }

    public String getFileNameWithoutExtension() {
        return wholeFileName.substring(0, wholeFileName.length() - extension.length());
    }
}
