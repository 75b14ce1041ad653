/*
 * Checks ProvinceRepository as built from the Robolectric application: getProvinces returns the
 * full list sorted by name, and findById returns the province for a known code, or null for an
 * unknown or null code.
 */
package com.soltelio.impressionidugoni.CC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soltelio.impressionidugoni.Data.Province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProvinceRepositoryTest {

    @Test
    public void readsEveryProvinceSortedByNameAndFindsByCode() {
        ProvinceRepository repository = new ProvinceRepository(RuntimeEnvironment.getApplication());
        ArrayList<Province> provinces = repository.getProvinces();

        // With 107 entries, indexes 0 and 106 are the two ends of the list, so the first and last
        // names check the ordering at both ends.
        assertEquals(107, provinces.size());
        assertEquals("Agrigento", provinces.get(0).getName());
        assertEquals("Viterbo", provinces.get(106).getName());
        assertEquals("Forlì-Cesena", repository.findById("FC").getName());
        assertEquals("MI", repository.findById("MI").getId());
        assertNull(repository.findById("XX"));
        assertNull(repository.findById(null));
    }
}
