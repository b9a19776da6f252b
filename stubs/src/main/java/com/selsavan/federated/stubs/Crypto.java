package com.selsavan.federated.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the platform server's side of the agent's encryption: a fresh AES key per job,
 * wrapped with the RSA key of the agent's registered certificate; the check of the agent's
 * SHA1withRSA signature; and the Pusher service's HMAC-SHA256 channel signature. JCE only.
 */
final class Crypto {

    private Crypto() {
    }

    static SecretKey newAesKey() throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        return generator.generateKey();
    }

    /** The AES key encrypted with the agent's public key, base64 as the agent's byte[] fields read it. */
    static String wrapKey(SecretKey key, PublicKey agentKey) throws GeneralSecurityException {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, agentKey);
        return Base64.getEncoder().encodeToString(rsa.doFinal(key.getEncoded()));
    }

    /** AES/ECB/PKCS5 over the UTF-8 bytes, base64 without line breaks. */
    static String encrypt(String plain, SecretKey key) throws GeneralSecurityException {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(aes.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** The form of a Pusher event's data: gzip, then base64. */
    static String gzipBase64(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    static PublicKey publicKeyOf(byte[] certificateDer) throws GeneralSecurityException {
        return CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(certificateDer)).getPublicKey();
    }

    static boolean verify(String data, String signatureBase64, PublicKey key) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(signatureBase64));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    static String hmacHex(String secret, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
