/*
 * Checks that ResourceCache, after load(true), gives back for each packed name the same bytes as
 * the source file under src/test/res. It checks this both as an array from readBytes and through
 * the stream from openStream. A name that is not packed gives null from both calls.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.Test;

public class ResourceCacheTest {
    /**
     * The path is relative, so it resolves against the working directory and the test must run
     * from the project root.
     */
    private static byte[] source(final String name) throws Exception {
        return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/test/res", name));
    }

    @Test
    public void packedEntriesReadBackExactlyAndUnknownNamesGiveNull() throws Exception {
        final ResourceCache rc = ResourceCache.getInstance();
        rc.load(true);
        for (final String name : new String[] {"one.txt", "two.bin"}) {
            final byte[] expected = source(name);
            assertArrayEquals(name, expected, rc.readBytes(name));
            final DataInputStream in = rc.openStream(name);
            final byte[] streamed = new byte[expected.length];
            in.readFully(streamed);
            in.close();
            assertArrayEquals(name, expected, streamed);
        }
        assertNull(rc.readBytes("missing.txt"));
        assertNull(rc.openStream("missing.txt"));
    }
}
