/*
 * Holds a server reply about updating: whether to update, a store number that maps to a store
 * name, a force flag and free text. parse builds it from comma-separated fields.
 */
package com.games.common.ads2;

public class UpdateInfo {
    boolean doUpdate;
    boolean force = true;
    int store = 0;
    String text = null;

    public UpdateInfo(boolean doUpdate, int store, boolean force, String text) {
        this.doUpdate = doUpdate;
        this.store = store;
        this.force = force;
        this.text = text;
    }

    /**
     * Fields are positional, and missing ones keep their defaults. For "1,3,0,abc": doUpdate is
     * true, store is 3 (amazon), force is false and text is abc; only "1" counts as true. A
     * non-numeric store makes parse return null, and input of only commas splits to nothing and
     * also gives null.
     */
    public static UpdateInfo parse(String theString) {
        if (theString == null)
            return null;
        
        String[] split = theString.split(",");
        if (split.length == 0)
            return null;
        boolean doUpdate = false;
        int store = 0;
        boolean force = true;
        String text = null;
        try {
            doUpdate = split.length > 0 ? "1".equals(split[0]) : false;
            store = split.length > 1 ? Integer.parseInt(split[1]) : 0;
            force = split.length > 2 ? "1".equals(split[2]) : true;
            text = split.length > 3 ? split[3] : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new UpdateInfo(doUpdate, store, force, text);
    }

    public boolean shouldUpdate() {
        return doUpdate;
    }

    public String getStoreName() {
        // Store 0 and any unlisted number fall through to market.
        switch (store) {
        case 1:
            return "samsung";
        case 2:
            return "slideme";
        case 3:
            return "amazon";
        }
        return "market";
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "[market=" + store + " doUpdate=" + doUpdate + " force=" + force
                + " text=" + text + "]";
    }
}
