// Stand-in for Realm 1.x (not served): the base class of a stored row.
package io.realm;

import java.io.Serializable;

/**
 * Serializable here so that Realm can write its rows with Java serialization; the real RealmObject
 * does not implement Serializable.
 */
public abstract class RealmObject implements Serializable {
}
