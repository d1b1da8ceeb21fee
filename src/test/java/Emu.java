import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Starts one MIDlet in the headless emulator and drives it as the host does. */
public final class Emu {
    private Emu() {
    }

    /** Starts the MIDlet class with the suite's JAD, its classes on the system class loader. */
    public static MIDlet start(String midlet) {
        return start(midlet, true);
    }

    /**
     * Starts the MIDlet class with the suite's JAD and waits until it shows a screen. Without the
     * system class loader the emulator loads the game as the README's start does.
     */
    public static MIDlet start(String midlet, boolean system) {
        java.util.List<String> args = new java.util.ArrayList<>(java.util.Arrays.asList("--rms", "memory"));
        if (system) {
            args.addAll(java.util.Arrays.asList("--appclassloader", "system"));
        }
        args.addAll(java.util.Arrays.asList(midlet, "--propertiesjad", "games.jad"));
        org.microemu.app.Headless.main(args.toArray(new String[0]));
        waitFor("a screen", () -> MIDletBridge.getCurrentMIDlet() != null && current() != null);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** True once the game's MIDlet has ended and the emulator went back to its launcher. */
    public static boolean ended() {
        return MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher;
    }

    public static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /** Presses and releases a key, as the host delivers it. */
    public static void key(int code) {
        display().keyPressed(code);
        sleep(120);
        display().keyReleased(code);
        sleep(120);
    }

    /** Presses and releases a phone button (SOFT1, SOFT2, ...) as the window does, soft-key commands included. */
    public static void button(String name) {
        org.microemu.device.Device device = org.microemu.device.DeviceFactory.getDevice();
        org.microemu.device.j2se.J2SEInputMethod keys = (org.microemu.device.j2se.J2SEInputMethod) device.getInputMethod();
        for (Object o : device.getButtons()) {
            org.microemu.device.j2se.J2SEButton b = (org.microemu.device.j2se.J2SEButton) o;
            if (b.getName().equals(name)) {
                keys.buttonPressed(b, '\0');
                sleep(120);
                keys.buttonReleased(b, '\0');
                sleep(120);
                settle();
                return;
            }
        }
        throw new AssertionError("no button " + name);
    }

    /** Holds a key for a while. */
    public static void hold(int code, int ms) {
        display().keyPressed(code);
        sleep(ms);
        display().keyReleased(code);
        sleep(80);
    }

    /** Fires the command with this label on the current screen, as a soft key or menu does. */
    public static void command(String label) {
        Displayable d = current();
        display().commandAction(find(d, label), d);
        sleep(150);
        settle();
    }

    /** The command with this label on the screen. */
    public static Command find(Displayable d, String label) {
        for (Object o : commands(d)) {
            Command c = (Command) o;
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Waits until the emulator's event thread has run what was handed to it so far. */
    public static void settle() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
        waitFor("the event thread", () -> done.getCount() == 0);
    }

    /** Picks the row with this text on the current List, as select on it does. */
    public static void choose(String row) {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(row)) {
                list.setSelectedIndex(i, true);
                display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
                sleep(150);
                return;
            }
        }
        throw new AssertionError("no row " + row + " on " + list);
    }

    public static Vector<?> commands(Displayable d) {
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector<?>) m.invoke(d);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a field of the game, private ones too. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String name) {
        try {
            return (T) field(o.getClass(), name).get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static java.lang.reflect.Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a method of the game by name, private ones too. */
    public static Object call(Object o, String name, Object... args) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(o, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
