package com.vodafone.v10.system.device;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the Vodafone device API's DeviceControl, which no registry serves. The back light
 * is a device: setDeviceActive does nothing. KEY_STATE reports the keys the player holds, as the emulator
 * delivers them: the stand-in watches the key events on the MIDlet's display path and passes
 * them on unchanged. A key pressed and released between two reads is still reported once.
 */
public class DeviceControl {
    public static final int KEY_STATE = 3;

    private static DeviceControl instance;

    private int held;
    private int pressed;

    public static synchronized DeviceControl getDefaultDeviceControl() {
        if (instance == null) {
            instance = new DeviceControl();
        }
        instance.watch();
        return instance;
    }

    public boolean setDeviceActive(int deviceNo, boolean active) {
        return true;
    }

    public synchronized int getDeviceState(int deviceNo) {
        if (deviceNo != KEY_STATE) {
            return 0;
        }
        int state = held | pressed;
        pressed = 0;
        return state;
    }

    /** Bits: 0-9 the digits, 10 '*', 11 '#', 12 up, 13 left, 14 right, 15 down, 16 select, 17-18 the soft keys. */
    private static int bit(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return 1 << (keyCode - '0');
        }
        switch (keyCode) {
        case '*': return 1 << 10;
        case '#': return 1 << 11;
        case -1: return 1 << 12;
        case -3: return 1 << 13;
        case -4: return 1 << 14;
        case -2: return 1 << 15;
        case -5: return 1 << 16;
        case -6: return 1 << 17;
        case -7: return 1 << 18;
        default: return 0;
        }
    }

    private synchronized void key(boolean down, int keyCode) {
        if (down) {
            held |= bit(keyCode);
            pressed |= bit(keyCode);
        } else {
            held &= ~bit(keyCode);
        }
    }

    /**
     * Puts a watcher in front of the current MIDlet's display access, once. The emulator's classes
     * are taken from the system class loader: the loader that loads the suite holds empty copies.
     */
    private void watch() {
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            Class access = loader.loadClass("org.microemu.MIDletAccess");
            Class displayType = loader.loadClass("org.microemu.DisplayAccess");
            Object midlet = loader.loadClass("org.microemu.MIDletBridge").getMethod("getMIDletAccess", new Class[0]).invoke(null, new Object[0]);
            final Object display = midlet == null ? null : access.getMethod("getDisplayAccess", new Class[0]).invoke(midlet, new Object[0]);
            if (display == null || Proxy.isProxyClass(display.getClass())) {
                return;
            }
            Object watcher = Proxy.newProxyInstance(loader, new Class[] {displayType}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("keyPressed")) {
                        key(true, ((Integer) args[0]).intValue());
                    } else if (method.getName().equals("keyReleased")) {
                        key(false, ((Integer) args[0]).intValue());
                    }
                    return method.invoke(display, args);
                }
            });
            access.getMethod("setDisplayAccess", new Class[] {displayType}).invoke(midlet, new Object[] {watcher});
        } catch (Exception e) {
            // no emulator to watch: no key is reported held
        }
    }
}
