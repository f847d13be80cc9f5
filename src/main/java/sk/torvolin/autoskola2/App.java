/*
 * Application object that opens the test database at startup, builds a decryptor for encrypted
 * asset files, and tracks a timed session flag. Activities cast getApplication() to reach these.
 * getDatabase and getCipher return null until onCreate has run. The session is only a stored
 * expiry time: extendSession moves it two hours ahead, and isSessionActive compares it with the
 * clock.
 */
package sk.torvolin.autoskola2;

import android.app.Application;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class App extends Application {
	private TestDatabase database;
	private AssetManager assets;
	private AssetDecryptor cipher;
	/**
	 * Epoch milliseconds. It starts at 0, so isSessionActive is false until extendSession is first
	 * called.
	 */
	private long sessionExpiry;
	private static final String TAG = App.class.getName();


	/**
	 * This is a non-static inner class so that it can read the outer assets field. It only works
	 * once onCreate has set that field.
	 */
	public class AssetDecryptor {
		private final IvParameterSpec iv;
		private final SecretKeySpec key;

		AssetDecryptor(byte[] passBytes, byte[] ivBytes) {
			iv = new IvParameterSpec(ivBytes);
			key = new SecretKeySpec(passBytes, "AES");
		}

		/**
		 * Returns the whole decrypted asset with every line ending as "\n", including a trailing
		 * one. No exception escapes: failures are logged and whatever text was read up to that
		 * point is returned, which may be empty.
		 */
		public String readEncryptedAsset(String filename) {
		    StringBuilder builder = new StringBuilder();

			try {
				InputStream fIn = assets.open(filename);
				// A new Cipher is made on each call because Cipher instances hold state. CTR mode
				// with no padding gives output of the same length as the input.
				Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
                CipherInputStream cIn = new CipherInputStream(fIn, cipher);
				InputStreamReader inputStreamReader = new InputStreamReader(cIn);
				BufferedReader reader = new BufferedReader(inputStreamReader);

				String receiveString;
				while ((receiveString = reader.readLine()) != null) {
					builder.append(receiveString).append("\n");
				}
				fIn.close();
			} catch (FileNotFoundException e) {
				Log.i(getClass().toString(), e.getMessage(), e);
			} catch (Exception e) {
                Log.e(getClass().toString(), e.getMessage(), e);
			}

			return builder.toString();
		}
	}

	public AssetDecryptor getCipher() {
		return cipher;
	}

	public TestDatabase getDatabase() {
		return database;
	}

	public boolean isSessionActive() {
		return System.currentTimeMillis() < sessionExpiry;
	}

	public void extendSession() {
		// 1000L * 3600 * 2 = 7,200,000 ms, which is two hours. The L keeps the arithmetic in long.
		// A second call restarts the two hours from now rather than adding to the remaining time.
		sessionExpiry = System.currentTimeMillis() + 1000L * 3600 * 2;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		assets = this.getAssets();
		database = new TestDatabase(this);
		database.openDatabase(true);

		try {
	        cipher = new AssetDecryptor("1.04567890123456".getBytes(),"1234567890123456".getBytes());
		} catch (Exception npe) {
			Log.e(TAG, "version not found");
		}

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
        if (assets != null) {
			assets.close();
		}
		if (database != null) {
			database.close();
		}
	}
}
