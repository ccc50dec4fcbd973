// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database). The tree is
// held in this process and outlives the app (as the server does); listeners belong to the current app
// and are called on the main thread, at once and again whenever what they show changes.
package com.google.firebase.database;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class FirebaseDatabase {

    /**
     * Beans are stored and read through Gson, by their fields; a field marked @Exclude, or whose getter
     * is, is left out.
     */
    static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            String name = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
            for (Method getter : field.getDeclaringClass().getMethods()) {
                if ((getter.getName().equals("get" + name) || getter.getName().equals("is" + name))
                        && getter.getAnnotation(Exclude.class) != null) {
                    return true;
                }
            }
            return field.getAnnotation(Exclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> type) {
            return false;
        }
    }).create();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;
    private static Object root = put(null, Arrays.asList(".info", "connected"), true);
    // {query, listener, data last shown} of each continuous listener
    private static final List<Object[]> listeners = new ArrayList<>();
    static final List<String> onDisconnectRemovals = Collections.synchronizedList(new ArrayList<>());
    private static FirebaseDatabase instance;
    private final FirebaseApp app;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    /** The app is found before taking this class's lock, as FirebaseApp.getInstance says why. */
    public static FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        synchronized (FirebaseDatabase.class) {
            if (instance == null || instance.app != app) {
                // Another process of the app takes the database: the earlier one's connection has ended.
                if (instance != null) {
                    instance.goOffline();
                }
                instance = new FirebaseDatabase(app);
            }
            return instance;
        }
    }

    /**
     * Ends this client's connection, as the end of its process does: its listeners hear no more and
     * the server carries out the removals recorded through onDisconnect. Unlike the SDK's, this client
     * connects again at its next use, as a new process would.
     */
    public void goOffline() {
        synchronized (FirebaseDatabase.class) {
            listeners.clear();
        }
        Map<String, Object> removals = new LinkedHashMap<>();
        synchronized (onDisconnectRemovals) {
            for (String path : onDisconnectRemovals) {
                removals.put(path, null);
            }
            onDisconnectRemovals.clear();
        }
        write("", removals);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(join("", path));
    }

    static String join(String path, String child) {
        return (path + "/" + child).replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    /** A unique key that sorts after every key this process made before: 8 time chars, 12 random. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) ((now >> (6 * (7 - i))) & 63));
        }
        if (now != lastPushTime) {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            while (lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            lastRandom[i]++;
        }
        lastPushTime = now;
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }

    static synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Applies all paths of the update at once (null deletes), then tells the listeners. */
    static synchronized void write(String path, Map<String, Object> update) {
        long now = System.currentTimeMillis();
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(join(path, entry.getKey()), toTree(entry.getValue(), now));
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            root = put(root, segments(entry.getKey()), entry.getValue());
        }
        for (Object[] registration : listeners) {
            Object data = ((Query) registration[0]).read();
            if (!Objects.equals(data, registration[2])) {
                registration[2] = data;
                deliver((Query) registration[0], (ValueEventListener) registration[1], data);
            }
        }
    }

    static synchronized void listen(Query query, ValueEventListener listener, boolean keep) {
        Object data = query.read();
        if (keep) {
            listeners.add(new Object[]{query, listener, data});
        }
        deliver(query, listener, data);
    }

    static synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.removeIf(registration -> registration[1] == listener
                && ((Query) registration[0]).path.equals(path));
    }

    private static void deliver(Query query, ValueEventListener listener, Object data) {
        TaskExecutors.MAIN_THREAD.execute(() -> listener.onDataChange(new DataSnapshot(query.key(), data)));
    }

    private static List<String> segments(String path) {
        return path.isEmpty() ? Collections.emptyList() : Arrays.asList(path.split("/"));
    }

    private static Object put(Object node, List<String> keys, Object value) {
        if (keys.isEmpty()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object child = put(map.get(keys.get(0)), keys.subList(1, keys.size()), value);
        if (child == null) {
            map.remove(keys.get(0));
        } else {
            map.put(keys.get(0), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /**
     * Turns a written value into tree form: maps of children, and String, Boolean, Long (integral
     * numbers) or Double leaves. ServerValue.TIMESTAMP becomes the time of the write; beans go
     * through Gson.
     */
    private static Object toTree(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            BigDecimal number = new BigDecimal(value.toString());
            try {
                return number.longValueExact();
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
        if (value.equals(ServerValue.TIMESTAMP)) {
            return now;
        }
        if (value instanceof JsonPrimitive) {
            JsonPrimitive primitive = (JsonPrimitive) value;
            return toTree(primitive.isBoolean() ? primitive.getAsBoolean()
                    : primitive.isNumber() ? primitive.getAsNumber() : primitive.getAsString(), now);
        }
        Map<Object, Object> children = new LinkedHashMap<>();
        if (value instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) value).entrySet()) {
                children.put(entry.getKey(), entry.getValue());
            }
        } else if (value instanceof JsonArray || value instanceof List) {
            for (Object element : (Iterable<Object>) value) {
                children.put(children.size(), element);
            }
        } else if (value instanceof Map) {
            children.putAll((Map<Object, Object>) value);
        } else if (value instanceof JsonElement) {
            return null;
        } else {
            return toTree(GSON.toJsonTree(value), now);
        }
        Map<String, Object> tree = new TreeMap<>();
        for (Map.Entry<Object, Object> entry : children.entrySet()) {
            Object child = toTree(entry.getValue(), now);
            if (child != null) {
                tree.put(String.valueOf(entry.getKey()), child);
            }
        }
        return tree.isEmpty() ? null : tree;
    }
}
