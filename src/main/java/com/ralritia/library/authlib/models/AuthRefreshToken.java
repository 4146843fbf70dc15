/*
 * Plain mutable holder for refresh-token details, with one getter and one setter per field and no
 * bridge export or validation.
 */
package com.ralritia.library.authlib.models;

public class AuthRefreshToken {
    private int auth_level;
    private String tokenName;
    private String sub;
    private String subname;
    private String token_type;
    /**
     * Stored as text; nothing here parses it or compares it with expires_in.
     */
    private String exp;
    /**
     * A long kept apart from exp; setting one does not update the other.
     */
    private long expires_in;

    /**
     * Argument order differs from field order: sub and subname come first, then auth_level, so
     * positional callers must follow this signature.
     */
    public AuthRefreshToken(String sub, String subname, int auth_level, String tokenName, String token_type, String exp, long expires_in) {
        this.sub = sub;
        this.subname = subname;
        this.auth_level = auth_level;
        this.tokenName = tokenName;
        this.token_type = token_type;
        this.exp = exp;
        this.expires_in = expires_in;
    }

    public int getAuth_level() {
        return auth_level;
    }

    public String getExp() {
        return exp;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getSub() {
        return sub;
    }

    /**
     * getSubName and setSubName read and write the lower-case field subname.
     */
    public String getSubName() {
        return subname;
    }

    public String getTokenName() {
        return tokenName;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setAuth_level(int auth_level) {
        this.auth_level = auth_level;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public void setSubName(String subname) {
        this.subname = subname;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

}
