// Stand-in for rncryptor-native's RNCryptorNative: RNCryptor (v3) encryption done by JNCryptor, returned as Base64 text bytes.
package tgio.rncryptor;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class RNCryptorNative {
    public byte[] encrypt(String raw, String password) {
        try {
            byte[] data = new AES256JNCryptor().encryptData(raw.getBytes(StandardCharsets.UTF_8), password.toCharArray());
            return Base64.getEncoder().encode(data);
        } catch (CryptorException e) {
            throw new RuntimeException(e);
        }
    }
}
