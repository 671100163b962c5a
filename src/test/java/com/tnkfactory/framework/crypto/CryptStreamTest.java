/*
 * Round-trips 600 bytes through CryptOutputStream and CryptInputStream, each given its own new
 * Rc4Cipher built from the same key with initKeySchedule called. It checks that the sealed bytes
 * keep the input's length but differ from it, then reads them back once in blocks and once a byte
 * at a time. A second test expects an IllegalArgumentException for a 33-byte key.
 */
package com.tnkfactory.framework.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class CryptStreamTest {
	private static final byte[] KEY = "secret-key".getBytes();

	@Test
	public void dataComesBackThroughTheSameKeyAndDiffersInBetween() throws Exception {
		byte[] plain = new byte[600];
		for (int n = 0; n < plain.length; n++)
			plain[n] = (byte) (n * 7);
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		try (CryptOutputStream out = new CryptOutputStream(sink, new Rc4Cipher(KEY).initKeySchedule())) {
			out.write(plain);
		}
		byte[] sealed = sink.toByteArray();
		assertEquals(plain.length, sealed.length);
		assertFalse(Arrays.equals(plain, sealed));

		// the block path
		byte[] back = new byte[plain.length];
		try (CryptInputStream in = new CryptInputStream(new ByteArrayInputStream(sealed), new Rc4Cipher(KEY).initKeySchedule())) {
			int read = 0;
			while (read < back.length)
				read += in.read(back, read, back.length - read);
			assertEquals(-1, in.read());
		}
		assertArrayEquals(plain, back);

		// the byte-at-a-time path gives each byte as 0..255
		try (CryptInputStream in = new CryptInputStream(new ByteArrayInputStream(sealed), new Rc4Cipher(KEY).initKeySchedule())) {
			for (byte expected : plain)
				assertEquals(expected & 0xff, in.read());
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void aKeyLongerThan32BytesIsRefused() {
		new Rc4Cipher(new byte[33]).initKeySchedule();
	}
}
