/*
 * Checks three resource-id tables by reflection: their public fields, sorted by name, must hold
 * strictly rising int values.
 */
package com.lt.plugin.displays;

import static org.junit.Assert.assertTrue;

import com.design.resource.ids.AnimatorIds;
import com.design.resource.ids.DrawableIds;
import com.lt.plugin.DrawableResources;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

public class ResourceIdTablesTest {
    /** Each table holds distinct ids that ascend with the names, blank finals included. */
    @Test
    public void idsAscendInTheOrderOfTheirNames() throws Exception {
        for (Class<?> table : new Class<?>[] {DrawableResources.class, DrawableIds.class, AnimatorIds.class}) {
            Field[] fields = table.getFields();
            // getFields returns fields in no set order, hence the sort by name.
            Arrays.sort(fields, Comparator.comparing(Field::getName));
            for (int i = 1; i < fields.length; i++) {
                // The strict comparison also rejects equal ids. getInt(null) reads static values,
                // and the message names the later field of the pair.
                assertTrue(table.getSimpleName() + "." + fields[i].getName(),
                        fields[i - 1].getInt(null) < fields[i].getInt(null));
            }
        }
    }
}
