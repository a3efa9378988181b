// Stand-in for Realm 1.x (not served): the Realm handed to a migration.
package io.realm;

public class DynamicRealm {
  private final RealmSchema schema = new RealmSchema();

  public RealmSchema getSchema() {
    return schema;
  }
}
