/*
 * Hashing, signing and encoding helpers for requests, plus parse() for the server's JSON answer.
 * buildSignedQuery turns a map into a sorted query string that ends in a SHA-256 sign, and
 * requestSignature computes an HMAC-SHA1 over three request fields. Each helper catches its own
 * errors and returns "" or null instead of throwing.
 */
package cn.com.dorrario.android.utilities;

import cn.com.dorrario.android.obj.RequestParams;
import cn.com.dorrario.android.obj.FingerprintResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    /**
     * The digits are lowercase, so every hex result here is already lowercase and the later
     * toLowerCase calls change nothing.
     */
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    public static String md5Hex(String src) {
        // Null or empty input gives "" without hashing, and any later failure also gives "", so
        // callers cannot tell the two cases apart.
        if (src == null || src.equalsIgnoreCase("")) {
            return "";
        }
        try {
            MessageDigest l_digest = MessageDigest.getInstance("MD5");
            l_digest.update(src.getBytes("utf-8"));
            return toShortHex(l_digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String toShortHex(byte[] digest) {
        int l = digest.length;
        StringBuilder out = new StringBuilder(2 * l);
        for (int i = 0; i < l; i++) {
            // The & 0x0f drops sign extension: byte 0xF0 is -16, -16 >> 4 is -1, and -1 & 0x0f is
            // 15, which gives 'f'.
            out.append(HEX_DIGITS[(digest[i] >> 4) & 0x0f]);
            out.append(HEX_DIGITS[digest[i] & 0x0f]);
        }

        // Keeps the first 16 hex characters, which is the first 8 bytes. A 16-byte MD5 digest
        // gives 32 characters, so md5Hex returns 16.
        return out.toString().substring(0, 16);
    }

    private static String digestHex(String src, String algorithm) {
        try {
            byte[] bytes = src.getBytes("utf-8");
            MessageDigest messageDigest = null;
            if (algorithm == null || algorithm.equals("")) {
                // A null or empty algorithm falls back to SHA-256. A null src throws inside the
                // try and ends as a logged "" result.
                algorithm = "SHA-256";
            }
            messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(bytes);
            return ResponseParser.bytesToHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            Logger.error("SHA256Hex Generate Error -> NoSuchAlgorithm");
        } catch (Exception e) {
            Logger.error("SHA256Hex Generate Error -> " + e.getMessage());
        }
        return "";
    }

    private static String bytesToHexString(byte[] bytes) {
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF gives 0..255. toHexString drops the leading zero, so 0x0a becomes
            // "a", and the pad below turns it into "0a" to keep two characters per byte.
            String strByte = Integer.toHexString(bytes[i] & 0xFF);
            if (strByte.length() == 1) {
                hex += "0";
            }
            hex = hex + strByte;
        }
        return hex;
    }

    /**
     * byte 转 HEX
     */
    private static String byteToHex(byte b) {
        char[] chars = new char[2];
        chars[0] = HEX_DIGITS[(b >>> 4) & 0xf];
        chars[1] = HEX_DIGITS[b & 0xf];
        return new String(chars);
    }

    private static String hmacSha1Hex(String secret, String content) {
        try {
            //转换秘钥
            byte[] keyBytes = secret.getBytes("utf-8");
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes,
                    HMAC_SHA1_ALGORITHM);
            //初始化MAC
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);
            //MAC签名，转换成hex格式
            byte[] rawHmac = mac.doFinal(content.getBytes("utf-8"));
            StringBuilder hexHmac = new StringBuilder();
            for (byte b : rawHmac) {
                hexHmac.append(byteToHex(b));
            }
            return hexHmac.toString();
        } catch (Exception e) {
            Logger.error("HMACSHA1HEX Generate Error -> " + e.getMessage());
            return "";
        }
    }

    /**
     * 构建待签名字符串（含sign）
     */
    public static String buildSignedQuery(Map dataMap) {
        StringBuilder sb = new StringBuilder();
        try {
            // TreeSet sorts the keys in natural order, so the query is the same whatever order the
            // map holds. The keys must be Strings; a non-String or null key ends in the catch,
            // which returns "" with no sign.
            TreeSet keys = new TreeSet(dataMap.keySet());
            for (Object key : keys) {
                String value = "";
                if (dataMap.get(key) != null) {
                    value = (String) dataMap.get(key);
                }
                // Keys are encoded as they are, but values are encoded and then upper-cased,
                // escapes included. For example, {a=1, b="x y"} gives a=1&b=X%20Y.
                sb.append(urlEncode((String) key)).append("=")
                        .append(urlEncode(value).toUpperCase()).append("&");
            }

        } catch (Exception e) {
            Logger.error("Generate PackageStr Failed");
            return "";
        }
        String str = sb.toString();
        if (str.endsWith("&")) {
            str = str.substring(0, str.length() - 1);
        }
        // The sign is SHA-256 over the joined pairs without the trailing &. For the example above
        // it hashes "a=1&b=X%20Y", and the result ends in "&sign=" plus 64 hex characters. An
        // empty map gives just "sign=..." with no leading &.
        String sign = ResponseParser.digestHex(str, "SHA-256").toLowerCase();

        if (str.length() > 0) {
            str += "&";
        }
        str += "sign=" + sign;
        return str;
    }

    // 根据参数，生成签名。
    public static String requestSignature(String secret,
            RequestParams payload) {
        try {
            // Keys are written in alphabetical order and nonceStr is left out. A null field makes
            // URLEncoder throw, and the catch turns that into a null return, while failures inside
            // hmacSha1Hex return "" instead.
            String str = "packageStr=" +
                    urlEncode(payload.getPackageStr()) +
                    "&partnerCode=" +
                    urlEncode(payload.getPartnerCode()) +
                    "&platform=" +
                    urlEncode(payload.getPlatform());
            return ResponseParser.hmacSha1Hex(secret, str).toLowerCase();
        } catch (Exception e) {
            Logger.error("Request Signature Generate Failed");
        }
        return null;
    }

    public static FingerprintResponse parse(JSONObject jObj) {
        try {
            // getString throws JSONException for a missing key, so any absent field gives null.
            // Only JSONException is caught, so a non-numeric expiration throws
            // NumberFormatException out of this method.
            String deviceId = jObj.getString("deviceId");
            String expiration = jObj.getString("expiration");
            String signature = jObj.getString("signature");
            String traceId = jObj.getString("traceId");
            return new FingerprintResponse(deviceId, Long.parseLong(expiration),
                    traceId, deviceId);
        } catch (JSONException e) {
            Logger.error("JSON_TO_UD Catch JSONException");
            return null;
        }

    }

    private static String urlEncode(String src) {
        try {
            // URLEncoder does form encoding. The replacements turn + into %20 and restore ! ' ( )
            // ~, so "a b!" becomes "a%20b!", while a literal + was already encoded as %2B and is
            // left alone.
            return URLEncoder.encode(src, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException ignore) {
        }
        return src;
    }
}
