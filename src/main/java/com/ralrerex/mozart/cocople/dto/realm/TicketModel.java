/*
 * Realm record of a used ticket, keyed by the ticket id, holding its title, its expiry date and
 * the date it was used.
 */
package com.ralrerex.mozart.cocople.dto.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class TicketModel extends RealmObject {
    /**
     * As the primary key, this field lets Realm keep at most one record per ticket id; useOrNot
     * looks records up by it.
     */
    @PrimaryKey
    private int id;
    private String title;
    private Date expireDate;
    private Date useDate;

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public Date getExpireDate() {
        return this.expireDate;
    }

    public Date getUseDate() {
        return this.useDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public void setUseDate(Date useDate) {
        this.useDate = useDate;
    }
}
