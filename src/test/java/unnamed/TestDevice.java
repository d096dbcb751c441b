/*
 * Builds a MicroEmulator device with no window, once per JVM, so MIDP Image and Graphics calls
 * work in plain JUnit. startCore reinitialises GameCore, runs the named compiled script chunks and
 * installs a fresh player. screen gives a drawing surface and pixel reads colours back. Every
 * helper calls setUp first, so tests can use them in any order.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test helper: a MicroEmulator device without a window, so that tests can load and draw images. */
public final class TestDevice {
    /**
     * Set when setUp finishes, so that later calls return early instead of building a second
     * device.
     */
    private static boolean ready;

    private TestDevice() {
    }

    public static synchronized void setUp() throws Exception {
        if (ready) {
            return;
        }
        final DisplayComponent dc = new NoUiDisplayComponent();
        final InputMethod im = new J2SEInputMethod();
        final FontManager fm = new J2SEFontManager();
        // A one-element array lets the context return the display, although the display itself is
        // built from that context afterwards.
        final DeviceDisplay[] dd = new DeviceDisplay[1];
        final EmulatorContext ctx = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd[0]; }
            public FontManager getDeviceFontManager() { return fm; }
            // The lookup goes through this anonymous class, so names without a leading slash
            // resolve inside the unnamed package.
            public java.io.InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
            public boolean platformRequest(String u) { return false; }
        };
        dd[0] = new J2SEDeviceDisplay(ctx);
        // Registers the device globally with MicroEmulator, so that later MIDP image calls have a
        // device to run on.
        DeviceFactory.setDevice(DeviceImpl.create(ctx, TestDevice.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        ready = true;
    }

    /** Runs the game's scripts afresh, then the named chunks, and gives the core a new player. */
    public static Hero2 startCore(final String... chunks) throws Exception {
        setUp();
        final GameCore core = GameCore.getInstance();
        // init runs before the chunks, which then run in order on the same globals, so a later
        // chunk can replace what an earlier one set.
        core.init();
        final Interpreter lua = core.getLuaState();
        for (final String chunk : chunks) {
            lua.call(Interpreter.load(chunk, lua.getGlobals()), null, null, null);
        }
        // A new Hero2 replaces whatever player an earlier test left in the core.
        final Hero2 player = new Hero2(0);
        core.setPlayer(player);
        return player;
    }

    /** A 240x320 off-screen image to paint frames on. */
    public static Image screen() throws Exception {
        setUp();
        return Image.createImage(240, 320);
    }

    /** The colour of one pixel, without alpha. */
    public static int pixel(final Image img, final int x, final int y) {
        final int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB yields ARGB, and the mask keeps only 0xRRGGBB so results compare with plain
        // colour constants.
        return rgb[0] & 0xFFFFFF;
    }
}
