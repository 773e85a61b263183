import java.lang.reflect.Field;

import org.microemu.MIDletBridge;

/**
 * Runs the real MIDlet in MicroEmulator (headless, 240x320) in this JVM and plays it with key
 * presses, as the device passes them on. The game's classes live in the emulator's MIDlet class
 * loader, so its state is read by reflection.
 */
final class MidletDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static void start() throws Exception {
        new Thread() {
            public void run() {
                org.microemu.app.Headless.main(new String[] { "--resizableDevice", "240", "320", "Main" });
            }
        }.start();
        long end = System.currentTimeMillis() + 30000;
        while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getMIDletAccess().getDisplayAccess() == null
                || MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start");
            Thread.sleep(100);
        }
    }

    /** One press and release, then time for the game's frame loop to read it. */
    static void key(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(120);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(200);
    }

    /** Keeps code down (0: no key) after letting go of held, as a player holds a key; returns code. */
    static int hold(int held, int code) throws Exception {
        if (held != code && held != 0) MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(held);
        if (held != code && code != 0) MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(100);
        return code;
    }

    /** What the phone's screen shows now. */
    static java.awt.image.BufferedImage screen() throws Exception {
        Field instance = org.microemu.app.Common.class.getDeclaredField("instance");
        Field context = org.microemu.app.Common.class.getDeclaredField("emulatorContext");
        instance.setAccessible(true);
        context.setAccessible(true);
        Object display = ((org.microemu.EmulatorContext) context.get(instance.get(null))).getDisplayComponent();
        Object image = display.getClass().getMethod("getDisplayImage").invoke(display);
        return (java.awt.image.BufferedImage) image.getClass().getMethod("getImage").invoke(image);
    }

    static Field field(String className, String name) throws Exception {
        Field f = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A field of one of the game's objects (a Method called often trips MicroEmulator's class loader). */
    static Object read(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** The loader's profile: gold, then id/owner/slot of each item. */
    static String profile(Object loader) throws Exception {
        Object[] items = (Object[]) read(loader, "items");
        StringBuilder b = new StringBuilder().append(read(loader, "money"));
        for (int i = 0; items != null && i < items.length; i++) {
            b.append(' ').append(read(items[i], "itemId")).append('/').append(read(items[i], "owner")).append('/')
                    .append(read(items[i], "slot"));
        }
        return b.toString();
    }

    /** A new loader with the profile as a new start reads it from the record store. */
    static Object savedLoader() throws Exception {
        Object fresh = field("GameCanvas", "loader").getType().getDeclaredConstructor().newInstance();
        fresh.getClass().getMethod("load").invoke(fresh);
        return fresh;
    }

    static Object get(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    static int scene() throws Exception {
        return field("GameCanvas", "currentState").getInt(null);
    }

    /** Waits until the menu curtain has stopped moving: menus read keys only then. */
    static void settle() throws Exception {
        for (int i = 0; i < 50 && (field("GameCanvas", "curtainOpening").getBoolean(null)
                || field("GameCanvas", "curtainDropping").getBoolean(null)
                || field("GameCanvas", "curtainClosing").getBoolean(null)); i++) Thread.sleep(100);
        Thread.sleep(200);
    }

    /** Presses code until the scene is the one wanted; fails after the given number of presses. */
    static void pressUntil(int code, int wanted, int presses) throws Exception {
        for (int i = 0; i < presses && scene() != wanted; i++) {
            key(code);
            Thread.sleep(300);
        }
        if (scene() != wanted) throw new AssertionError("scene " + scene() + ", not " + wanted);
    }

    /** From a cold start: answers the music question, waits out the loading and the title. */
    static void toMainMenu() throws Exception {
        start();
        key(LEFT_SOFT);
        pressUntil(FIRE, 7, 120);
        settle();
    }
}
