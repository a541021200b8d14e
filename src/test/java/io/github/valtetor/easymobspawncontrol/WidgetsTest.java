package io.github.valtetor.easymobspawncontrol;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.client.gui.screens.ScreenDriver;
import org.junit.jupiter.api.Test;

class WidgetsTest {
    @Test
    void explore() {
        Game game = TestGames.integrated();
        game.pressKey("key.easy_mob_spawn_control.openspawncrontrolscreen");
        game.type(0, "zombie");
        game.click("entity.minecraft.zombie");
        ScreenDriver.clickAt(620, 309);
        System.out.println("PAGE2");
        game.widgets().forEach(System.out::println);
        ScreenDriver.clickAt(620, 309);
        System.out.println("PAGE3");
        game.widgets().forEach(System.out::println);
        game.click("Edit mob cap");
        System.out.println("CAP " + game.screen());
        game.widgets().forEach(System.out::println);
        game.click("Misc Settings");
        System.out.println("MISC");
        game.widgets().forEach(System.out::println);
    }
}
