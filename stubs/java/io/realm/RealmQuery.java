// Stand-in for Realm 1.x (not served): a query over the stored rows of one class.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
  private final List<E> rows;

  RealmQuery(List<E> rows) {
    this.rows = rows;
  }

  /**
   * Takes only Integer values, while the real RealmQuery has an equalTo overload for each field
   * type.
   */
  public RealmQuery<E> equalTo(String fieldName, Integer value) {
    List<E> matching = new ArrayList<>();
    for (E row : rows) {
      if (Objects.equals(Realm.valueOf(row, fieldName), value)) {
        matching.add(row);
      }
    }
    return new RealmQuery<>(matching);
  }

  public E findFirst() {
    return rows.isEmpty() ? null : rows.get(0);
  }
}
