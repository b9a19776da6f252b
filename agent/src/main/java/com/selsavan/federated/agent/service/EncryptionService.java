/*
 * Holds the agent's RSA private key and certificate and uses them to unwrap AES keys, decrypt
 * Base64 data and sign strings. initialize must run first: it reads two passwords from environment
 * variables, loads the JKS keystore, and checks that the certificate's public key matches the
 * private key. When that fails and generation is enabled, it instead creates a 2048-bit RSA pair
 * with a self-signed certificate, writes a new keystore file and uses those. The decrypt methods
 * chain together: getAESCipher unwraps a key through decryptSecretKey, and the returned cipher
 * feeds decryptData.
 */
package com.selsavan.federated.agent.service;

import com.selsavan.federated.agent.exception.EncryptionException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class EncryptionService {
  /**
   * These are names of environment variables, not properties, and initialize reads them for the
   * keystore and private key passwords.
   */
  private static final String DOMO_KEYSTORE_PASSWORD_PROP = "DOMO_FEDERATED_KEYSTORE_PASSWORD";
  private static final String DOMO_PRIVATE_KEY_PASSWORD_PROP =
      "DOMO_FEDERATED_PRIVATE_KEY_PASSWORD";
  private static final String KEYSTORE_TYPE = "JKS";
  /**
   * Used only to sign the generated certificate; getDataSignature names its own algorithm.
   */
  private static final String SIGNATURE_ALGORITHM = "SHA256WithRSA";

  private String keystoreFile;
  private String privateKeyAlias;
  private String certificateAlias;
  private boolean generateCertificate;
  /**
   * Both stay null until initialize succeeds, and the methods below depend on them being set.
   */
  private Certificate certificate;
  private PrivateKey privateKey;

  public EncryptionService(
      @Value("${domo.federated.keystore.file}") String keyStoreFile,
      @Value("${domo.federated.privatekey.alias}") String privateKeyAlias,
      @Value("${domo.federated.certificate.alias}") String certificateAlias,
      @Value("${domo.federated.generate.certificate}") boolean generateCertificate) {

    this.keystoreFile = keyStoreFile;
    this.privateKeyAlias = privateKeyAlias;
    this.certificateAlias = certificateAlias;
    this.generateCertificate = generateCertificate;
  }

  public byte[] getCertificate() throws EncryptionException {
    try {
      // Returns the certificate's encoded form, which registration sends to the server.
      return certificate.getEncoded();
    } catch (CertificateEncodingException e) {
      throw new EncryptionException("Could not get the encryption certificate.", e);
    }
  }

  public Cipher getAESCipher(byte[] encryptedKey) throws EncryptionException {
    // A null key yields a null cipher rather than an error.
    if (encryptedKey == null) return null;

    try {
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      // After unwrapping, the key must be a valid AES length of 16, 24 or 32 bytes, or init throws
      // InvalidKeyException.
      cipher.init(Cipher.DECRYPT_MODE, decryptSecretKey(encryptedKey));

      return cipher;
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw new EncryptionException("Issue getting cipher for decryption.", e);
    } catch (InvalidKeyException e) {
      throw new EncryptionException("Key used for decryption is invalid.", e);
    }
  }

  /**
   * RSA-decrypts the wrapped key with the private key and treats every resulting byte as AES key
   * material; with a 2048-bit key the input is 256 bytes. Calls are serialized on this instance.
   */
  public synchronized SecretKey decryptSecretKey(byte[] encryptedKey) throws EncryptionException {
    if (encryptedKey == null) return null;

    try {
      Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
      byte[] decryptedKey = rsaCipher.doFinal(encryptedKey);

      return new SecretKeySpec(decryptedKey, 0, decryptedKey.length, "AES");
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw new EncryptionException(
          "Could not instantiate cipher for secret key decryption.", e);
    } catch (InvalidKeyException e) {
      throw new EncryptionException("Key used for secret key decryption is invalid");
    } catch (IllegalBlockSizeException | BadPaddingException e) {
      throw new EncryptionException("Could not decrypt the secret key.", e);
    }
  }

  /**
   * Decodes the Base64 text, decrypts it with the given ready cipher, and reads the bytes as
   * UTF-8; doFinal leaves the cipher reset, so the same cipher can decrypt further values.
   */
  public String decryptData(final String encryptedData, Cipher cipher)
      throws EncryptionException {
    if (encryptedData == null) return null;

    try {
      return new String(
          cipher.doFinal(Base64.getDecoder().decode(encryptedData)), StandardCharsets.UTF_8);
    } catch (IllegalBlockSizeException | BadPaddingException e) {
      throw new EncryptionException("Could not decrypt the data", e);
    }
  }

  public String decryptData(final String encryptedData, final SecretKey secretKey)
      throws EncryptionException {
    // Null passes through as null, as in the other decrypt methods.
    if (encryptedData == null) return null;

    try {
      // Unlike the other overload, this one builds and keys a fresh cipher on each call.
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, secretKey);

      return new String(
          cipher.doFinal(Base64.getDecoder().decode(encryptedData)), StandardCharsets.UTF_8);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw new EncryptionException("Could not instantiate cipher for decryption.", e);
    } catch (InvalidKeyException e) {
      throw new EncryptionException("Key used for decryption is invalid");
    } catch (IllegalBlockSizeException | BadPaddingException e) {
      throw new EncryptionException("Could not decrypt the data", e);
    }
  }

  public String getDataSignature(String data) throws EncryptionException {
    if (data == null) return null;

    try {
      // Signs with SHA1WithRSA over the string's bytes in the platform's default charset; a
      // 2048-bit key gives 256 signature bytes, which encode to 344 Base64 characters.
      Signature sig = Signature.getInstance("SHA1WithRSA");
      sig.initSign(privateKey);
      sig.update(data.getBytes());
      byte[] signedData = sig.sign();

      return Base64.getEncoder().encodeToString(signedData);
    } catch (NoSuchAlgorithmException e) {
      throw new EncryptionException("Could not instantiate cipher for decryption.", e);
    } catch (InvalidKeyException e) {
      throw new EncryptionException("Key used for decryption is invalid");
    } catch (SignatureException e) {
      throw new EncryptionException("Could not decrypt the data", e);
    }
  }

  public void initialize() throws EncryptionException {
    try {
      String keystorePasswordString = System.getenv(DOMO_KEYSTORE_PASSWORD_PROP);
      String privateKeyPasswordString = System.getenv(DOMO_PRIVATE_KEY_PASSWORD_PROP);

      // Only a missing variable is rejected; an empty one passes and is used as the password.
      if (keystorePasswordString == null) {
        throw new EncryptionException(
            "DOMO_FEDERATED_KEYSTORE_PASSWORD must be set as an environment variable.");
      }

      if (privateKeyPasswordString == null) {
        throw new EncryptionException(
            "DOMO_FEDERATED_PRIVATE_KEY_PASSWORD must be set as an environment variable.");
      }

      PrivateKey privateKey;

      char[] keystorePassword = System.getenv(DOMO_KEYSTORE_PASSWORD_PROP).toCharArray();
      char[] privateKeyPassword = System.getenv(DOMO_PRIVATE_KEY_PASSWORD_PROP).toCharArray();
      KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);

      // Any failure in this block goes to the catch below: a missing file, a wrong password, an
      // absent alias, a key that is not an RSA CRT key, or a mismatch.
      try {
        try (FileInputStream keystoreInput = new FileInputStream(keystoreFile)) {
          keyStore.load(keystoreInput, keystorePassword);
        }
        // This is a local copy; the field is set only after the key check passes, so a mismatched
        // certificate is never stored.
        Certificate certificate = keyStore.getCertificate(certificateAlias);
        privateKey = (PrivateKey) keyStore.getKey(privateKeyAlias, privateKeyPassword);

        if (certificate == null || privateKey == null) {
          throw new RuntimeException(
              "Certificate or private key cannot be found at provided alias.");
        }

        //
        // Ensure the certificate matches the private key.
        //
        RSAPrivateCrtKey privk = (RSAPrivateCrtKey) privateKey;

        // Rebuilds the public key from the private key's modulus and public exponent, so it can be
        // compared byte for byte with the certificate's key.
        RSAPublicKeySpec publicKeySpec =
            new RSAPublicKeySpec(privk.getModulus(), privk.getPublicExponent());

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

        if (!Arrays.equals(certificate.getPublicKey().getEncoded(), publicKey.getEncoded())) {
          throw new RuntimeException("Certificate does not match the private key.");
        }
        this.certificate = certificate;
      } catch (Exception e) {
        // Without generation enabled, the failure is rethrown here and then wrapped again by the
        // outer catch.
        if (!generateCertificate) {
          throw new EncryptionException(
              "Could not get certificate and private key with properties provided.", e);
        } else {
          //
          // Generate certificate and private key if Certificate or Private Key cannot be
          // found with the provided properties.
          //
          try {
            // Loading null resets the keystore to empty, so the file written below holds only the
            // new certificate and key entries.
            keyStore.load(null, keystorePassword);
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            keyPairGenerator.initialize(2048);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();

            Certificate certificate = generateSelfSignedCertificate(keyPair);
            Certificate[] certificateChain = {certificate};
            // The certificate is stored twice: as its own entry and as the one-element chain of
            // the key entry.
            keyStore.setCertificateEntry(certificateAlias, certificate);
            keyStore.setKeyEntry(
                privateKeyAlias, keyPair.getPrivate(), privateKeyPassword, certificateChain);
            try (FileOutputStream keystoreOutput = new FileOutputStream(keystoreFile)) {
              keyStore.store(keystoreOutput, keystorePassword);
            }

            // Assigns the local variable; both paths then copy it to the field in one place after
            // the try.
            privateKey = keyPair.getPrivate();
            this.certificate = certificate;
          } catch (Exception e1) {
            throw new EncryptionException(
                "Error generating certificate and private key with properties provided.", e1);
          }
        }
      }

      this.privateKey = privateKey;
    } catch (Exception e) {
      // Wraps everything, including the EncryptionExceptions thrown above, so callers see this
      // message with the specific exception as its cause.
      throw new EncryptionException("Error initializing Encryption Service", e);
    }
  }

  private Certificate generateSelfSignedCertificate(KeyPair keyPair)
      throws OperatorCreationException, CertificateException {
    // Registers Bouncy Castle in the JVM-wide provider list; addProvider does nothing if the
    // provider is already installed, so repeat calls add nothing.
    Provider bcProvider = new BouncyCastleProvider();
    Security.addProvider(bcProvider);

    long now = System.currentTimeMillis();
    Date startDate = new Date(now);

    X500Name dnName = new X500Name("CN = domo-federated-c");
    // The serial number is the current time in milliseconds, the same instant that starts the
    // validity period.
    BigInteger certSerialNumber = new BigInteger(Long.toString(now));

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(startDate);
    // Validity runs 100 years from the start date.
    calendar.add(Calendar.YEAR, 100);

    Date endDate = calendar.getTime();

    SubjectPublicKeyInfo subjectPublicKeyInfo =
        SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded());

    X509v3CertificateBuilder certificateBuilder =
        new X509v3CertificateBuilder(
            dnName,
            certSerialNumber,
            startDate,
            endDate,
            dnName, // subjectDnName == issuerDnName for Self Signed Certificate
            subjectPublicKeyInfo);

    // Signs with SHA256WithRSA through the Bouncy Castle provider using the new private key, which
    // makes the certificate self-signed.
    ContentSigner contentSigner =
        new JcaContentSignerBuilder(SIGNATURE_ALGORITHM)
            .setProvider(bcProvider)
            .build(keyPair.getPrivate());

    X509CertificateHolder certificateHolder = certificateBuilder.build(contentSigner);
    // Converts the holder into a standard JCA certificate that the keystore can store.
    return new JcaX509CertificateConverter().getCertificate(certificateHolder);
  }
}
