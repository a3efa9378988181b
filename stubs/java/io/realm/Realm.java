// Stand-in for Realm 1.x (not served; the served 10.x has another API and Android-only native
// code): the rows of a configuration are kept in its file, written on each commit, so what is
// committed lasts across app starts. Inserts need a transaction and respect @PrimaryKey.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Realm {
  private static RealmConfiguration defaultConfiguration;

  private final RealmConfiguration configuration;
  private ArrayList<RealmObject> rows = new ArrayList<>();
  private ArrayList<RealmObject> committed;
  private boolean inTransaction;

  private Realm(RealmConfiguration configuration) {
    this.configuration = configuration;
    long version = configuration.schemaVersion;
    if (configuration.file.exists()) {
      try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(configuration.file))) {
        version = in.readLong();
        rows = (ArrayList<RealmObject>) in.readObject();
      } catch (IOException | ClassNotFoundException e) {
        throw new IllegalStateException("Cannot read " + configuration.file, e);
      }
    }
    // With no migration set, an older file opens here unchanged, whereas the real Realm throws
    // RealmMigrationNeededException; the real one also rejects a file whose version is above the
    // configured one.
    if (version < configuration.schemaVersion && configuration.migration != null) {
      configuration.migration.migrate(new DynamicRealm(), version, configuration.schemaVersion);
      write();
    }
  }

  public static void setDefaultConfiguration(RealmConfiguration configuration) {
    defaultConfiguration = configuration;
  }

  public static Realm getDefaultInstance() {
    if (defaultConfiguration == null) {
      throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
    }
    // Each call here opens a new Realm that reads the file again; the real getDefaultInstance
    // returns the calling thread's cached instance.
    return new Realm(defaultConfiguration);
  }

  public long getVersion() {
    return configuration.schemaVersion;
  }

  public void beginTransaction() {
    committed = new ArrayList<>(rows);
    inTransaction = true;
  }

  /** Drops what was inserted since beginTransaction. */
  public void cancelTransaction() {
    rows = committed;
    inTransaction = false;
  }

  /** Nothing stays open between calls: the file is read on opening and written on each commit. */
  public void close() {
  }

  /**
   * Writes even when no transaction was begun; the real Realm throws IllegalStateException in that
   * case.
   */
  public void commitTransaction() {
    write();
    inTransaction = false;
  }

  public void insert(RealmObject object) {
    if (!inTransaction) {
      throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }
    for (Field field : object.getClass().getDeclaredFields()) {
      if (!field.isAnnotationPresent(PrimaryKey.class)) {
        continue;
      }
      Object key = valueOf(object, field.getName());
      for (RealmObject row : rows) {
        if (row.getClass() == object.getClass() && Objects.equals(valueOf(row, field.getName()), key)) {
          throw new IllegalArgumentException("Primary key value already exists: " + key);
        }
      }
    }
    rows.add(object);
  }

  public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
    List<E> ofClass = new ArrayList<>();
    for (RealmObject row : rows) {
      if (clazz.isInstance(row)) {
        ofClass.add(clazz.cast(row));
      }
    }
    return new RealmQuery<>(ofClass);
  }

  static Object valueOf(RealmObject row, String fieldName) {
    try {
      Field field = row.getClass().getDeclaredField(fieldName);
      field.setAccessible(true);
      return field.get(row);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.", e);
    }
  }

  private void write() {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(configuration.file))) {
      out.writeLong(configuration.schemaVersion);
      out.writeObject(rows);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot write " + configuration.file, e);
    }
  }
}
