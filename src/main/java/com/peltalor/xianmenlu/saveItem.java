/*
 * Stores an item stack as two small int arrays, so its saved state is only numbers, and looks up
 * everything else from the item data by id on each call. Prices, attributes and names scale with
 * the strength in a[1]. Equipment also folds in the enchants held in its slots, and getfumo grows
 * the slot array when it is needed.
 */
package com.peltalor.xianmenlu;

/**
 * An item stack. a = {id, strength, enchant slots, (unused), count}; f = enchant slots, each
 * {enchant item id, strength} or null. Strength is an enchant's level, and for other items the
 * grade a maker gave it (1 = 极品). Everything else comes from the Item data by id.
 */
public class saveItem {
    int[] a;
    int[][] f;

    public saveItem(int id, int strength, int count) {
        Item i = Resources.getItemData(id);
        // Only type 0 items get the data's base slot count in a[2]. An id with no data gives a
        // stack with no slots.
        a = new int[]{id, strength, i != null && i.type == 0 ? i.kong : 0, 0, count};
    }

    /** A one-unit view of an item id (cost lists, item info). */
    public saveItem(int id) {
        this(id, 0, 1);
    }

    Item data() {
        return Resources.getItemData(a[0]);
    }

    public int getId() {
        return a[0];
    }

    public int getStrength() {
        return a[1];
    }

    public void setStrength(int s) {
        a[1] = s;
    }

    public int getNumber() {
        return a[4];
    }

    /** Refuses a change that would leave fewer than zero, or a removal that would leave none (the caller drops the whole stack instead). */
    public synchronized boolean addNumber(int n) {
        // The lower bound is 1 for removals and 0 for additions. With count 3, -3 is refused and
        // -2 leaves 1; with count 0, +5 gives 5.
        if (a[4] + n < (n < 0 ? 1 : 0))
            return false;
        a[4] += n;
        return true;
    }

    public int getType() {
        Item i = data();
        return i == null ? 5 : i.type;
    }

    public int getQuality() {
        Item i = data();
        return i == null ? 0 : i.quality;
    }

    public int getPrice() {
        Item i = data();
        if (i == null)
            return 0;
        // Each strength level adds one more base price, so price 100 at strength 2 gives 300.
        return i.price * (a[1] + 1);
    }

    /** Price of a piece of equipment with its extra slots and the enchants it holds. */
    public int getEquipmentPrice() {
        Item i = data();
        int p = getPrice();
        if (i != null)
            p += Math.max(0, a[2] - i.kong) * i.price / 4;
        for (int[] e : getfumo())
            if (e != null)
                p += new saveItem(e[0], e[1], 1).getPrice();
        return p;
    }

    /**
     * Rows {code, value, extra}: enchants scale with strength + 1, other items gain half per
     * grade; equipment adds the rows of its enchants.
     */
    public double[][] getAttribute() {
        Item i = data();
        if (i == null)
            return new double[0][];
        // Type 3 multiplies by strength+1 and other types by 1 + half the strength. At strength 2
        // that gives 3 for type 3 and 2.0 for the rest.
        double m = i.type == 3 ? a[1] + 1 : 1 + a[1] * 0.5;
        java.util.ArrayList<double[]> l = new java.util.ArrayList<>();
        for (double[] r : i.attribute) {
            // Rows are cloned, so scaling leaves the item data's own arrays unchanged.
            double[] c = r.clone();
            // Rows with code 37 keep their value unscaled.
            if ((int) c[0] != 37)
                c[1] *= m;
            l.add(c);
        }
        if (i.type == 0)
            for (int[] e : getfumo())
                if (e != null)
                    for (double[] r : new saveItem(e[0], e[1], 1).getAttribute())
                        l.add(r);
        return l.toArray(new double[0][]);
    }

    public int getTextColor() {
        return Resources.getItemTextColor(getQuality());
    }

    public CharSequence getName() {
        Item i = data();
        String n = i == null ? "?" : i.name;
        if (i != null && i.type == 3)
            n += "lv" + (a[1] + 1);
        else if (a[1] > 0)
            n = "极品" + n + (a[1] > 1 ? "+" + (a[1] - 1) : "");
        return n;
    }

    /** Enchant slots (equipment only; empty for other items). */
    public int[][] getfumo() {
        // The array only ever grows to a[2], and copyOf keeps the enchants already there. An array
        // already long enough is returned as it is.
        if (f == null || f.length < a[2])
            f = f == null ? new int[Math.max(0, a[2])][] : java.util.Arrays.copyOf(f, a[2]);
        return f;
    }
}
