package io.github.valtetor.easymobspawncontrol;

import org.junit.jupiter.api.Test;

/** A versions server that is down: no update button, the outcome logged, the screen still works (own JVM: the check runs once per run). */
class UpdateCheckServerDownTest {
    @Test
    void serverThatIsDownOffersNoUpdate() throws Exception {
        UpdateCheckTest.assertNoUpdate(null, "Failed to check for updates");
    }
}
