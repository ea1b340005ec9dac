/*
 * Record of one market entry. It keeps the seller's id for saving and caches the seller Role in a
 * transient field, which getRole fills again lazily.
 */
package com.peltalor.xianmenlu;

/**
 * A market listing or buy request: unit price p, timer t (ticks), seller id (-1 = the player's own
 * listing) and the item. The seller is found again by id after a load.
 */
public class saleItem {
    int p;
    int t;
    int id;
    saveItem item;
    private transient Role role;

    public saleItem(int p, int t, int id, saveItem item, Role role) {
        this.p = p;
        this.t = t;
        this.item = item;
        this.role = role;
        // A given role overrides the id argument, so the stored id always matches the cached
        // seller.
        this.id = role != null ? role.id : id;
    }

    /**
     * The seller, or for the player's own listing the gang's master role; null when the seller
     * is gone.
     */
    public Role getRole() {
        PlayerSave s = Resources.playerSave;
        if (id == -1)
            return s == null ? null : s.getMarstRole();
        // The lookup is tried again on each call for as long as it returns null.
        if (role == null && s != null)
            role = s.getRole(id);
        return role;
    }
}
