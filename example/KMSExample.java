import com.fenmedor.ss.stub.CGKMSFacade;
import com.fenmedor.ss.stub.KMSConstant;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Logs in to a KMS, encrypts a text to a certificate and decrypts it with the KMS's keyset, then
 * encrypts and decrypts a text with a named key of the KMS.
 * Usage: java -cp target/classes example/KMSExample.java addr port account password cert.pem
 */
public class KMSExample {
	static final String KEYSET = "rsakey";	// an RSA keyset of the KMS, whose certificate is cert.pem
	static final String KEY = "SYMKEY";	// a DESede key of the KMS

	public static void main(String[] args) throws Exception {
		String cert = new String(Files.readAllBytes(Paths.get(args[4])), StandardCharsets.US_ASCII);
		CGKMSFacade kms = new CGKMSFacade();
		if (check(kms, kms.OpenHSM(args[0], Integer.parseInt(args[1]), args[2], args[3])))
			return;

		if (check(kms, kms.KMS_X509CertEncrypt(cert, "Hello, RSA", "UTF-8", 0, 0))
				|| check(kms, kms.KMS_RSAKeyDecrypt2Byte(KEYSET, kms.KMS_GetCipher(), 0, 0)))
			return;
		System.out.println("RSA: " + new String(kms.KMS_GetDecryptedDataBin(), StandardCharsets.UTF_8));

		byte[] text = "Hello, DESede".getBytes(StandardCharsets.UTF_8);
		if (check(kms, kms.KMS_SymEncrypt(KEY, null, text, KMSConstant.P11_DES3_CBC_PAD, "KMSExample", "encrypt"))
				|| check(kms, kms.KMS_SymDecrypt(KEY, null, kms.KMS_GetSymCipher(), KMSConstant.P11_DES3_CBC_PAD, "KMSExample", "decrypt")))
			return;
		System.out.println("Symmetric: " + new String(kms.KMS_GetDecryptedData(), StandardCharsets.UTF_8));
		kms.CloseHSM();
	}

	/** Prints the error code and message of a failed call; true when it failed. */
	static boolean check(CGKMSFacade kms, int code) {
		if (code != CGKMSFacade.SS_RTN_SUCCESS)
			System.out.println("Error " + code + ": " + kms.KMS_GetErrorMsg());
		return code != CGKMSFacade.SS_RTN_SUCCESS;
	}
}
