// Stand-in for Realm 1.x (not served): where a Realm is kept (a file in the app's files folder),
// its schema version and its migration.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
  final File file;
  final long schemaVersion;
  final RealmMigration migration;

  private RealmConfiguration(Builder builder) {
    this.file = new File(builder.context.getFilesDir(), "default.realm");
    this.schemaVersion = builder.schemaVersion;
    this.migration = builder.migration;
  }

  public static class Builder {
    private final Context context;
    private long schemaVersion;
    private RealmMigration migration;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder schemaVersion(long schemaVersion) {
      this.schemaVersion = schemaVersion;
      return this;
    }

    public Builder migration(RealmMigration migration) {
      this.migration = migration;
      return this;
    }

    public RealmConfiguration build() {
      return new RealmConfiguration(this);
    }
  }
}
