/*
 * Loads named resources, either from packed archives described by an index or, before any index is
 * read, from single resource files, and keeps decoded images in a shared table by name. load fills
 * four parallel arrays from /data0. After that, readBytes, openStream and createImage look a name
 * up there and read from "/data" plus the archive number at the stored offset. getImage checks the
 * table first and falls back to the singleton's createImage.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * リソースを読み込むクラス
 */
public final class ResourceCache {
    //シングルトンへの参照
    private static ResourceCache instance = new ResourceCache();

    //メタデータ読み込みフラグ
    private boolean indexed = false;

    // index data //
    private String[] names;
    private byte[] archives;
    private short[] sizes;
    private int[] offsets;
    private int count;

    public static synchronized ResourceCache getInstance() {return instance;}

    private static Hashtable imageCache = new Hashtable();


    public final void load(final boolean cldc11) {
        indexed = true;
        try {
            byte[] buffer = null;
            // Index layout: a skipped 2-byte header, an unsigned entry count (0 to 255), then for
            // each entry a length-prefixed name, an archive number byte, a 16-bit size and a
            // 32-bit offset into that archive.
            final DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/data0"));
            buffer = new byte[256];
            dis.readShort();
            count = dis.readUnsignedByte();
            names = new String[count];
            archives = new byte[count];
            sizes = new short[count];
            offsets = new int[count];

            for (int i = 0; i < count; i++) {
                int len = dis.readUnsignedByte();
                dis.readFully(buffer, 0, len);
                names[i] = new String(buffer,0,len);
                archives[i] = (byte) dis.readUnsignedByte();
                sizes[i] = dis.readShort();
                offsets[i] = dis.readInt();
            }
            dis.close();
        } catch (final Exception e) {
        }
    }

    private ResourceCache(){
    }


    private int indexOf(final String name) {
        // Linear search: with duplicate names the first entry wins, and a missing name gives -1.
        for (int i = 0; i < count; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public final byte[] readBytes(final String fn) {
        try {
            DataInputStream dis = null;
            byte[] buf = null;
            if (indexed) {
                // find info from table //
                final int index = indexOf(fn);
                // An unknown name gives index -1, so the array access throws and the catch returns
                // null.
                dis = new DataInputStream(getClass().getResourceAsStream("/data" + archives[index]));
                skipBytes(dis, offsets[index]);
                // Sizes are stored as signed shorts; masking with 0xffff reads them as 0 to 65535,
                // so a stored -1 means 65535 bytes.
                buf = new byte[sizes[index] & 0xffff];
                dis.readFully(buf);
            } else {
                byte[] tmp = new byte[64];
                final ByteArrayOutputStream os = new ByteArrayOutputStream();
                dis = new DataInputStream(os.getClass().getResourceAsStream("/" + fn));
                int len;
                while((len = dis.read(tmp)) != -1)
                    os.write(tmp, 0, len);
                buf = os.toByteArray();
                os.close();
            }
            dis.close();
            System.gc();
            return buf;
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * The stream is placed at the entry's first byte but not limited to its size, so the caller
     * decides how much to read and must close it; any failure, an unknown name included, returns
     * null.
     */
    public final DataInputStream openStream(final String fn) {
        try {
            DataInputStream dis = null;
            if (indexed) {
                final int index = indexOf(fn);
                dis = new DataInputStream(getClass().getResourceAsStream("/data" + archives[index]));
                skipBytes(dis, offsets[index]);
            } else {
                dis = new DataInputStream(getClass().getResourceAsStream("/" + fn));
            }
            return dis;
        } catch(final Exception e) {
            return null;
        }

    }
    /**
     * Advances by reading one byte at a time, so an offset of 5000 costs 5000 readByte calls;
     * running past the end throws EOFException into the caller's catch.
     */
    private static void skipBytes(final DataInputStream is, int len) throws IOException{
        for (int i = 0; i < len; i++) {
            is.readByte();
        }
    }

    //イメージを読み込むインターフェース
    public static Image getImage(final String name) {
        Image currentImage;
        if ((currentImage = (Image) imageCache.get(name)) != null) {
            return currentImage;
        }
        final Image createImage = getInstance().createImage(name);
        // A failed load is not stored, so the next call for the same name tries again.
        if (createImage != null) {
            cacheValue(name, createImage);
        }
        return createImage;
    }

    private Image createImage(final String name) {
        try {
            if(indexed) {
                byte[] buf = null;
                buf = readBytes(name);
                // readBytes returns null on failure, which makes buf.length throw here and the
                // method return null.
                return Image.createImage(buf, 0, buf.length);
            } else {
                return Image.createImage("/" + name);
            }
        } catch (final Exception e) {
        }
        return null;
    }




    //ハッシュテーブルからの削除
    public static void  removeCachedValue(final Object v) {
        // Compares by identity, removes only the first key found holding this exact object and
        // stops; keys whose values are merely equal stay.
        final Enumeration k = imageCache.keys();
        while (k.hasMoreElements()) {
            Object key = k.nextElement();
            if (imageCache.get(key) == v) {
                imageCache.remove(key);
                return;
            }
        }
    }

    //ハッシュテーブルへの登録
    public static void cacheValue(final Object k, final Object v) {
        imageCache.put(k, v);
    }

    //ハッシュテーブルから参照
    public static Object lookup(final Object k) {
        return imageCache.get(k);
    }



}
