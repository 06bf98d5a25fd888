// Stand-in for a time-stamping authority: answers with real RFC 3161 tokens made on this machine
// by BouncyCastle's TimeStampTokenGenerator, signed with the TSA's own PKCS#12 key. For runs and
// tests only.
package de.dalrefen.ecard.local;

import de.dalrefen.ecard.ECardTimeStampSupplier;
import de.dalrefen.ecard.core.ECardException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

public class LocalTimeStampSupplier implements ECardTimeStampSupplier {

  /**
   * The policy this local TSA names in its tokens; it stands for no published policy.
   */
  private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.2.3.4.1");

  private final TimeStampTokenGenerator generator;
  private BigInteger serialNumber = BigInteger.ZERO;

  /**
   * The TSA's certificate must carry the critical extended key usage timeStamping.
   */
  public LocalTimeStampSupplier(String path, String password) throws IOException, GeneralSecurityException {
    PKCS12KeySupplier tsaKey = new PKCS12KeySupplier(path, password);
    try {
      X509Certificate certificate = (X509Certificate) tsaKey.getCertificate();
      generator = new TimeStampTokenGenerator(
          new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsaKey.getPrivateKey(), certificate),
          new JcaDigestCalculatorProviderBuilder().build().get(
              new DefaultDigestAlgorithmIdentifierFinder().find("SHA-256")),
          POLICY);
      generator.addCertificates(new JcaCertStore(Arrays.asList(tsaKey.getCertificateChain())));
    } catch (ECardException | OperatorCreationException | TSPException e) {
      throw new GeneralSecurityException(e.getMessage(), e);
    }
  }

  @Override
  public synchronized byte[] generateTimestamp(String digestAlgorithm, byte[] digest) throws IOException {
    AlgorithmIdentifier algorithm = new DefaultDigestAlgorithmIdentifierFinder().find(digestAlgorithm);
    if (algorithm == null) {
      throw new IOException("Unknown digest algorithm " + digestAlgorithm);
    }
    TimeStampRequestGenerator request = new TimeStampRequestGenerator();
    // Asks for the TSA certificate in the token, so a verifier finds the signer.
    request.setCertReq(true);
    serialNumber = serialNumber.add(BigInteger.ONE);
    try {
      return generator.generate(request.generate(algorithm.getAlgorithm(), digest), serialNumber, new Date()).getEncoded();
    } catch (TSPException e) {
      throw new IOException("Cannot create the timestamp: " + e.getMessage(), e);
    }
  }
}
