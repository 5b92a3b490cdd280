/*
 * Holds eight public strings for one item, set by the constructor with no checks. It carries stype
 * and comefrom, which the Stores holder and the database table lack.
 */
package com.belvinix.info;

public class Datastore {
    public String love;
    public String information;
    public String time;
    public String title;
    public String stype;
    public String iconUrl;
    public String tid;
    public String comefrom;//来自哪个页面

    public Datastore(String love, String information, String time, String title,
                     String stype, String iconUrl, String tid,
                     String comefrom) {
        super();
        this.love = love;
        this.information = information;
        this.time = time;
        this.title = title;
        this.stype = stype;
        this.iconUrl = iconUrl;
        this.tid = tid;
        this.comefrom=comefrom;
    }


}
