/*
 * Provides a List and a Map whose contents live in one shared-preference string per key. Each
 * collection loads that string lazily on its first call and keeps a copy in memory. After each
 * mutating call it rewrites the whole string: list items as Base64 proto bytes joined by newlines,
 * and map entries as key, space and Base64 value. Entries that are blank or fail to parse are
 * skipped on load and so vanish at the next save. Neither class takes locks of its own;
 * AppEventSender wraps the list in Collections.synchronizedList.
 */
package com.appbrain.ads;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.appbrain.message.GeneratedMessage;
import com.appbrain.message.MessageParser;
import com.appbrain.util.SdkContext;
import com.appbrain.util.SdkLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Collections that keep their contents in a preference value.
 */
final class PrefBackedCollections {

  /**
   * Returns null for a blank entry, such as the single "" produced by splitting an empty
   * preference value, and for any entry that fails Base64 decoding or parsing, so loaders can skip
   * it.
   */
  private static Object decodeProto(MessageParser parser, String encodedProto) {
    if (encodedProto.trim().isEmpty()) {
      return null;
    }
    try {
      return parser.parse(Base64.decode(encodedProto, Base64.NO_WRAP));
    } catch (Exception e) {
      SdkLog.warn("Couldn't decode proto in preflist " + e.getMessage());
    }
    return null;
  }

  /**
   * A {@link List} that stores its items in a preference value by a unique key. Items in the list
   * must be proto messages.
   */
  static final class PrefBackedList implements List {

    private final String prefKey;
    /**
     * Fixed at 32; enforceSizeLimit trims the list back to this after loading and after each add.
     */
    private final int maxSize;
    private final MessageParser protoParser;
    /**
     * Null until the first load, then the in-memory copy that every method reads and save writes
     * out.
     */
    private List items;

    PrefBackedList(String prefKey, MessageParser protoParser) {
      this.prefKey = prefKey;
      this.protoParser = protoParser;
      this.maxSize = 32;
    }

    @Override
    public int size() {
      load();
      return items.size();
    }

    @Override
    public boolean isEmpty() {
      load();
      return items.isEmpty();
    }

    @Override
    public boolean contains(Object object) {
      load();
      return items.contains(object);
    }

    /**
     * Iterators, list iterators and sub-lists are views on the in-memory list; changes made
     * through them are not written to the preference until a later mutating call saves.
     */
    @NonNull
    @Override
    public Iterator iterator() {
      load();
      return items.iterator();
    }

    @NonNull
    @Override
    public Object[] toArray() {
      load();
      return items.toArray();
    }

    @NonNull
    @Override
    public Object[] toArray(@NonNull Object[] array) {
      load();
      return items.toArray(array);
    }

    @Override
    public boolean add(Object item) {
      load();
      // The cast rejects non-message items with ClassCastException before the list changes; past
      // the limit, e.g. on a 33rd item, the oldest item is dropped before saving.
      boolean result = items.add((GeneratedMessage) item);
      enforceSizeLimit("add");
      save();
      return result;
    }

    @Override
    public boolean remove(Object object) {
      load();
      boolean result = items.remove(object);
      // Saving only when something was removed avoids rewriting the preference for absent items.
      if (result) {
        save();
      }
      return result;
    }

    @Override
    public boolean containsAll(@NonNull Collection collection) {
      load();
      return items.containsAll(collection);
    }

    @Override
    public boolean addAll(@NonNull Collection collection) {
      load();
      boolean result = items.addAll(collection);
      if (result) {
        enforceSizeLimit("addAll");
        save();
      }
      return result;
    }

    @Override
    public boolean addAll(int index, @NonNull Collection collection) {
      load();
      boolean result = items.addAll(index, collection);
      if (result) {
        enforceSizeLimit("addAll");
        save();
      }
      return result;
    }

    @Override
    public boolean removeAll(@NonNull Collection collection) {
      load();
      boolean result = items.removeAll(collection);
      if (result) {
        save();
      }
      return result;
    }

    @Override
    public boolean retainAll(@NonNull Collection collection) {
      load();
      boolean result = items.retainAll(collection);
      if (result) {
        save();
      }
      return result;
    }

    @Override
    public void clear() {
      load();
      items.clear();
      save();
    }

    @Override
    public Object get(int i) {
      load();
      return items.get(i);
    }

    @Override
    public Object set(int i, Object item) {
      load();
      Object result = items.set(i, (GeneratedMessage) item);
      save();
      return result;
    }

    @Override
    public void add(int i, Object item) {
      load();
      items.add(i, (GeneratedMessage) item);
      enforceSizeLimit("add_index");
      save();
    }

    @Override
    public Object remove(int i) {
      load();
      Object result = items.remove(i);
      save();
      return result;
    }

    @Override
    public int indexOf(Object object) {
      load();
      return items.indexOf(object);
    }

    @Override
    public int lastIndexOf(Object object) {
      load();
      return items.lastIndexOf(object);
    }

    @Override
    public ListIterator listIterator() {
      load();
      return items.listIterator();
    }

    @NonNull
    @Override
    public ListIterator listIterator(int i) {
      load();
      return items.listIterator(i);
    }

    @NonNull
    @Override
    public List subList(int start, int end) {
      load();
      return items.subList(start, end);
    }

    private void load() {
      // Loads once per instance; later changes made to the preference from elsewhere are not
      // picked up.
      if (items == null) {
        items = new ArrayList<>();
        String rawValue = SdkContext.get().getPreferences().getString(prefKey, "");
        // A stored value of three lines, one of which fails to parse, loads two items.
        String[] lines = rawValue.split("\n");
        for (String entry : lines) {
          GeneratedMessage proto = (GeneratedMessage) decodeProto(protoParser, entry);
          if (proto != null) {
            items.add(proto);
          }
        }
        // A stored value over the limit is trimmed on load as well.
        enforceSizeLimit("init");
      }
    }

    /**
     * When the list is over maxSize, only the size is logged and the oldest items are removed down
     * to maxSize.
     */
    private void enforceSizeLimit(String where) {
      if (items.size() > maxSize) {
        SdkLog.warn("Collection size was " + items.size() + ", > " + maxSize + " @" + where);
        while (items.size() > maxSize) {
          // Removing index 0 each time drops the oldest items, e.g. a list of 35 items loses its
          // first 3.
          items.remove(0);
        }
      }
    }

    private void save() {
      StringBuilder all = new StringBuilder();
      for (Object o : items) {
        GeneratedMessage proto = (GeneratedMessage) o;
        if (all.length() > 0) {
          all.append("\n");
        }
        // NO_WRAP keeps each encoded item free of line breaks, which load relies on when splitting
        // by newline; an empty list stores an empty string.
        all.append(Base64.encodeToString(proto.toByteArray(), Base64.NO_WRAP));
      }
      SdkContext.apply(SdkContext.get().getPreferences().edit().putString(prefKey, all.toString()));
    }
  }

  /**
   * A {@link Map} that stores its key-value pairs in a preference value by a unique key. For
   * values in the map, must be proto messages.
   */
  static final class PrefBackedMap implements Map {

    private final String prefKey;
    private final MessageParser protoParser;
    /**
     * Null until the first load; keys that come back from a load are always Strings, whatever key
     * type was put.
     */
    private Map entries;

    PrefBackedMap(String prefKey, MessageParser protoParser) {
      this.prefKey = prefKey;
      this.protoParser = protoParser;
    }

    @Override
    public int size() {
      load();
      return entries.size();
    }

    @Override
    public boolean isEmpty() {
      load();
      return entries.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
      load();
      return entries.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
      load();
      return entries.containsValue(value);
    }

    @Override
    public Object get(Object key) {
      load();
      return entries.get(key);
    }

    @Override
    public Object put(Object key, Object value) {
      load();
      // The value must be a GeneratedMessage; a different type fails with ClassCastException in save()
      // after the in-memory map has already changed.
      Object result = entries.put(key, value);
      save();
      return result;
    }

    @Override
    public Object remove(Object key) {
      load();
      // remove saves even when the key was absent.
      Object result = entries.remove(key);
      save();
      return result;
    }

    @Override
    public void putAll(@NonNull Map map) {
      load();
      entries.putAll(map);
      save();
    }

    @Override
    public void clear() {
      load();
      entries.clear();
      save();
    }

    @NonNull
    @Override
    public Set keySet() {
      // Key, value and entry sets are views on the in-memory map; changes made through them are
      // not saved until a later mutating call.
      load();
      return entries.keySet();
    }

    @NonNull
    @Override
    public Collection values() {
      load();
      return entries.values();
    }

    @NonNull
    @Override
    public Set entrySet() {
      load();
      return entries.entrySet();
    }

    private void load() {
      if (entries == null) {
        entries = new HashMap<>();
        String rawValue = SdkContext.get().getPreferences().getString(prefKey, "");
        for (String entry : rawValue.split("\n")) {
          // Splits at the first space only. A line with no space, an empty key or an unparsable
          // value is dropped, and a key that contains a space or newline will not reload as it was
          // put.
          String[] parts = entry.split(" ", 2);
          if (parts.length == 2) {
            String key = parts[0];
            GeneratedMessage value = (GeneratedMessage) decodeProto(protoParser, parts[1]);
            if (key.length() > 0 && value != null) {
              entries.put(parts[0], value);
            }
          }
        }
      }
    }

    private void save() {
      StringBuilder all = new StringBuilder();
      for (Object o : entries.entrySet()) {
        Map.Entry entry = (Map.Entry) o;
        if (all.length() > 0) {
          all.append("\n");
        }
        // Keys are written in their string form, so any key type comes back as a String on the
        // next load.
        all.append(entry.getKey());
        all.append(" ");
        GeneratedMessage value = (GeneratedMessage) entry.getValue();
        all.append(Base64.encodeToString(value.toByteArray(), Base64.NO_WRAP));
      }
      SdkContext.apply(SdkContext.get().getPreferences().edit().putString(prefKey, all.toString()));
    }
  }
}
