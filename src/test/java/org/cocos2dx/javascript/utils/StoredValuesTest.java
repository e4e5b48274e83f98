/*
 * Checks SharedPreferenceUtil against missing keys: a string reads null, a long reads 0, and a
 * boolean reads false or the caller's default. It then checks that written values read back and
 * that removal makes contains false and reads null again. A second test checks that MD5CheckSum
 * hashes a file's bytes into lowercase hex.
 */
package org.cocos2dx.javascript.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredValuesTest {

    @Test
    public void eachTypeIsKeptInOneStoreAndMissingValuesReadAsTheCallersExpect() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(SharedPreferenceUtil.getValueForKey(context, Constants.HEADER_UUID));
        // The expected value is a boxed Long, so this also checks that a missing long reads 0, not
        // null.
        assertEquals(Long.valueOf(0), SharedPreferenceUtil.getLongValueForKey(context, Constants.UPGRADE_APP_TIME));
        assertFalse(SharedPreferenceUtil.getBooleanValueForKey(context, Constants.IS_FRESH_LOGIN));
        assertTrue(SharedPreferenceUtil.getBooleanValueForKeyWithDefault(context, Constants.IS_FRESH_LOGIN, true));

        SharedPreferenceUtil.addNewKey(context, Constants.HEADER_UUID, "RummyCultureLite");
        SharedPreferenceUtil.addNewKey(context, Constants.IS_FRESH_LOGIN, false);
        SharedPreferenceUtil.addNewKey(context, Constants.UPGRADE_APP_TIME, 1700000000L);
        assertEquals("RummyCultureLite", SharedPreferenceUtil.getValueForKey(context, Constants.HEADER_UUID));
        assertFalse(SharedPreferenceUtil.getBooleanValueForKeyWithDefault(context, Constants.IS_FRESH_LOGIN, true));
        assertEquals(Long.valueOf(1700000000L), SharedPreferenceUtil.getLongValueForKey(context, Constants.UPGRADE_APP_TIME));
        assertTrue(SharedPreferenceUtil.contains(context, Constants.UPGRADE_APP_TIME));

        // The long key is removed through removeLongKey and the string key through removeKey.
        SharedPreferenceUtil.removeLongKey(context, Constants.UPGRADE_APP_TIME);
        SharedPreferenceUtil.removeKey(context, Constants.HEADER_UUID);
        assertFalse(SharedPreferenceUtil.contains(context, Constants.UPGRADE_APP_TIME));
        assertNull(SharedPreferenceUtil.getValueForKey(context, Constants.HEADER_UUID));
    }

    @Test
    public void md5OfAFileIsLowerCaseHex() throws Exception {
        File file = File.createTempFile("apk", ".apk");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The expected digest is 32 lowercase hex characters for the three UTF-8 bytes "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5CheckSum.getMD5Checksum(file));
    }
}
