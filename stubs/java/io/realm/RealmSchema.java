// Stand-in for Realm 1.x (not served): the schema a migration sees; rows here carry their own classes.
package io.realm;

public class RealmSchema {
}
