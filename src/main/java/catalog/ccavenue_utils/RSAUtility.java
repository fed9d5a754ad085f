/*
 * Encrypts a string under an RSA public key and returns the ciphertext as Base64 text, or null
 * when any step fails.
 */
package catalog.ccavenue_utils;

import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtility 
{
    /**
     * PublicKeyStr must be Base64 of an X.509-encoded key. PKCS#1 padding limits the input to the
     * key size in bytes minus 11, for example 245 UTF-8 bytes with a 2048-bit key. Longer data
     * throws, and the method returns null.
     */
    public static String encrypt(String Data, String PublicKeyStr) {
        try {
        	   X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(PublicKeyStr, Base64.DEFAULT));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Key PublicKey = keyFactory.generatePublic(keySpec);
            Cipher RSACipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            RSACipher.init(Cipher.ENCRYPT_MODE, PublicKey);
            byte[] EncryptedBytes = RSACipher.doFinal(Data.getBytes("UTF-8"));
            
            String encodedValue = Base64.encodeToString(EncryptedBytes, Base64.DEFAULT);
            return encodedValue;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
