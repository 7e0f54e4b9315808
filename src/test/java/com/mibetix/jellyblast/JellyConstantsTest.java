/*
 * Checks that JellyConstants sorts operator codes into two sets: each code accepted by
 * isChinaMobile is refused by isChinaUnicom and the other way round, and codes in neither set are
 * refused by both.
 */
package com.mibetix.jellyblast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JellyConstantsTest {

    @Test
    public void operatorsAreToldApartByMccAndMnc() {
        for (String mobile : new String[] {"46000", "46002", "46004", "46007", "46008"}) {
            assertTrue(JellyConstants.isChinaMobile(mobile));
            assertFalse(JellyConstants.isChinaUnicom(mobile));
        }
        for (String unicom : new String[] {"46001", "46006", "46009"}) {
            assertTrue(JellyConstants.isChinaUnicom(unicom));
            assertFalse(JellyConstants.isChinaMobile(unicom));
        }
        // China Telecom, another country, no SIM
        for (String other : new String[] {"46003", "31026", "", null}) {
            // A null code must be refused by both checks rather than throw.
            assertFalse(JellyConstants.isChinaMobile(other));
            assertFalse(JellyConstants.isChinaUnicom(other));
        }
    }
}
