/*
 * Decides whether the app owning a uid may call in by hashing its single signing certificate with
 * SHA-256. The lowercase hex result is compared against a per-package allowlist loaded from the
 * config store and against one built-in fingerprint chosen by the debug flag. isCallingAppVerified
 * drives the flow: it looks up the package, computeSignature parses and hashes the certificate,
 * and passing either check is enough. Every call records a latency metric, and calls that reach
 * the comparison also record the unauthorized-app metric.
 */
package com.amazon.iadscore.auth;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.amazon.iadscore.MinervaMetricsManager;
import com.amazon.iadscore.config.model.AuthConfig;
import com.amazon.iadscore.config.store.ArcusConfigStore;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * This class handles verifying the validity of the calling app by the SHA-256 fingerprint of its signing certificate.
 * An app is valid if its fingerprint is in the configured allowlist for its package,
 * or if it matches Amazon's debug or release fingerprint, depending on the build.
 */
public class SignatureVerifier {
    private static final String LOG_TAG = "[AIOnDeC] SigVerifier";
    private static final String SHA_256 = "SHA-256";
    private static final String X_509_CERT_TYPE = "X.509";
    /**
     * Failure metric, recorded with the flag set when neither check passes.
     */
    private static final String UNAUTHORIZED_APP = "VerifyApp.Unauthorized";
    /**
     * Latency metric, recorded for every call, including those that end in a caught exception.
     */
    private static final String VERIFY_APP = "VerifyApp";

    /**
     * Compared with the computeSignature output by exact string equality, so it must be lowercase
     * hex of the same length.
     */
    private static final String AMZN_RELEASE_FINGERPRINT =
            "2f19adeb284eb36f7f07786152b9a1d14b21653203ad0b04ebbf9c73ab6d7625";
    private static final String AMZN_DEBUG_FINGERPRINT =
            "7cac391937981b6134bdce1fd9834c253181f5abf91ded6078210d0f91ace360";
    private final ArcusConfigStore<AuthConfig> arcusConfigStore;
    private final MinervaMetricsManager minervaMetricsManager;
    private final PackageManager packageManager;
    /**
     * Selects which single built-in fingerprint isAmznSigned accepts for this instance.
     */
    private final boolean isDebugBuild;

    /**
     * Create a new SignatureVerifier.
     *
     * @param packageManager the Android package manager
     * @param isDebugBuild   is the APK built with debug signature
     */
    public SignatureVerifier(final ArcusConfigStore<AuthConfig> arcusConfigStore, final MinervaMetricsManager minervaMetricsManager, final PackageManager packageManager, final boolean isDebugBuild) {
        this.arcusConfigStore = arcusConfigStore;
        this.minervaMetricsManager = minervaMetricsManager;
        this.packageManager = packageManager;
        this.isDebugBuild = isDebugBuild;
    }

    /**
     * Verify the package associated with the given UID.
     *
     * @param uid the uid to check
     * @return {@code true} if the caller is authorized, {@code false} otherwise
     */
    public boolean isCallingAppVerified(final int uid) {
        final long start = System.currentTimeMillis();
        boolean failure = false;
        try {
            // When several packages share the uid, only the first one listed is checked.
            final String[] packageNames = packageManager.getPackagesForUid(uid);
            // GET_SIGNATURES makes the package manager fill packageInfo.signatures, which
            // computeSignature reads.
            final PackageInfo packageInfo = packageManager.getPackageInfo(
                    packageNames[0],
                    PackageManager.GET_SIGNATURES);

            final String signature = computeSignature(packageInfo);

            // Check if the given signature is in the applications allowlist of known fingerprints
            final Collection<String> knownFingerprints = knownFingerprintsForApp(packageInfo.packageName);
            final boolean signatureMatches = knownFingerprints.contains(signature);
            final boolean isSignedByAmazon = isAmznSigned(signature);

            // Either check suffices. For example, a package missing from the allowlist still
            // passes if its fingerprint equals the built-in one for this build type.
            final boolean isVerified = signatureMatches || isSignedByAmazon;

            if (!isVerified) {
                Log.wtf(LOG_TAG, String.format("[%s] is not an authorized calling app!", packageInfo.packageName));
            } else {
                Log.i(LOG_TAG, String.format("[%s] is authorized: [inAllowlist=%s, isAmznSigned=%s]",
                        packageInfo.packageName, signatureMatches, isSignedByAmazon));
            }

            // Reached only when no exception was thrown, so exception paths record only the
            // latency metric.
            minervaMetricsManager.recordRuntimeFailureMetric(!isVerified, UNAUTHORIZED_APP);

            return isVerified;
        } catch (final PackageManager.NameNotFoundException | IOException | NoSuchAlgorithmException | SignatureException | CertificateException e) {
            failure = true;
            Log.wtf(LOG_TAG, "Something went wrong verifying the signature of the requester", e);
            return false;
        } finally {
            // Runs on every return; the failure flag here marks a caught exception, not an
            // unverified app.
            minervaMetricsManager.recordRuntimeMetrics(System.currentTimeMillis() - start, failure, VERIFY_APP);
        }
    }

    /**
     * Parses the raw signature bytes as an X.509 certificate; try-with-resources closes the stream
     * either way.
     */
    Certificate getCertificateFromByteArray(final byte[] certInByte) throws CertificateException, IOException {
        try (final ByteArrayInputStream certByteStream = new ByteArrayInputStream(certInByte)) {
            final CertificateFactory certFactory = CertificateFactory.getInstance(X_509_CERT_TYPE);
            return certFactory.generateCertificate(certByteStream);
        }
    }

    String computeSignature(final PackageInfo packageInfo) throws CertificateException, IOException, SignatureException, NoSuchAlgorithmException {
        final Signature[] signatures = packageInfo.signatures;
        // Exactly one signer is required. Zero or several signatures throw SignatureException,
        // which isCallingAppVerified turns into a denial.
        if (signatures.length != 1) {
            Log.e(LOG_TAG, String.format("%s signature count incorrect; only one signature allowed, found %d.", packageInfo.packageName, signatures.length));
            throw new SignatureException(String.format("%s has zero/multiple signatures", packageInfo.packageName));
        }

        final Certificate certificate = getCertificateFromByteArray(signatures[0].toByteArray());
        final MessageDigest messageDigest = MessageDigest.getInstance(SHA_256);
        // The digest covers the parsed certificate's encoded form, giving a SHA-256 certificate
        // fingerprint.
        final byte[] certByteArray = certificate.getEncoded();
        final byte[] signatureSha256 = messageDigest.digest(certByteArray);

        // Convert to hex (base16) - lowercase
        final String hexSignature = BaseEncoding.base16().lowerCase().encode(signatureSha256);
        Log.d(LOG_TAG, String.format("Computed signature %s = %s", packageInfo.packageName, hexSignature));
        // The 32-byte digest becomes 64 lowercase hex characters, the format the allowlist entries
        // and built-in fingerprints must match.
        return hexSignature;
    }

    /**
     * Loads the config on every call. A package with no entry gets an empty set, so the allowlist
     * check is false and only the built-in fingerprint can verify it.
     */
    private Collection<String> knownFingerprintsForApp(final String packageName) {
        final Map<String, Collection<String>> allowedSignatures = arcusConfigStore
                .loadConfig()
                .getAllowedSignatures();

        if (!allowedSignatures.containsKey(packageName)) {
            return Collections.emptySet();
        }

        return allowedSignatures.get(packageName);
    }

    private boolean isAmznSigned(final String sha256HexSignature) {
        // Only the fingerprint for the current build type is accepted, so a debug-signed app fails
        // on a release build and the reverse.
        if (isDebugBuild) {
            return AMZN_DEBUG_FINGERPRINT.equals(sha256HexSignature);
        } else {
            return AMZN_RELEASE_FINGERPRINT.equals(sha256HexSignature);
        }
    }
}
