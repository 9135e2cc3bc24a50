/*
 * Computes a file's MD5 digest as 32 lowercase hex characters and compares it with an expected
 * string, ignoring case. calculateMD5 returns null when MD5 is unavailable or the file cannot be
 * opened, which checkMD5 turns into false. A read error throws a RuntimeException instead.
 */
package au.com.jalletia.capture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5 Sum Checker
 *
 */
public class Md5Checker {


    /**
     * A null checksum or file gives false rather than an exception.
     */
    public static boolean checkMD5(String md5, File updateFile) {
        if (md5 == null || updateFile == null) {
            return false;

        }

        String calculatedDigest = calculateMD5(updateFile);
        if (calculatedDigest == null) {
            return false;

        }

        return calculatedDigest.equalsIgnoreCase(md5);
    }

    public static String calculateMD5(File updateFile) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            // Reads 8 KB at a time until read returns -1 at end of file.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 makes the digest a positive number. toString(16) drops leading zeros, so a
            // digest whose first byte is 0x0a yields 31 characters and is padded with one leading
            // '0'.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            // A failure to close is ignored, since the result or exception has already been
            // decided.
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

}
