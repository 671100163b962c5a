/*
 * Encrypts data on its way out by masking every byte with a StreamCipher before it reaches the
 * wrapped stream.
 */
package com.tnkfactory.framework.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CryptOutputStream extends FilterOutputStream {

	private StreamCipher cipher;

	public CryptOutputStream(OutputStream out, StreamCipher cipher) {
		super(out);
		this.cipher = cipher;
	}

	@Override
	public void write(int b) throws IOException {
		// FilterOutputStream sends array writes through this method one byte at a time, so those
		// bytes are masked as well.
		super.write(cipher.mask(b));
	}

}
