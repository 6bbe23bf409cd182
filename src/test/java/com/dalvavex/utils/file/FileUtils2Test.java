/*
 * Checks the file helpers on a tree under the app's cache directory: nested directory creation,
 * MD5 of a string and a file, hex output, and recursive deletion.
 */
package com.dalvavex.utils.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtils2Test {

    @Test
    public void directoriesDigestsAndDeletion() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a");
        File deep = new File(root, "b/c");
        // Creates a/b/c with its missing parents; ensureDirectory then returns true for the
        // existing directory.
        assertTrue(FileUtils2.makeDirs(deep.getPath()));
        assertTrue(deep.isDirectory());
        assertTrue(FileUtils2.ensureDirectory(deep.getPath()));

        File file = new File(deep, "f.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes());
        FileUtils2.closeQuietly(out);
        // This is the well-known MD5 digest of abc, and the file holding the same three bytes
        // gives the same value.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils2.md5String("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils2.md5File(file));
        // Lowercase and two digits per byte: 10 gives 0a and -1 gives ff.
        assertEquals("0aff", FileUtils2.bytesToHex(new byte[]{10, -1}));

        // Removes the whole tree from root, files included; null is passed as the second argument.
        assertTrue(FileUtils2.deleteRecursively(root, null));
        assertFalse(root.exists());
    }
}
