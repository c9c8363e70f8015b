/*
 * Checks a servlet request's Authorization header against one configured user and password.
 * authenticate picks the scheme from authType and hands the header's remainder to checkBasic or
 * checkDigest; checkDigest relies on parseFields and md5Hex. On failure it writes the matching
 * challenge with a 401. No nonce or other state is kept between requests.
 */
package com.ys.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP authentication of the ACS (RFC 2617): BASIC, or DIGEST with qop "auth" and MD5.
 */
public class HttpAuthentication {
    private static final String REALM = "cwmp";

    /**
     * Returns true when the request carries the right credentials; otherwise answers 401 with the
     * challenge of authType and returns false.
     */
    public static boolean authenticate(String authName, String authPasswd, String authType,
            HttpServletRequest request, HttpServletResponse response) throws IOException {
        String header = request.getHeader("Authorization");
        // Only the exact string DIGEST selects Digest; any other authType, including null or
        // lowercase, means Basic.
        boolean digest = "DIGEST".equals(authType);
        boolean passed = false;
        if (header != null) {
            // The scheme word is matched case-insensitively; a header for the other scheme leaves
            // passed false and draws a challenge.
            if (digest && header.regionMatches(true, 0, "Digest ", 0, 7)) {
                passed = checkDigest(authName, authPasswd, request.getMethod(), header.substring(7));
            } else if (!digest && header.regionMatches(true, 0, "Basic ", 0, 6)) {
                passed = checkBasic(authName, authPasswd, header.substring(6).trim());
            }
        }
        if (!passed) {
            if (digest) {
                // Each challenge gets a fresh nonce: a random UUID with its dashes removed, 32 hex
                // characters.
                response.setHeader("WWW-Authenticate", "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\""
                        + UUID.randomUUID().toString().replace("-", "") + "\", algorithm=MD5");
            } else {
                response.setHeader("WWW-Authenticate", "Basic realm=\"" + REALM + "\"");
            }
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        }
        return passed;
    }

    private static boolean checkBasic(String authName, String authPasswd, String encoded) {
        String decoded;
        try {
            decoded = new String(java.util.Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // For user u and password p, the header must decode exactly to u:p; undecodable Base64 has
        // already failed above.
        return decoded.equals(authName + ":" + authPasswd);
    }

    private static boolean checkDigest(String authName, String authPasswd, String method, String fields) {
        Map<String, String> map = parseFields(fields);
        String response = map.get("response");
        // A missing response or nonce, or a different username, fails before any hashing.
        if (!authName.equals(map.get("username")) || response == null || map.get("nonce") == null) {
            return false;
        }
        // HA1 joins the user, the realm field the client sent and the password; HA2 joins the HTTP
        // method and the uri field, e.g. POST:/acs.
        String ha1 = md5Hex(authName + ":" + map.get("realm") + ":" + authPasswd);
        String ha2 = md5Hex(method + ":" + map.get("uri"));
        String expected;
        // With qop auth, the response also covers nonce, nc and cnonce; without qop, the older
        // form MD5(HA1:nonce:HA2) is used.
        if ("auth".equals(map.get("qop"))) {
            expected = md5Hex(ha1 + ":" + map.get("nonce") + ":" + map.get("nc") + ":" + map.get("cnonce")
                    + ":auth:" + ha2);
        } else {
            expected = md5Hex(ha1 + ":" + map.get("nonce") + ":" + ha2);
        }
        return expected.equals(response);
    }

    /**
     * Splits the comma-separated name=value (or name="value") pairs of a Digest header.
     */
    private static Map<String, String> parseFields(String fields) {
        Map<String, String> map = new HashMap<>();
        int i = 0;
        int length = fields.length();
        while (i < length) {
            // Skips the commas and spaces left after the previous pair.
            while (i < length && (fields.charAt(i) == ',' || fields.charAt(i) == ' ')) {
                i++;
            }
            int eq = fields.indexOf('=', i);
            // Parsing stops at the first stretch with no '=', and any tail is ignored.
            if (eq == -1) {
                break;
            }
            String name = fields.substring(i, eq).trim();
            i = eq + 1;
            String value;
            // A quoted value runs to the next quote, commas included, e.g. uri="/a,b" gives /a,b;
            // a missing closing quote takes the rest of the string.
            if (i < length && fields.charAt(i) == '"') {
                int end = fields.indexOf('"', i + 1);
                if (end == -1) {
                    end = length;
                }
                value = fields.substring(i + 1, end);
                i = end + 1;
            } else {
                // An unquoted value runs to the next comma and is trimmed, e.g. nc=00000001 gives
                // 00000001.
                int end = fields.indexOf(',', i);
                if (end == -1) {
                    end = length;
                }
                value = fields.substring(i, end).trim();
                i = end;
            }
            // A repeated name keeps its last value.
            map.put(name, value);
        }
        return map;
    }

    private static String md5Hex(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return HexUtils.cvtHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
