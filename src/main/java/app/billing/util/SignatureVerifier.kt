package app.billing.util

import android.text.TextUtils
import android.util.Base64
import com.android.billingclient.api.Purchase
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Verifies purchase signatures with a Base64-encoded RSA public key.
 */
object SignatureVerifier {

    /**
     * Verifies that the signature from the server matches the computed signature on the data.
     * Returns true if the data is correctly signed.
     *
     * @param purchase Purchase object with the purchase information such as signature and original purchase data
     * @param publicKey Public key used to verify the provided signature
     * @return True if the provided signature matches the computed signature from the data
     */
    fun verifyPurchase(purchase: Purchase, publicKey: String): Boolean {
        // The signature covers originalJson exactly as received, so the raw string must be passed,
        // not a re-serialized copy.
        val sku = purchase.sku
        val data = purchase.originalJson
        val signature = purchase.signature
        return isValidPurchase(sku, publicKey, data, signature)
    }

    /**
     * Verifies that the data was signed with the given signature, and returns the result.
     * The data is signed with the private key, and the signature is verified with
     * the public key.
     *
     * @param base64PublicKey The public key as a base 64 representation
     * @param signedData      The original data that was signed
     * @param signature       The signature that will be verified
     * @return True if the data and signature match
     */
    private fun isValidPurchase(skuId: String, base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(base64PublicKey) && !TextUtils.isEmpty(signature)) {
            // Any exception while decoding or verifying, such as malformed Base64 or a bad key
            // spec, counts as an unverified purchase rather than being thrown.
            try {
                val key = decodePublicKey(base64PublicKey)
                return verifySignature(key, signedData, signature)
            } catch (e: Exception) {
                return false
            }

        }

        // Without key, data or signature the purchase cannot be verified
        return false
    }

    /**
     * The key must be Base64 of an X.509 SubjectPublicKeyInfo RSA key; other encodings make
     * generatePublic throw.
     */
    private fun decodePublicKey(base64PublicKey: String): PublicKey {
        val decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT)
        val keyFactory = KeyFactory.getInstance("RSA")

        return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
    }

    private fun verifySignature(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        // A signature made under any scheme other than SHA1withRSA fails verification.
        val signatureAlgorithm = "SHA1withRSA"

        val sig = Signature.getInstance(signatureAlgorithm)
        sig.initVerify(publicKey)
        // toByteArray uses UTF-8, so non-ASCII characters in the JSON are hashed as UTF-8 bytes.
        sig.update(signedData.toByteArray())

        return sig.verify(Base64.decode(signature, Base64.DEFAULT))
    }
}
