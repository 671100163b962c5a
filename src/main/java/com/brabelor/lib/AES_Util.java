package com.brabelor.lib;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 기기 식별값 암호화 (AES-128/CBC). 키와 IV 는 제휴사 번호의 SHA-256 값에서 나온다:
 * 같은 제휴사 번호를 아는 광고 서버가 풀 수 있다.
 */
public class AES_Util {

    public static String encrypt(String text) throws Exception {
        String partnerNo = BrabelorSession.getPartnerNo();
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((partnerNo == null ? "" : partnerNo).getBytes("UTF-8"));

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
