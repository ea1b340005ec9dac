/*
 * Checks, after one launch, that the loaded game tables agree with each other and with the code.
 * Every item, effect, map, drop-list and explore id that a table or the code points at must
 * resolve through Resources, and the counts and ranges other code indexes by must hold. The test
 * only reads Resources once launch() has returned; GameTest's @After check then fails it if
 * start-up showed the debug dialog.
 */
package com.peltalor.xianmenlu;

import static org.junit.Assert.*;

import org.junit.Test;

public class DataTest extends GameTest {
    /**
     * Fails with the id in its message when Resources has no item data for it, so one helper
     * serves every cross-table item check below.
     */
    private static void item(int id) {
        assertNotNull("item " + id, Resources.getItemData(id));
    }

    /** The data loads at start-up (no debug dialog: GameTest checks it) and every id that the code or the tables name resolves. */
    @Test
    public void dataLoadsAndHardCodedIdsResolve() {
        launch();
        // Item ids named directly in the code, among them 63 and 64, which RoomTest's room
        // upgrades consume.
        for (int id : new int[]{63, 64, 145, 146, 147, 148, 149, 150})
            item(id);
        for (Item i : Resources.getItemJson())
            assertTrue(i.name, i.type >= 0 && i.type <= 5 && i.quality >= 0 && i.quality < 12);
        for (int[] row : Effect.List)
            for (int id : row)
                assertNotNull("effect " + id, Resources.getEffectData(id));
        assertTrue(Resources.effectLevel.length >= 4);
        for (int l = 0; l < 5; l++)
            assertFalse("talents of level " + (l + 1), Talent.splitTalent[l].isEmpty());
        assertTrue(Resources.levels.length > 15);
        Map[] maps = Resources.getMapJson();
        assertTrue(maps.length >= 2);
        // Map ids must equal their array position, so maps[i].id == i for every i.
        for (int i = 0; i < maps.length; i++)
            assertEquals(i, maps[i].id);
        for (Company c : Resources.companies)
            for (int city : c.city)
                assertNotNull("city " + city, Resources.getMapData(city));
        for (danGroup g : Resources.getDanGroupJson())
            assertTrue(g.id >= 0 && g.id < 15);
        for (equipmentGroup g : Resources.getEquipmentGroupJson())
            assertTrue(g.id >= 0 && g.id < 15);
        // Both recipe lists are checked alike: the product id and the first element of every cost
        // pair must name items.
        for (Resources.Recipe[] list : new Resources.Recipe[][]{Resources.danMaps, Resources.equipmentMaps})
            for (Resources.Recipe r : list) {
                item(r.id);
                for (int[] cost : r.cost)
                    item(cost[0]);
            }
        TurnTable t = Resources.getTurnTable();
        // Only rows 0 to 2 are checked: each row's cost must be an item and each entry's id must
        // index the drop-list array.
        for (int row = 0; row < 3; row++) {
            item(t.cost[row]);
            for (TurnTable.ItList it : t.itemList[row])
                assertTrue(it.id < Resources.getDropLists().length);
        }
        for (DropList[] list : Resources.getDropLists())
            for (DropList d : list)
                item(d.id);
        for (explore e : Resources.getExploreJson())
            assertTrue(e.name, e.drop < Resources.getDropLists().length && e.data.length > 0);
        for (Task task : Resources.getTaskJson())
            assertNotNull(task.name, Resources.getExploreData(task.explore));
        assertNotNull(Resources.getStoryData(0));
        assertTrue(Resources.danLevels.length > 1 && Resources.equipmentLevels.length > 1);
        assertTrue(Resources.words.length > 0 && !Resources.yszc().isEmpty());
    }
}
