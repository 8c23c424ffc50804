package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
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
        return enterTown();
    }

    /** Waits for the stage map and goes through its story to the town's top menu. */
    static Object enterTown() throws Exception {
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
        toTown();
        return enterBattle();
    }

    /** From the town's top menu, starts the battle of the current stage and plays its opening. */
    static Object enterBattle() throws Exception {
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
                && get(canvas(), "mapView.cursor") != null, 30000);
    }

    /**
     * Plays the lead by keys alone until no enemy is left, as a player does: each turn it walks
     * next to an enemy it can reach and attacks it; with none in reach it waits for the enemies
     * that walk up, or walks toward one that stands still.
     */
    static void fight(Object battle) throws Exception {
        Object lead = get(progress(), "leadUnit");
        while (true) {
            List<Object> enemies = new ArrayList<>();
            for (Object unit : (Vector<?>) get(battle, "level.units")) {
                if (unit != lead && !(Boolean) call(unit, "isDead")) {
                    enemies.add(unit);
                }
            }
            if (enemies.isEmpty()) {
                return;
            }
            leadTurn(battle);
            // 5 opens the lead's menu; 2 then 5 takes its move entry, which marks the move range
            press('5');
            tap('2');
            press('5');
            Object[] plan = (Object[]) locked(() -> plan(battle, lead, enemies));
            for (char key : (char[]) plan[0]) {
                press(key);
            }
            press('5');
            // after the move, 4 then 5 takes the attack entry and 2 then 5 ends the turn
            if (plan[1] != null) {
                tap('4');
                press('5');
                press(step(num(lead, "column"), num(lead, "row"), num(plan[1], "column"), num(plan[1], "row")));
                press('5');
            } else {
                tap('2');
                press('5');
            }
        }
    }

    /** Ends the lead's turn where it stands: 5 opens its menu, and 6 then 5 takes the wait entry. */
    static void leadWaits() throws Exception {
        press('5');
        tap('6');
        tap('5');
    }

    /** After the last enemy has fallen: waits for the battle's silver, then passes its notice. */
    static void passReward(int money) throws Exception {
        waitUntil(() -> num(progress(), "money") == money, 10000);
        press('5');
    }

    /** With the move range marked: the cursor keys to a cell next to an enemy, and that enemy. */
    private static Object[] plan(Object battle, Object lead, List<Object> enemies) throws Exception {
        Object[][] cells = (Object[][]) get(battle, "level.map.cells");
        boolean anyComes = false;
        for (Object enemy : enemies) {
            anyComes |= (Boolean) get(enemy, "autoMove");
        }
        int[] goal = {num(lead, "column"), num(lead, "row")};
        Object target = null;
        int best = Integer.MAX_VALUE;
        for (int c = 0; c < cells.length && target == null; c++) {
            for (int r = 0; r < cells[c].length && target == null; r++) {
                if (!(Boolean) get(cells[c][r], "solid")) {
                    continue;
                }
                for (Object enemy : enemies) {
                    int distance = Math.abs(num(enemy, "column") - c) + Math.abs(num(enemy, "row") - r);
                    if (distance == 1) {
                        goal = new int[] {c, r};
                        target = enemy;
                        break;
                    }
                    if (!anyComes && distance < best) {
                        goal = new int[] {c, r};
                        best = distance;
                    }
                }
            }
        }
        // the move range links each cell to the one it was reached from; findPath lists those
        // moves from the goal back, as codes 0 up, 2 left, 4 down and 6 right
        StringBuilder keys = new StringBuilder();
        for (Object code : (Vector<?>) call(type("BattleUtil"), "findPath", lead, goal[0], goal[1])) {
            keys.insert(0, "2 4 8 6".charAt((Byte) code));
        }
        return new Object[] {keys.toString().toCharArray(), target};
    }

    /** The key that moves a cursor from one cell to the next one. */
    private static char step(int column, int row, int toColumn, int toRow) {
        return toColumn > column ? '6' : toColumn < column ? '4' : toRow > row ? '8' : '2';
    }

    /** Moves a unit to a cell of the battle map, as its occupant. */
    static void place(Object battle, Object unit, int column, int row) throws Exception {
        set(cell(battle, num(unit, "column"), num(unit, "row")), "occupant", null);
        call(unit, "setGridPosition", column, row);
    }

    /** Moves the lead unit to a cell and puts the free cursor of its turn on it. */
    static Object placeLead(Object battle, int column, int row) throws Exception {
        place(battle, get(progress(), "leadUnit"), column, row);
        return call(get(canvas(), "mapView.cursor"), "moveTo", column, row);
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
