package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Runs the real MIDlet in MicroEmulator, in this JVM, and reaches the game's objects by
 * reflection: they live in the MIDlet's class loader, not the test's.
 */
final class Phone {
    static MIDlet midlet;

    /** Starts the MIDlet and waits for the title menu. */
    static void start() throws Exception {
        Thread host = new Thread(() -> org.microemu.app.Headless.main(
                new String[] {"--rms", "memory", "com.telbelio.client.MainMidlet"}));
        host.setDaemon(true);
        host.start();
        waitUntil(() -> (midlet = MIDletBridge.getCurrentMIDlet()) != null
                && midlet.getClass().getName().equals("com.telbelio.client.MainMidlet")
                && canvas() != null && scene() != null, 20000);
    }

    static Class<?> type(String name) throws Exception {
        return Class.forName("unnamed." + name, true, midlet.getClass().getClassLoader());
    }

    static Object game() throws Exception {
        return type("Game").getMethod("getInstance").invoke(null);
    }

    static Object canvas() throws Exception {
        return get(game(), "gameScreen");
    }

    static Object scene() throws Exception {
        return get(canvas(), "currentScene");
    }

    static Object progress() throws Exception {
        return get(game(), "progress");
    }

    /** Reads a dotted path of fields, public or not, from an object. */
    static Object get(Object target, String path) throws Exception {
        for (String name : path.split("\\.")) {
            if (target == null) {
                return null;
            }
            target = field(target.getClass(), name).get(target);
        }
        return target;
    }

    static int num(Object target, String path) throws Exception {
        return ((Number) get(target, path)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /** Calls a method by name and argument count, on an object or, given a Class, a static one. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    /** Presses a key as the phone does and waits until the game has taken it. */
    static void press(int key) throws Exception {
        Object canvas = canvas();
        call(canvas, "keyPressed", key);
        waitUntil(() -> num(canvas, "pendingKey") == 0, 20000);
        settle();
    }

    /** Presses a key and waits only until the game has taken it. */
    static void tap(int key) throws Exception {
        Object canvas = canvas();
        call(canvas, "keyPressed", key);
        waitUntil(() -> num(canvas, "pendingKey") == 0, 20000);
    }

    /** Runs the work under the game loop's lock, so the loop stands still meanwhile. */
    static Object locked(Callable<Object> work) throws Exception {
        synchronized (get(canvas(), "lock")) {
            return work.call();
        }
    }

    /** Starts a new game and goes through the stage map's story to the town's top menu. */
    static Object toTown() throws Exception {
        start();
        press('5');
        waitUntil(() -> "MapScene".equals(sceneName()), 20000);
        Object town = scene();
        // 5 ends the story's scrolling, and again the bouncing arrow; the town takes seconds to open
        while (num(town, "mode") == 100) {
            tap('5');
            long end = System.currentTimeMillis() + 6000;
            while (num(town, "mode") == 100 && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        }
        waitUntil(() -> get(town, "textBox") != null, 20000);
        settle();
        return town;
    }

    /** From the town, starts the battle of the current stage and plays its opening to its end. */
    static Object toBattle() throws Exception {
        Object town = toTown();
        press('8');
        press('8');
        tap('5');
        waitUntil(() -> "MapScreen".equals(sceneName()), 20000);
        Object battle = scene();
        while (num(battle, "state") == 0 && !Boolean.TRUE.equals(get(battle, "transition.finished"))) {
            if (get(battle, "transition") != null && num(canvas(), "pendingKey") == 0) {
                call(canvas(), "keyPressed", (int) '5');
            }
            Thread.sleep(50);
        }
        return battle;
    }

    /** Waits for the lead unit's turn, with its free cursor on the map. */
    static void leadTurn(Object battle) throws Exception {
        Object lead = get(progress(), "leadUnit");
        waitUntil(() -> num(battle, "state") == 2
                && call(get(battle, "level.sortedUnits"), "elementAt", num(battle, "unitIndex")) == lead
                && get(canvas(), "viewListener.overlay") != null, 30000);
    }

    /** Moves a unit to a cell of the battle map, as its occupant. */
    static void place(Object battle, Object unit, int column, int row) throws Exception {
        set(cell(battle, num(unit, "column"), num(unit, "row")), "occupant", null);
        call(unit, "setGridPosition", column, row);
    }

    /** Moves the lead unit to a cell and puts the free cursor of its turn on it. */
    static Object placeLead(Object battle, int column, int row) throws Exception {
        place(battle, get(progress(), "leadUnit"), column, row);
        return call(get(canvas(), "viewListener.overlay"), "moveTo", column, row);
    }

    static Object cell(Object battle, int column, int row) throws Exception {
        return ((Object[][]) get(battle, "level.map.cells"))[column][row];
    }

    /** Waits, at most a few seconds, for the game loop to finish what it is doing under its lock. */
    static void settle() throws Exception {
        Object lock = get(canvas(), "lock");
        Thread taker = new Thread(() -> {
            synchronized (lock) {
                // taking the lock is all: it is free once the loop has finished
            }
        });
        taker.setDaemon(true);
        taker.start();
        taker.join(15000);
    }

    static void waitUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!Boolean.TRUE.equals(safely(condition))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    private static Boolean safely(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    static String sceneName() throws Exception {
        Object scene = scene();
        return scene == null ? null : scene.getClass().getSimpleName();
    }
}
