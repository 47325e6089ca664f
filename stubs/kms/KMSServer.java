/*
 * Stand-in for the KMS server (the KMS servlet in front of a hardware security module), which can't
 * be had here. It answers the operations that CGKMSFacade posts, on the JDK's HTTPS server, with its
 * crypto done by the JDK's JCE. Accounts, secret keys and the PKCS12 file of RSA keysets come from
 * its settings; that file's key also serves TLS (the shipped keyset's certificate names localhost).
 * Keys and keysets made while it runs are kept in memory only.
 * Start: java -cp target/classes kms.KMSServer stubs/kms/kms.properties
 */
package kms;

import com.changing.util.codec.Base64Utils;
import com.changing.util.codec.HexUtils;
import com.fenmedor.ss.stub.ServerErrorCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class KMSServer {
	private static final String ECB = "ECB/NoPadding";
	private static final String[] SYM_MODES = { ECB, "CBC/NoPadding", "CBC/PKCS5Padding" };
	private static final int FLAG_CIPHERMODE_BINHEX = 1024;

	private final Properties settings;
	private final Map<String, byte[]> keys = new ConcurrentHashMap<>();
	private final Map<String, KeyPair> keysets = new ConcurrentHashMap<>();
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();
	private final SSLContext tls = SSLContext.getInstance("TLS");

	/** A refusal with the KMS error code that the reply carries. */
	private static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Refusal(int code, String detail) {
			super(detail);
			this.code = code;
		}
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			settings.load(in);
		}
		HttpServer server = start(settings);
		System.out.println("KMS stand-in serving https://localhost:" + server.getAddress().getPort() + "/KMSServlet/KMS");
	}

	/** Starts a stand-in on localhost; port=0 takes a free port, read back from the server. */
	public static HttpServer start(Properties settings) throws Exception {
		KMSServer kms = new KMSServer(settings);
		int port = Integer.parseInt(settings.getProperty("port", "8089"));
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(kms.tls));
		server.createContext("/", kms::handle);
		server.start();
		return server;
	}

	private KMSServer(Properties settings) throws Exception {
		this.settings = settings;
		for (String name : settings.stringPropertyNames())
			if (name.startsWith("key."))
				keys.put(name.substring(4), HexUtils.decodeHexString(settings.getProperty(name)));
		String file = settings.getProperty("keystore", "");
		if (file.isEmpty())
			return;
		char[] password = settings.getProperty("keystore.password", "").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, password);
		tls.init(factory.getKeyManagers(), null, null);
		for (String alias : Collections.list(store.aliases()))
			keysets.put(alias, new KeyPair(store.getCertificate(alias).getPublicKey(), (PrivateKey) store.getKey(alias, password)));
	}

	private void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int len; (len = exchange.getRequestBody().read(buf)) > 0;)
			body.write(buf, 0, len);
		Map<String, String> in = new HashMap<>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				in.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		int code = ServerErrorCode.RTN_SUCCESS;
		String result;
		try {
			result = run(in);
		} catch (Refusal e) {
			code = e.code;
			result = e.getMessage();
		} catch (Exception e) {
			code = ServerErrorCode.SERVER_RTN_ARGUMENT_ILLEGALE;
			result = e.toString();
		}
		byte[] reply = (code + "\t" + ServerErrorCode.getErrMsg(code, ServerErrorCode.LANG) + "\t" + result).getBytes("Big5");
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(200, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	private String run(Map<String, String> in) throws Exception {
		String operation = need(in, "operation");
		if (operation.equals("login")) {
			if (!"1".equals(in.get("autologin")) && !need(in, "pass").equals(settings.getProperty("account." + need(in, "account"))))
				throw new Refusal(ServerErrorCode.SERVER_RTN_INVALID_USER_OR_PASS, "wrong account or password");
			String key1 = hex(randomBytes(16));
			sessions.add(key1);
			return key1;
		}
		if (!sessions.contains(in.getOrDefault("key1", "")))
			throw new Refusal(ServerErrorCode.SERVER_RTN_ACCOUNT_NOT_LOGIN, "key1 is not a session");
		boolean binhex = (Integer.parseInt(in.getOrDefault("flag", "0")) & FLAG_CIPHERMODE_BINHEX) != 0;
		switch (operation) {
		case "rsaencrypt": {
			String cert = need(in, "cert");
			byte[] der = cert.contains("-----BEGIN") ? cert.getBytes("US-ASCII") : base64(cert);
			Key key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)).getPublicKey();
			String data = need(in, "data");
			byte[] cipher = rsa(Cipher.ENCRYPT_MODE, key, "1".equals(in.get("base64")) ? base64(data) : data.getBytes(need(in, "encoding")));
			return binhex ? hex(cipher) : Base64Utils.encode(cipher);
		}
		case "rsadecrypt": {
			String cipher = need(in, "cipher");
			return Base64Utils.encode(rsa(Cipher.DECRYPT_MODE, keyset(need(in, "keyset")).getPrivate(), binhex ? HexUtils.decodeHexString(cipher) : base64(cipher)));
		}
		case "symencrypt":
		case "symdecrypt": {
			boolean encrypt = operation.equals("symencrypt");
			String mode = SYM_MODES[Integer.parseInt(need(in, "flag")) & 0xF];
			byte[] data = base64(need(in, encrypt ? "data" : "cipher"));
			byte[] key = key(need(in, "keyname"));
			return Base64Utils.encode(crypt(key, mode, encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, base64(in.getOrDefault("icv", "")), data));
		}
		case "tnb_translatekey": {
			byte[] key = crypt(key(need(in, "cacddkeyid")), ECB, Cipher.DECRYPT_MODE, null, HexUtils.decodeHexString(need(in, "ucakey")));
			if (!kcv(key).equalsIgnoreCase(need(in, "ucakcv")))
				throw new Refusal(ServerErrorCode.SERVER_RTN_ARGUMENT_ILLEGALE, "KCV mismatch");
			keys.put(need(in, "cakeyid"), key);
			return "";
		}
		case "tnb_generatemac":
		case "tnb_generatemac2": {
			byte[] data = need(in, "ucadata").substring(0, Integer.parseInt(need(in, "len"))).getBytes(charset(in));
			byte[] iv = operation.endsWith("2") ? HexUtils.decodeHexString(need(in, "iv")) : null;
			byte[] cipher = crypt(key(need(in, "cakeyid")), "CBC/NoPadding", Cipher.ENCRYPT_MODE, iv, pad(data, 0));
			return hex(Arrays.copyOfRange(cipher, cipher.length - 8, cipher.length));
		}
		case "tnb_asc_generateepin":
		case "tnb_hex_generateepin": {
			String pin = need(in, "ucacpin");
			byte[] block = operation.startsWith("tnb_asc") ? pin.getBytes(charset(in)) : HexUtils.decodeHexString(pin);
			return hex(crypt(key(need(in, "cakeyid")), ECB, Cipher.ENCRYPT_MODE, null, pad(block, 0xFF)));
		}
		case "tnb_genatmkey": {
			byte[] key = crypt(key(need(in, "atmkeyid")), ECB, Cipher.DECRYPT_MODE, null, HexUtils.decodeHexString(need(in, "macdata")));
			keys.put(need(in, "wkkeyid"), key);
			return kcv(key);
		}
		case "tnb_gentdeskey": {
			byte[] key = randomBytes(16);
			String cipher = hex(crypt(key(need(in, "atmkeyid")), ECB, Cipher.ENCRYPT_MODE, null, key));
			keys.put(need(in, "wkkeyid"), key);
			return cipher;
		}
		case "tnb_translatepin": {
			byte[] pin = crypt(key(need(in, "wkkeyid")), ECB, Cipher.DECRYPT_MODE, null, HexUtils.decodeHexString(need(in, "ipinblock")));
			return hex(crypt(key(need(in, "t400keyid")), ECB, Cipher.ENCRYPT_MODE, null, pin));
		}
		case "generatersakey": {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(Integer.parseInt(need(in, "keylen")));
			KeyPair keyset = generator.generateKeyPair();
			keysets.put(need(in, "keyname"), keyset);
			return hex(keyset.getPublic().getEncoded());
		}
		case "getpublickey":
			return hex(keyset(need(in, "rsakeyname")).getPublic().getEncoded());
		case "e2esymdecrypt":
		case "e2esymdecryptdata": {
			String cipher = need(in, "rsapassandrnd");
			byte[] plain = rsa(Cipher.DECRYPT_MODE, keyset(need(in, "rsakeyname")).getPrivate(),
					"1".equals(in.get("base64")) ? base64(cipher) : HexUtils.decodeHexString(cipher));
			if (operation.endsWith("data"))
				return new String(plain, "UTF-8");
			return hex(crypt(key(need(in, "cdkname")), "ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, null, plain));
		}
		default:
			throw new Refusal(ServerErrorCode.SERVER_RTN_ARGUMENT_ILLEGALE, "unknown operation " + operation);
		}
	}

	private static String need(Map<String, String> in, String field) throws Refusal {
		String value = in.get(field);
		if (value == null || value.isEmpty())
			throw new Refusal(ServerErrorCode.SERVER_RTN_ARGUMENT_MISSING, "missing " + field);
		return value;
	}

	private byte[] key(String name) throws Refusal {
		byte[] key = keys.get(name);
		if (key == null)
			throw new Refusal(ServerErrorCode.SERVER_RTN_PERM_USEKEY_DENIED, "no such key " + name);
		return key;
	}

	private KeyPair keyset(String name) throws Refusal {
		KeyPair keyset = keysets.get(name);
		if (keyset == null)
			throw new Refusal(ServerErrorCode.SERVER_RTN_PERM_USEKEY_DENIED, "no such keyset " + name);
		return keyset;
	}

	/** The key's own cipher by its length: 8 bytes DES, 32 AES, else DESede (16 bytes as K1K2K1). */
	private static byte[] crypt(byte[] key, String mode, int direction, byte[] iv, byte[] data) throws Exception {
		String algorithm = key.length == 8 ? "DES" : key.length == 32 ? "AES" : "DESede";
		if (key.length == 16) {
			key = Arrays.copyOf(key, 24);
			System.arraycopy(key, 0, key, 16, 8);
		}
		Cipher cipher = Cipher.getInstance(algorithm + "/" + mode);
		SecretKeySpec spec = new SecretKeySpec(key, algorithm);
		if (mode.startsWith("ECB"))
			cipher.init(direction, spec);
		else
			cipher.init(direction, spec, new IvParameterSpec(iv == null || iv.length == 0 ? new byte[cipher.getBlockSize()] : iv));
		return cipher.doFinal(data);
	}

	private static byte[] rsa(int direction, Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(direction, key);
		return cipher.doFinal(data);
	}

	/** Key check value: the first 3 bytes of 8 zero bytes encrypted under the key. */
	private static String kcv(byte[] key) throws Exception {
		return hex(crypt(key, ECB, Cipher.ENCRYPT_MODE, null, new byte[8])).substring(0, 6);
	}

	private static String charset(Map<String, String> in) {
		return "1".equals(in.get("ebc")) ? "Cp037" : "US-ASCII";
	}

	/** Fills up to a whole number of 8-byte blocks. */
	private static byte[] pad(byte[] data, int fill) {
		byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
		Arrays.fill(padded, data.length, padded.length, (byte) fill);
		return padded;
	}

	private byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

	private static byte[] base64(String text) {
		return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
	}

	private static String hex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data)
			hex.append(String.format("%02X", b));
		return hex.toString();
	}
}
