/*
 * Holds app-wide static values: a log tag, a JSON authenticator description, and a formatting
 * wrapper around Android debug logging. The fields are public, static and non-final, so any code
 * can reassign them.
 */
package com.zalrevik;

import android.util.Log;

public class Global {
    /**
     * Used as the tag of every message written through Global.Log.
     */
    public static String LOG_TAG = "RNFido";

    /**
     * A JSON object describing one authenticator. It holds an aaid, an assertion scheme,
     * attestation type codes, two PNG display formats, a base64 data-URI icon, supported protocol
     * versions, user-verification details, protection and algorithm codes, and base64 attestation
     * root certificates. Each "\\/" in the Java source yields "\/" in the string, a JSON escape
     * that parsers read as "/". The value is only a string, and nothing here parses or checks it.
     */
    public static String FINGERPRINT_REQUEST_JSON = "{\n" +
                "  \"aaid\": \"D409#0102\",\n" +
                "  \"assertionScheme\": \"UAFV1TLV\",\n" +
                "  \"attestationTypes\": [\n" +
                "    15879,\n" +
                "    15880\n" +
                "  ],\n" +
                "  \"tcDisplayPNGCharacteristics\": [\n" +
                "    {\n" +
                "      \"colorType\": 2,\n" +
                "      \"width\": 320,\n" +
                "      \"height\": 240,\n" +
                "      \"filter\": 0,\n" +
                "      \"interlace\": 0,\n" +
                "      \"bitDepth\": 16,\n" +
                "      \"compression\": 0\n" +
                "    },\n" +
                "    {\n" +
                "      \"colorType\": 2,\n" +
                "      \"width\": 640,\n" +
                "      \"height\": 480,\n" +
                "      \"filter\": 0,\n" +
                "      \"interlace\": 0,\n" +
                "      \"bitDepth\": 16,\n" +
                "      \"compression\": 0\n" +
                "    }\n" +
                "  ],\n" +
                "  \"description\": \"Daon Fingerprint Authenticator - Android\",\n" +
                "  \"name\": \"Daon Fingerprint Authenticator - Android\",\n" +
                "  \"icon\": \"data:image\\/png;base64,iVBORw0KGgoAAAANSUhEUgAAAFAAAABQCAYAAACOEfKtAAAABmJLR0QA\\/wD\\/AP+gvaeTAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAB3RJTUUH4AYKESAfPwVE9gAADOZJREFUeNrtm3eUVdUVxn\\/D0ATm0KQOoEZRQEBRUY8FQyyxJtZEwI6KxBQrFoxRE40Nu5GogRgLFjBYQEQRFOVq7B0LwqAgHeZSFZjJH+83epfLtZK1QnnEu9d6a87cufe+e7\\/z7f3tvc8ZyC233HLLLbfccsstt9xyyy233HLLLbfcfihWUgwPkSaUAu2AHYCuQDnQDGjgKSuBxcAs4H3gHaAiRNb8YAFME+oD3YH9gR5AF6AJMAeYB1QKXDVQDwhAC6Ctxz8A3gKeBd4MkeU\\/CABl285Af+BIoBR4AXgReBN4G1gYItXfc21jGdoD2AvoLbiPA0OB5Puu+78BME3oDJwJ\\/AyYDTwNPAV8BDQHOgHbAq2BxsBmPuMqIAUeCZGXvVcDoDNwkCyeCZwZIumGfKfaGwi4tsAJwPHAZ8Ag4DlBOwK42Pi3VjC\\/NObN14U3A8qARt7vGKCfLjwauAMoDZE0TYjAnsDIEJmxyQOYJrQDhgA\\/B+4C\\/gDUAk4FTlMsngH+BCTA1P9CHKYBy4Bfe49hujBAR+ByoHeacFaIfLLJunCasCUwXJBuBp4ADgBOB1oK3MMqa9uMCrf7jgqvABYBXwDvGSe\\/0IV\\/oRsvBe6WkfsB5wJrgBNDZOomB6DgDQW2As4AJgO\\/Ai5VMP4cIq+kCXsBfYFDTV9mAB+aslTq1mVAK9nVGZgLPAmMCJHJacLOwIUCdyNwnZMxFFgO9F9fIJasR7e9V0D2EYDbBGBgiIxLE3oDFwG9ZOIoYGKIVKQJtWRgY59xCbAoRKrShM1V4CMNC68CV4fIs2nCvsCdwAJgIDAdmCAT+60Pdy5ZD+C1lQVdgLNUxxt0y8Emwf2BY4EKBWCKDNsd6Alsac7XyNsuE5TpwGvAK953J9ndRde9SxW\\/0lzxbNOk24GFqvRnxQ7gEcADwG+Av+tqrYCTBex24DBBHhIilWnCKcBlnve66jrDl66WiR10y92NhyNk2+fG1EvNJwcI\\/nDFah9j5HDgthC5uNgB3NwK4y3gl8B5qmWiOu4DXAs8BqwIkeo0oY\\/J9YuycZWiErxtpXljbQGsAaWO9xojcy9RkAYD3WT3g8Ct5p99gT4h8nrRAWiF0Q34JESWm6vdau73IXCNrjZAETgHmB0i13h9GxV6P4Wile631s987\\/Osnzoq8DnAvSEyKE3YXiVeYPgo17UvAe6RsWuA00Pkq3Xx3rXWIfl2AR4BultynQZMDpFngFMM+NcJ3lDgaKAiTShJEw5TRO6QeU8C58uYvsDvgIeMibd4bg\\/zyzN0e0LkfeCPsnSgjH7CnLM5cL9VS++iYmCasJl53o7Gt2MF7WTd8A7BvdUAf7Bpx6O629HAu\\/7+DFBXxd7cGDglRL5MExr58kcCuwFjgctCZJnPsZWKfZwxeBDwqTF5nF4wwrKwf4hUFgsDu\\/tS42TJAOCZEHlDoCpkyz7Wwb8XrDONj3f70i\\/Itie81yPASN0a3W+KjBpieTg4TShLE2oD11sa3mljYrAx8QngRGBr6++DjJlF48L7ea+xwOEy56E0YU\\/gxzKwTDBvDZHhwAW+4E+Avwrca55\\/r8fLvdcIv+cIGXWtoPQyJbrKv0+2rt7W7+zohD0MrPb6p4yn+xcFgCa9PYBJBvk9Mh2WfsB44CVftB4wIk04ADjK1OVjg3wNE481xrXWtfsCh6YJ7XXvm4E+uuNik\\/Gfemykin2mIeGfXv+5Sh1V8wlAD0PPRmdge9V1sg3Rbr5oe+PhKKuK43WfpbLvXeAvis2xgniFDHxc1lxtk+Fh056DZdvZMuhCc80XBbK+AnSM7HtUcLdzIjsBP\\/L8zn42OoDdFYo3faA1wMsmvW2Aic58W1m6r4o9CmhqGjJcNz3RhPhtGbufQPU19l1gfB1tQn5iBqh2wIHA8+aLUaDqKW6vmN70NC7WNHY3OoBdbcO\\/7Ux\\/as+vKzA9RGYCu1qzJuZ6k83lTtPVh8qa8022B1qFHGL687WKeqHu2R\\/4m6Ce5c9xAv66998jRBbbvekRIl9YCm5hkj8V2L4YAGwHzPNhWwNzQqTKB7w7TSixI\\/OWFUaXDDMOVWnrWLG8LJsGmPj2EcBhsm+i4eE887rRgtzGa3exTTYN6JAmlBkqyn2OqUCbEPnafLRdMQDYzMCNMXCJ4\\/tNK5r6UhW6cUuFYxtZ+poi1E1W9pJpw0w3DlFRz1NRn3dC9pD15U7Km0BDa+bXnMyOflcrn2M20Frhq\\/TZNzqADWQWtt5XWhWsDZG1glomsE1k2wIL\\/oYq5GemJhNtx1ea2rQUnHsNE4fo8rMVg7dMT1oCn9hDbCYD69rVeVKhWUlhta+lz7Eq07DdqC39kkxF8804TXhAJjyeOV7LT4lBHKBeiLyrq5Em1BPY+ipyL5P0CSr7NJnXLkRWpwnTdMVZfsqNgfOALUPkUeMgacI8J669LbKlxQDgCl8W4KvMrDbRhSrtCrc22Ffrygs9r0uaMN\\/SbKpMa5Zh0knGuBmqZm3b+eVePwtobldnoa66UMa3NPb1yHS463jvOzMJ+kZ14cXfaTs1yRzf0t7dIhVvoeds47ElvkwnxeRwXbq+rjZL8Jq7UtdMgOYCTVycX5D5\\/hQoC5HVsqupbL7Zzs3ymv5iiMy0+bDRAZztTDfTbTrY2poDdDIOLvblV8qetrLrHcdfG5NaCGq1oCzg2yXNxSp3Iyehoeek31l8yo4b2gordRJWmac2YB3ZugBwqkX6rgLYSiC+tI5FkWjpCy\\/0+DLHTRwv8cVWCGgDjyMjl\\/HtNo8V\\/mzgpNTzvK8Vj5pxPcPKaserM+OiAfAN2dZaZpQap1Zm7r82IyBVnlPt8RKPVTmuzoyrMuJU5d9KTFkecwKqMs9S\\/T0CV525LjsuGgCn21562sA+125HUxmJbrfEuFTquLYMWi4jNpMtdf18H5sAVodIAlwSIksVhTUZUVzruNTjtTPj0sx4ndj\\/rMJWHS+lCXWAvYF3QuSrNGFruzNkVDRV\\/Zbpui0Eu8wYmTouFdggICsMAVWOyexeaJjJQ2tcFsFPdf+6nlNXwFcVEwOxmXm5AN6XJuxm5\\/hR1yl2BJ4PkaoQmRgir1pNdKawTa2dQb5GdatkcnuPzVdsFgOL0oTBacKdfn2LTCXUGEhNXYJK3zQjQo2cnMqiAtCYMs\\/1iLmWYjNseh6t6z6XJmyfJt90greTER8IZmq51yaTFG\\/lsTmCOc\\/YurOg1LB7keOmhofGMnyBglVmvKxh9KKiAjBEVofITbrn6daw9wjKycBzIVJh0\\/QEL9sR+MAmRCcrkU+sMm4xtna2dFthUj5bpm4lqFj7znO9pEWGrTW5Y2vddq6gLvWcomJgtrV\\/nKtvY209AYxME3axTf+vNKHcmndsmtCCwg6D5ylsrHwsRK73ZXey3t3CZsN0AdsamGnuWeP6tU2pPjSBry97OziRn\\/u3W5yI4hCR79g0ChuIXhS8QTJwtt2VCvt2Z+u+wyksvjelsGzZIU1oZIXQ06bsBNnaXpZ2VSw+1JUrgY9DZEmaMMA8b5Du\\/oHVzUwKe6pXy2iKkoEhMo3CxsmBNkcfNA72t\\/00zAWf\\/sDYEPlUl54iOAOB33q7noLwkUDOtCnQ2RZVDYDv2MTFPl+JZWOF13cCvhC8dW611sM9a4r12ygsXw6wJX+D4J5uEH\\/IrW3bueDTwW71e2lCUxV9jGnKrjJxjmycLPP2sFVfkiYMcYtIe5sH03yeblZCbBIAhsjyELnItKan8XAShQX13i7yXGVMusgEfLyLTs108YMUjZEU1pK7CGZHGTVBJu8pmF2dqLb+vVNN99nPp5sMgBkrsyV\\/hesWh8jCIXarB1HY53euTDpf5V6TAXaCsfQVATxQVx\\/jZJTaxd7T9CSxLbbEXmSZIWTKJgegu+XPB25yXeNGmXifPb6jKKztLrMUnK6QHKMbjlZte8nQQGFFb5LPvbfgVQvaJFm3s4r+UYh8RGGL74xNkYGEyHyDd3df6kLZdp1KfaOqvZdMTXXlUbb3T1MwxjgJnVxU6iVQo\\/zZ09Z9S1Of8TX\\/eGOeySYJYMau0xUbGRsTCovmO1DY0vEP88b+uvANgnKCDK6l+LwgU09ShZ82DfrS67cxYR6\\/gd5rwwAYIgtCZIkNgpsEoNzFooc9dgKFhfIrLbtqdlY9SGGnV0fToAMp7HgYYQzsB4wOkVkKSr8N8f8h6yuR\\/k9AzqSw\\/wW7NZ\\/x7UbzqygsQI0z\\/ekqoNsL0v2KwX2We2Nk8FeyD7erVW7Id6rFxrMHgOPs6bXXPYdY7p0q2yYJ5nxLsK1NpIeEyGwKux2OUZl\\/uJYm1PN\\/30gT9koTrkoTWvv7cLcLkyY0ThN62z7LLbfccsstt9xyyy233HLLLbfccsstt9xy26D2byDjNMnyJT6vAAAAAElFTkSuQmCC\",\n" +
                "  \"tcDisplayContentType\": \"image\\/png\",\n" +
                "  \"upv\": [\n" +
                "    {\n" +
                "      \"major\": 1,\n" +
                "      \"minor\": 0\n" +
                "    }\n" +
                "  ],\n" +
                "  \"userVerificationDetails\": [\n" +
                "    [\n" +
                "      {\n" +
                "        \"userVerification\": 2\n" +
                "      }\n" +
                "    ]\n" +
                "  ],\n" +
                "  \"attachmentHint\": 1,\n" +
                "  \"tcDisplay\": 15,\n" +
                "  \"isSecondFactorOnly\": false,\n" +
                "  \"authenticationAlgorithm\": 2,\n" +
                "  \"keyProtection\": 15,\n" +
                "  \"matcherProtection\": 7,\n" +
                "  \"attestationRootCertificates\": [\n" +
                "    \"MIICizCCAjKgAwIBAgIJAKIFntEOQ1tXMAoGCCqGSM49BAMCMIGYMQswCQYDVQQGEwJVUzETMBEGA1UECAwKQ2FsaWZvcm5pYTEWMBQGA1UEBwwNTW91bnRhaW4gVmlldzEVMBMGA1UECgwMR29vZ2xlLCBJbmMuMRAwDgYDVQQLDAdBbmRyb2lkMTMwMQYDVQQDDCpBbmRyb2lkIEtleXN0b3JlIFNvZnR3YXJlIEF0dGVzdGF0aW9uIFJvb3QwHhcNMTYwMTExMDA0MzUwWhcNMzYwMTA2MDA0MzUwWjCBmDELMAkGA1UEBhMCVVMxEzARBgNVBAgMCkNhbGlmb3JuaWExFjAUBgNVBAcMDU1vdW50YWluIFZpZXcxFTATBgNVBAoMDEdvb2dsZSwgSW5jLjEQMA4GA1UECwwHQW5kcm9pZDEzMDEGA1UEAwwqQW5kcm9pZCBLZXlzdG9yZSBTb2Z0d2FyZSBBdHRlc3RhdGlvbiBSb290MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE7l1ex+HA220Dpn7mthvsTWpdamguD\\/9\\/SQ59dx9EIm29sa\\/6FsvHrcV30lacqrewLVQBXT5DKyqO107sSHVBpKNjMGEwHQYDVR0OBBYEFMit6XdMRcOjzw0WEOR5QzohWjDPMB8GA1UdIwQYMBaAFMit6XdMRcOjzw0WEOR5QzohWjDPMA8GA1UdEwEB\\/wQFMAMBAf8wDgYDVR0PAQH\\/BAQDAgKEMAoGCCqGSM49BAMCA0cAMEQCIDUho++LNEYenNVg8x1YiSBq3KNlQfYNns6KGYxmSGB7AiBNC\\/NR2TB8fVvaNTQdqEcbY6WFZTytTySn502vQX3xvw==\"\n" +
                "  ],\n" +
                "  \"publicKeyAlgAndEncoding\": 257,\n" +
                "  \"authenticatorVersion\": 1\n" +
                "}";

    /**
     * Formats with String.format in the default locale and logs at debug level under LOG_TAG. A
     * message holding '%' must be passed as an argument, not as the format, because a format whose
     * specifiers do not match args throws an IllegalFormatException.
     */
    public static void Log(String format, Object...args){
       Log.d(LOG_TAG, String.format(format, args));
    }

}
