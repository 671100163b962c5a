package com.tnkfactory.framework.crypto;

public class Rc4Cipher implements StreamCipher {

	// state variables
	private int[] sbox = new int[256]; // mixing array for random key stream
	private int i = 0; // indices into sbox
	private int j = 0; // indices into sbox
	private byte[] key;

	public Rc4Cipher(byte[] key) {
	    this.key = key;
	}
	
	private final int toUnsigned(byte b) {
		return b < 0 ? 256 + b : b;
	}
	
	private final void swap(int[] a, int i, int j) {
		int sbox_i = a[i];
		a[i] = a[j];
		a[j] = sbox_i;
	}

	// XORs one value with the next key stream byte
	@Override
	public int mask(int dataIn) {

		// generate the random key stream
		i = (i + 1) & 255;
		j = (j + sbox[i]) & 255;
		swap(sbox, i, j);
		int n = (sbox[i] + sbox[j]) & 255;
		byte dataOut = (byte) sbox[n];

		// xor the data with the stream data
		dataIn ^= dataOut;

		return dataIn;
	}

	// Resets the stream indices and builds the key schedule from the key
	@Override
	public StreamCipher initKeySchedule() {

		// local loop indices; they shadow the stream indices
		int i, j, k;

		this.i = 0;
		this.j = 0;

		int len = key.length;
		if ((len < 1) || (len > 32)) {
			throw new IllegalArgumentException("number of bytes must be between 1 and 32");
		}

		// Initialize the key schedule with the identity mapping
		for (i = 0; i < sbox.length; i++) {
			sbox[i] = i;
		}

		// Scramble the key schedule array, using the key data
		for (i = 0, j = 0, k = 0; i < sbox.length; i++) {
			j = (toUnsigned(key[k]) + sbox[i] + j) % 256;

			// swap sbox[i] and sbox[j]
			
			swap(sbox, i, j);

			k = (k + 1) % key.length;
		}
		
		
		return this;
	}

	// XORs len bytes of data, starting at ofs, with the key stream in place
	@Override
	public void process(byte[] data, int ofs, int len) {
		for (int pos = 0; pos < len; pos++) {
			// generate the random key stream
			i = (i + 1) & 255;
			j = (j + sbox[i]) & 255;
	        
	        // swap
	        swap(sbox, i, j);
	        
	        // new byte
			int n = (sbox[i] + sbox[j]) & 255;
			byte dataOut = (byte) sbox[n];

			// xor the data with the stream data
			data[ofs + pos] ^= dataOut;
		}
	}

	// XORs one value with the next key stream byte
	@Override
	public int unmask(int dataIn) {

        // generate the random key stream
		i = (i + 1) & 255;
		j = (j + sbox[i]) & 255;
        swap(sbox, i, j);
		int n = (sbox[i] + sbox[j]) & 255;
		int dataOut = sbox[n];

		// xor the data with the stream data
		dataIn ^= dataOut;

		return dataIn;
	}
}
