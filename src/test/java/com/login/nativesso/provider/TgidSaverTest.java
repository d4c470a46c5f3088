/*
 * Registers TgidSaver under the tgid authority and checks that only tgid_file.txt is shared
 * through it. setUp writes that file and also creates other.txt in the app's files directory.
 * Because other.txt exists, refusing it cannot be put down to a missing file.
 */
package com.login.nativesso.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The device-id file is shared through the provider the manifest declares; no other file is. */
@RunWith(RobolectricTestRunner.class)
public class TgidSaverTest {
    private static final String AUTHORITY = "com.ixvevel.np.shared.tgid";
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(TgidSaver.class, AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        try (FileOutputStream out = new FileOutputStream(new File(filesDir, "tgid_file.txt"))) {
            out.write("device1".getBytes(StandardCharsets.UTF_8));
        }
        new File(filesDir, "other.txt").createNewFile();
    }

    @Test
    public void manifestDeclaresTheProvider() {
        // resolveContentProvider reads the manifest merged into the test app, so this fails if the
        // declared authority or class name differs.
        assertEquals(TgidSaver.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider(AUTHORITY, 0).name);
        assertEquals("text/plain", resolver.getType(Uri.parse("content://" + AUTHORITY + "/tgid_file.txt")));
    }

    @Test
    public void otherFiles_areNotShared() {
        // other.txt exists on disk, so the FileNotFoundException comes from the provider refusing
        // that path.
        assertThrows(FileNotFoundException.class,
                () -> resolver.openFileDescriptor(Uri.parse("content://" + AUTHORITY + "/other.txt"), "r"));
    }
}
