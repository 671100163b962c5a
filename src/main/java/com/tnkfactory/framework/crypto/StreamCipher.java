package com.tnkfactory.framework.crypto;

/**
 * A cipher that XORs data with its key stream one value or one block at a time.
 */
public interface StreamCipher {

	int mask(int dataIn);

	int unmask(int dataIn);

	void process(byte[] data, int ofs, int len);

	StreamCipher initKeySchedule();
}
