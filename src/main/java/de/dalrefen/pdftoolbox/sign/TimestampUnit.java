/*
 * Builds an RFC 3161 document timestamp for a PDF. preConfiguration marks the signature dictionary
 * with the ETSI.RFC3161 subfilter and the DocTimeStamp type, and checkPostRequirements insists
 * that a digest algorithm has been set. sign then hashes the supplied bytes and hands the digest
 * to the timestamp supplier, whose returned token is the signature content.
 */
package de.dalrefen.pdftoolbox.sign;

import de.dalrefen.ecard.ECardTimeStampSupplier;
import de.dalrefen.pdftoolbox.utils.ToolboxException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Unit builds a document timestamp (ETSI.RFC3161) for the pdf document.
 * <p>
 * The instance is creatable by following constructor:<br>
 * <i>InputStream, ECardTimeStampSupplier</i>
 *
 */
public class TimestampUnit extends BaseUnit {

  private static final Logger LOGGER = LoggerFactory.getLogger(TimestampUnit.class.getName());

  private final ECardTimeStampSupplier timestampSupplier;

  /**
   * When null, MessageDigest is looked up through the registered providers; once set, a provider
   * cannot be cleared again because null is ignored.
   */
  private Provider cryptoProvider;
  private String digestAlgorithm;

  public TimestampUnit(InputStream input, ECardTimeStampSupplier timestampSupplier) throws IOException, ToolboxException {
    this(input, null, timestampSupplier);
  }

  public TimestampUnit(InputStream input, File tempFolder, ECardTimeStampSupplier timestampSupplier) throws IOException, ToolboxException {
    super(input, tempFolder);
    this.timestampSupplier = timestampSupplier;
  }

  public final void setCryptoProvider(Provider prov) {
    if (prov != null) {
      this.cryptoProvider = prov;
    }
  }

  public void setDigestAlgorithm(String digestAlgorithm) {
    this.digestAlgorithm = digestAlgorithm;
  }
  
  public String getDigestAlgorithm() {
    return this.digestAlgorithm;
  }

  @Override
  public byte[] sign(InputStream is) throws IOException {
    try {
      final MessageDigest messageDigest;
      if (cryptoProvider == null ) {
        messageDigest = MessageDigest.getInstance(getDigestAlgorithm());
      } else {
        messageDigest = MessageDigest.getInstance(getDigestAlgorithm(), cryptoProvider);
      }
      
      // Hashing in 8192-byte chunks avoids holding the whole input in memory; the loop stops when
      // read returns -1.
      byte[] buffer = new byte[8192];
      int count = 0;
      while ((count = is.read(buffer)) != -1) {
        messageDigest.update(buffer, 0, count);
      }

      // The same algorithm name goes to the supplier, so the token's message imprint names the
      // algorithm that produced the digest.
      return timestampSupplier.generateTimestamp(getDigestAlgorithm(), messageDigest.digest());
    } catch (NoSuchAlgorithmException e) {
      // An unknown algorithm fails the signing, so no document timestamp without a token is written.
      LOGGER.warn("!", e);
      throw new IOException(e);
    }
  }

  @Override
  protected void checkPostRequirements() {
    if (this.digestAlgorithm == null) {
      throw new IllegalStateException("The digest algorithm need to be set. " + "Use #setDigestAlgorithm(String) to set one.");
    }
    super.checkPostRequirements();
  }

  @Override
  protected void preConfiguration(PDDocument doc) throws IOException {
    PDSignature signatureDictionary = this.getPDSignature();
    // A dictionary that was set earlier is reused, so its other entries survive; only the
    // subfilter and type are always overwritten.
    if (signatureDictionary == null) {
      signatureDictionary = new PDSignature();
      setPDSignature(signatureDictionary);
    }

    signatureDictionary.setSubFilter(COSName.getPDFName("ETSI.RFC3161"));
    signatureDictionary.setType(COSName.getPDFName("DocTimeStamp"));
    // An existing filter is kept; Adobe.PPKLite is only a default.
    if (signatureDictionary.getFilter() == null) {
      signatureDictionary.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
    }
  }

}
