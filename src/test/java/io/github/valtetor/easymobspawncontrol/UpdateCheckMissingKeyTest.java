package io.github.valtetor.easymobspawncontrol;

import org.junit.jupiter.api.Test;

/** A versions file without this build's key: no update button, the outcome logged, the screen still works (own JVM: the check runs once per run). */
class UpdateCheckMissingKeyTest {
    @Test
    void fileWithoutTheBuildsKeyOffersNoUpdate() throws Exception {
        UpdateCheckTest.assertNoUpdate(UpdateCheckTest.versions("1.20.1_fabric", "9.9.9"), "No update info found for Minecraft version: 26.3_fabric");
    }
}
