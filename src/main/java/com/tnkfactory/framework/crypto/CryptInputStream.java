/*
 * Decrypts data as it is read by running every byte through a StreamCipher, so the cipher's key
 * stream advances by one position for each byte consumed.
 */
package com.tnkfactory.framework.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CryptInputStream extends FilterInputStream {

	private StreamCipher cipher;

	public CryptInputStream(InputStream in, StreamCipher cipher) {
		super(in);
		this.cipher = cipher;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		// end of stream is passed through unchanged
		if (b < 0)
			return b;
		return cipher.unmask(b);
	}

	@Override
	public int read(byte[] buff, int ofs, int len) throws IOException {
		int readLen = super.read(buff, ofs, len);
		// Only the bytes actually read are processed, so -1 at end of stream and reads of 0 leave
		// the cipher state untouched.
		if (readLen > 0)
			cipher.process(buff, ofs, readLen);
		return readLen;
	}

}
