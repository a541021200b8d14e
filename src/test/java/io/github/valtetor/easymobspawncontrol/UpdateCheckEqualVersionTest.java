package io.github.valtetor.easymobspawncontrol;

import org.junit.jupiter.api.Test;

/** An equal version (1.8 = 1.8.0): no update button, the outcome logged, the screen still works (own JVM: the check runs once per run). */
class UpdateCheckEqualVersionTest {
    @Test
    void equalVersionOffersNoUpdate() throws Exception {
        UpdateCheckTest.assertNoUpdate(UpdateCheckTest.versions("26.3_fabric", "1.8"), "Update available: false");
    }
}
