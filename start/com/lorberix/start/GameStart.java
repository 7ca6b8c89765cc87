package com.lorberix.start;

import com.lorberix.app.activity.StartGameActivity;
import com.lorberix.app.message.MessageUtility;
import com.lorberix.app.message.player.PlayerInfoMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandIns;

/**
 * Starts the app under Robolectric as a device would (the manifest's Application, then the
 * launcher StartGameActivity) with the stand-in servers listening, then plays Unity's part: it
 * hands each line of the message file, "NAME JSON", to MessageUtility.receiveMessageFromUnity.
 * What reaches Unity is printed as [unity], what the servers get as [game], [log] and so on.
 * mvn test -Dtest=GameStart -Dmessages=start/unity-messages.txt
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        StandIns.start();
        Robolectric.buildActivity(StartGameActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages", "start/unity-messages.txt")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] message = line.trim().split("\\s+", 2);
            System.out.println("[start] Unity sends " + line.trim());
            MessageUtility.receiveMessageFromUnity(message[0], message.length > 1 ? message[1] : "");
            // Answers from the servers come back on the main thread.
            MainThread.runFor(1000);
            if (message[0].equals("emtPlayerInfo")) {
                PlayerInfoMessage kept = PlayerInfoMessage.keepInstance;
                System.out.println("[start] kept player: level " + kept.userLevel + ", vip level " + kept.userVipLevel);
            }
        }
    }
}
