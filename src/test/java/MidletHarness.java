import java.io.*;
import java.lang.invoke.MethodType;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.*;
import org.microemu.app.ui.Message;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.*;

/**
 * Runs a MIDlet headless in MicroEmulator 2.0.4 inside the test JVM (240x320 screen, in-memory RMS).
 * Each start loads the MIDlet's classes from the JVM class path into a fresh instrumenting
 * MIDletClassLoader: fresh statics, resources found. Reach those classes only through this helper.
 */
public class MidletHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * Time in ms between keyDown and keyUp in press().
     */
    public static long holdMs = 60;
    /** URLs given to MIDlet.platformRequest (recorded on another thread; the MIDlet gets false). */
    public static final List<String> platformRequests = new CopyOnWriteArrayList<>();
    /** MicroEmulator error messages, e.g. an exception thrown by the MIDlet's constructor or startApp. */
    public static final List<String> errors = new CopyOnWriteArrayList<>();
    private static final String PR = "MIDlet requests that the device handle the following URL: ";
    static {
        // Registered once per JVM, so it serves every start and restart. A platform request is
        // recognised by its message prefix; any other error-level message is collected.
        Message.addListener((level, title, text, t) -> {
            if (text != null && text.startsWith(PR)) platformRequests.add(text.substring(PR.length()));
            else if (level == Message.ERROR) errors.add(title + ": " + text + (t == null ? "" : " / " + t));
        });
    }

    public interface Cond { boolean ok() throws Exception; }
    public MIDlet midlet;
    private Common common;
    private String className;
    private Map<String, String> props;

    /** Starts the MIDlet; appProps are what getAppProperty returns (as from a JAD). Waits for a Canvas. */
    public MidletHarness start(String midletClass, Map<String, String> appProps) throws Exception {
        return start(midletClass, appProps, null);
    }

    /** Stops the MIDlet and starts a fresh instance (fresh statics) that keeps the RMS contents. */
    public MidletHarness restart() throws Exception {
        RecordStoreManager rms = common.getRecordStoreManager();
        stop();
        return start(className, props, rms);
    }

    private MidletHarness start(String midletClass, Map<String, String> appProps, RecordStoreManager rms) throws Exception {
        className = midletClass; props = appProps; midlet = null;
        // Cleared on every start, so messages left by an earlier instance cannot fail this one.
        platformRequests.clear(); errors.clear();
        List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory", "--logCallLocation", "false",
                "--resizableDevice", "240", "320"));
        // With null or empty appProps no JAD is written, and getAppProperty finds none of them.
        if (appProps != null && !appProps.isEmpty()) {
            File jad = File.createTempFile("props", ".jad"); jad.deleteOnExit();
            try (Writer w = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8")) {
                for (Map.Entry<String, String> e : appProps.entrySet()) w.write(e.getKey() + ": " + e.getValue() + "\n");
            }
            args.addAll(Arrays.asList("--propertiesjad", jad.getPath()));
        }
        args.add(midletClass);
        // The instance from before a restart may still be reported as current. Remembering it
        // keeps the wait below from taking it for the new MIDlet.
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        // Uses Headless's emulator directly and runs its start-up steps one by one, so the record
        // store can be swapped in before the MIDlet runs.
        common = (Common) field(Headless.class, "emulator").get(new Headless()); // = Headless.main + RMS hook
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // Must come before initMIDlet: the constructor and startApp already read the kept records.
        if (rms != null) common.setRecordStoreManager(rms);
        common.initMIDlet(true); // runs the constructor and startApp() on this thread
        boolean ok = waitFor(() -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != old && m != null && m.getClass().getName().equals(midletClass)) midlet = m;
            // Any error ends the wait early; the check below then throws with the messages.
            return !errors.isEmpty() || (midlet != null && canvas() != null);
        }, 10000);
        // A timeout or a collected error both fail the start.
        if (!ok || !errors.isEmpty()) throw new AssertionError("MIDlet did not show a Canvas: " + errors);
        return this;
    }

    public MIDletAccess access() { return MIDletBridge.getMIDletAccess(midlet); }
    public DisplayAccess display() { return access().getDisplayAccess(); }

    /** The current Canvas, or null. */
    public Canvas canvas() {
        DisplayAccess d = access() == null ? null : display();
        return d != null && d.getCurrent() instanceof Canvas ? (Canvas) d.getCurrent() : null;
    }

    /**
     * MIDlet classes must come from the MIDlet's own loader. The same name loaded by the test's
     * loader is a different class with its own statics.
     */
    public Class<?> cls(String name) throws ClassNotFoundException { return midlet.getClass().getClassLoader().loadClass(name); }
    public Object getStatic(String cls, String field) throws Exception { return field(cls(cls), field).get(null); }
    public void setStatic(String cls, String field, Object value) throws Exception { field(cls(cls), field).set(null, value); }

    /** Calls a static method (any access) on the calling thread. */
    public Object call(String cls, String method, Object... args) throws Exception { return invoke(cls(cls), null, method, args); }

    /** Calls an instance method (any access, inherited too) on the calling thread. */
    public Object callOn(Object target, String method, Object... args) throws Exception {
        return invoke(target.getClass(), target, method, args);
    }

    /** Key press as the device sends it (via the event thread), held holdMs, then released. */
    public void press(int keyCode) throws Exception { keyDown(keyCode); Thread.sleep(holdMs); keyUp(keyCode); }
    /**
     * After destruction the key is dropped. The sync makes sure the event has been handled before
     * this returns.
     */
    public void keyDown(int keyCode) throws Exception { if (!destroyed()) display().keyPressed(keyCode); sync(null); }
    public void keyUp(int keyCode) throws Exception { if (!destroyed()) display().keyReleased(keyCode); sync(null); }

    /** Runs r (may be null) on the event thread after all queued events and waits; returns early if the MIDlet ends. */
    public void sync(Runnable r) throws Exception {
        if (destroyed()) return;
        // The failure is rethrown on the test thread, because an exception on the event thread
        // would otherwise be lost.
        CountDownLatch done = new CountDownLatch(1); Throwable[] failure = new Throwable[1];
        display().getDisplay().callSerially(() -> {
            try { if (r != null) r.run(); } catch (Throwable t) { failure[0] = t; } finally { done.countDown(); }
        });
        // Waiting also stops once the MIDlet is destroyed, so a MIDlet that ends mid-wait does not
        // cost the full 5 s.
        if (!waitFor(() -> done.getCount() == 0 || destroyed(), 5000)) throw new AssertionError("event thread busy 5 s");
        if (failure[0] != null) throw new AssertionError("on event thread", failure[0]);
    }

    /** Interruption as on a phone: Canvas.hideNotify(), then pauseApp() (MicroEmulator's window only pauses). */
    public void pause() throws Exception { hideNotify(); access().pauseApp(); }

    /** startApp(), as MicroEmulator's window on de-iconify. If startApp calls Display.setCurrent (even the same
     *  Canvas) MicroEmulator sends that Canvas hideNotify()+showNotify(); otherwise call showNotify() yourself. */
    public void resume() throws Exception { access().startApp(); sync(null); }
    public void hideNotify() throws Exception { onCanvas("hideNotify"); }
    public void showNotify() throws Exception { onCanvas("showNotify"); }

    private void onCanvas(String method) throws Exception {
        Canvas c = canvas();
        // Runnable cannot throw checked exceptions, so they are wrapped here; sync reports them as
        // the cause of an AssertionError.
        if (c != null) sync(() -> { try { callOn(c, method); } catch (Exception e) { throw new RuntimeException(e); } });
    }

    /** True once the MIDlet called notifyDestroyed() (or was stopped). */
    public boolean destroyed() { return MIDletBridge.getMIDletContext(midlet) == null; }

    /** destroyApp(true) as the host does; MicroEmulator then interrupts the MIDlet's threads after 0.7 s. */
    public void stop() throws Exception {
        // Skipped when the MIDlet already ended by itself, so destroyApp runs at most once.
        if (midlet != null && !destroyed()) access().destroyApp(true);
        // Disposing the input method and cancelling its timer keeps these threads from piling up
        // over many starts.
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod(); // 2 threads per start
        im.dispose();
        ((Timer) field(J2SEInputMethod.class, "keyReleasedDelayTimer").get(im)).cancel();
    }

    public static boolean waitFor(Cond c, long timeoutMs) throws Exception {
        // c is tested before the clock, so it runs at least once even with a zero timeout.
        // Exceptions from c propagate.
        for (long end = System.currentTimeMillis() + timeoutMs; !c.ok(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) return false;
        }
        return true;
    }

    static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            // The first match wins, walking up from c. A subclass field therefore hides a
            // superclass field of the same name.
            for (Field f : k.getDeclaredFields()) if (f.getName().equals(name)) { f.setAccessible(true); return f; }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    private static Object invoke(Class<?> c, Object target, String name, Object[] args) throws Exception {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                // The first declared method whose name and arguments fit is taken. Overloads that
                // fit the same arguments make the choice depend on declaration order.
                if (!m.getName().equals(name) || !fits(m.getParameterTypes(), args)) continue;
                m.setAccessible(true);
                try { return m.invoke(target, args); } catch (InvocationTargetException e) {
                    // Unwraps the method's own exception so tests see it directly. An Error thrown
                    // by the method stays wrapped.
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + name + Arrays.toString(args));
    }

    private static boolean fits(Class<?>[] params, Object[] args) {
        if (params.length != args.length) return false;
        for (int i = 0; i < params.length; i++) {
            // Boxes primitive parameter types: an Integer argument fits an int parameter. There is
            // no widening, so an Integer does not fit a long. A null fits any reference parameter
            // but no primitive one.
            Class<?> p = MethodType.methodType(params[i]).wrap().returnType();
            if (args[i] == null ? params[i].isPrimitive() : !p.isInstance(args[i])) return false;
        }
        return true;
    }
}
