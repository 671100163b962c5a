package com.tnkfactory.framework.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CryptOutputStream extends FilterOutputStream {

	private StreamCipher c;

	public CryptOutputStream(OutputStream out, StreamCipher c) {
		super(out);
		this.c = c;
	}

	@Override
	public void write(int b) throws IOException {
		super.write(c.mask(b));
	}

}
